/*
 * Stand-in for Firebase Performance's OkHttp wrapper (see FirebasePerformance): runs the call with
 * OkHttp itself, timing it as a trace named after the request's host and path.
 */
package com.google.firebase.perf.network;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    /**
     * Firebase's wrapper records a network request metric rather than a custom trace; here each
     * call becomes a Trace, named host plus encoded path, in FirebasePerformance's stopped list.
     */
    private static Trace startTrace(Call call) {
        Trace trace = FirebasePerformance.getInstance().newTrace(
                call.request().url().host() + call.request().url().encodedPath());
        trace.putAttribute("method", call.request().method());
        trace.start();
        return trace;
    }

    public static Response execute(Call call) throws IOException {
        Trace trace = startTrace(call);
        try {
            Response response = call.execute();
            trace.putAttribute("code", Integer.toString(response.code()));
            return response;
        } finally {
            trace.stop();
        }
    }

    public static void enqueue(Call call, final Callback callback) {
        final Trace trace = startTrace(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                trace.stop();
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                trace.putAttribute("code", Integer.toString(response.code()));
                trace.stop();
                callback.onResponse(call, response);
            }
        });
    }
}
