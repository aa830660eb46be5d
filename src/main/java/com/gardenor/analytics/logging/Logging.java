/*
 * Posts JSON log strings to a logging server asynchronously over HTTP. Unless setHost has set a
 * host, it is read from an app string resource on first use. One lazily built OkHttp client with
 * 15-second connect and read timeouts is shared by all calls. Requests are queued through the
 * Firebase Performance OkHttp wrapper, and failures reach the Android log only once until setHost
 * resets the flag.
 */
package com.gardenor.analytics.logging;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.gardenor.analytics.R;
import com.gardenor.analytics.TagManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Logging {

    private static final String TAG = "Logging";

    private static final long TIMEOUT_SECONDS = 15;

    protected static OkHttpClient sHttpClient;

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    protected synchronized static OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            sHttpClient = builder.build();
        }
        return sHttpClient;
    }

    public static void log(String log) {
        Request request = null;
        try {
            // If the host cannot be parsed, Request.Builder.url throws IllegalArgumentException,
            // and the message is dropped after a warning.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), log);
            request = new Request.Builder()
                    .url(getHost())
                    .post(body)
                    .build();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Error with the logging url "+getHost(), e);
            return;
        }
        FirebasePerfOkHttpClient.enqueue(getHttpClient().newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // isErrorLogged works as a one-shot switch: the first failure or unsuccessful
                // response clears it, and later ones stay silent.
                if (isErrorLogged) {
                    isErrorLogged = false;
                    Log.w(TAG, "Error while logging tag", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() && isErrorLogged) {
                        isErrorLogged = false;
                        Log.w(TAG, "Error while logging tag : " + response.message());
                    }
                } finally {
                    // The body is closed in finally so the connection is released even if the
                    // check throws.
                    response.body().close();
                }
            }
        });
    }

    protected static String sHost;

    public static boolean isErrorLogged = true;

    public static String getHost() {
        // A null or empty host triggers the resource lookup, which needs TagManager to be
        // initialised with a context.
        if (TextUtils.isEmpty(sHost)) {
            sHost = TagManager.get().getContext().getString(R.string.analytics_logging_address_server);
        }
        return sHost;
    }

    /**
     * Setting a host re-enables the one-time error warning for the new address.
     */
    public static void setHost(String pHost) {
        sHost = pHost;
        isErrorLogged = true;
    }
}
