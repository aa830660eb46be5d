package com.lanrevio.ninetyfour.percent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client and its request helpers.
 * <p>
 * The game's servers are named under hosts ending in ".example" (and the currency rates under
 * {@value #CURRENCY_RATES_HOST}). When the setting
 * {@value #SERVERS_SETTING} (a Java system property, or else the environment variable
 * {@value #SERVERS_ENV}) holds a base URL such as {@code http://127.0.0.1:8094}, every request to
 * such a host goes there instead, with its path and query kept and the host it named in the
 * {@value #ORIGINAL_HOST_HEADER} header. Without the setting, requests go where the code names.
 */
public class NetworkUtils {

    private static NetworkUtils sInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    public static final String SERVERS_SETTING = "ninetyfour.servers";
    public static final String SERVERS_ENV = "NINETYFOUR_SERVERS";
    public static final String ORIGINAL_HOST_HEADER = "X-Original-Host";
    public static final String CURRENCY_RATES_HOST = "api.fixer.io";

    private static final long TIMEOUT_SECONDS = 15;

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * For requests whose outcome nobody waits for.
     */
    public static final Callback EMPTY_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    private static OkHttpClient sHttpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // the setting is read at each request, so it applies from when it is set
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                final HttpUrl servers = serversUrl();
                if (servers != null && (url.host().endsWith(".example") || url.host().equals(CURRENCY_RATES_HOST))) {
                    request = request.newBuilder()
                            .url(url.newBuilder().scheme(servers.scheme()).host(servers.host()).port(servers.port()).build())
                            .header(ORIGINAL_HOST_HEADER, url.host())
                            .build();
                }
                return chain.proceed(request);
            });
            sHttpClient = builder.build();
        }
        return sHttpClient;
    }

    private static HttpUrl serversUrl() {
        String servers = System.getProperty(SERVERS_SETTING);
        if (servers == null || servers.isEmpty()) {
            servers = System.getenv(SERVERS_ENV);
        }
        return servers == null || servers.isEmpty() ? null : HttpUrl.parse(servers);
    }

    private static Request request(String url, RequestBody body) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    /**
     * Runs on the calling (background) thread: a GET, or a POST of body when there is one, whose
     * JSON answer is read as clazz.
     *
     * @throws IOException on a network error or a non-2xx answer
     */
    public static <T> T executeTypedRequest(String url, RequestBody body, Class<T> clazz) throws IOException {
        try (Response response = getHttpClient().newCall(request(url, body)).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), response.message());
            }
            return new Gson().fromJson(response.body().charStream(), clazz);
        }
    }

    /**
     * Posts answers on the calling (background) thread and reads the JSON answer as clazz.
     */
    public static <T> T postAnswers(String url, RequestBody body, Class<T> clazz) throws IOException {
        return executeTypedRequest(url, body, clazz);
    }

    /**
     * Posts answers in the background; the callback gets the answer.
     */
    public static void postAnswers(String url, RequestBody body, Callback callback) {
        getHttpClient().newCall(request(url, body)).enqueue(callback);
    }

    /**
     * A GET in the background whose body the callback gets as a String.
     */
    public static void stringRequest(String url, StringCallback callback) {
        getHttpClient().newCall(request(url, null)).enqueue(callback);
    }

    /**
     * A GET in the background whose answer only matters for the log, e.g. a tracking URL.
     */
    public static void simpleRequest(String url, final String logMessage) {
        getHttpClient().newCall(request(url, null)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.d(logMessage + " failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppLog.d(logMessage + " (" + response.code() + ")");
                response.close();
            }
        });
    }

    /**
     * Posts a JSON body on the calling (background) thread; the caller reads and closes the
     * response.
     */
    public static Response executeJsonObjectRequest(String url, JSONObject body) throws IOException {
        return getHttpClient().newCall(request(url, RequestBody.create(JSON_MEDIA_TYPE, body.toString()))).execute();
    }

    /**
     * Posts a JSON body in the background; the callback gets the answer.
     */
    public static void enqueueJsonObjectRequest(String url, JSONObject body, Callback callback) {
        getHttpClient().newCall(request(url, RequestBody.create(JSON_MEDIA_TYPE, body.toString()))).enqueue(callback);
    }

    // The older code's Volley queue, and the image loader that caches the pictures it downloads
    // (20 at most, in memory)

    private NetworkUtils(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public <T> void addToRequestQueue(com.android.volley.Request<T> request) {
        mRequestQueue.add(request);
    }
}
