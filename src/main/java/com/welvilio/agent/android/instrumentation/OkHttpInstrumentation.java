/*
 * Wraps Retrofit 2, OkHttp 2, OkHttp 3 and OkUrlFactory entry points. Each request's URL or URI is
 * recorded through InteractCollector, under a tag naming the library and method, before the real
 * call, enqueue or connection open is made. Each wrapper returns whatever the library returns.
 */
package com.welvilio.agent.android.instrumentation;

import com.welvilio.log.LogManager;
import com.welvilio.monitor.InteractCollector;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;

import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpInstrumentation {

    public static void enqueue(retrofit2.Call call, retrofit2.Callback callback) {
        InteractCollector.recordUriEvent(null, "retrofit2/enqueue", call.request().url().uri());
        call.enqueue(callback);
    }

    public static retrofit2.Response execute(retrofit2.Call call) throws Exception {
        // Tracks whether recording succeeded, so the catch can tell a recording failure from a
        // failure of the call itself. In both paths, execute runs at most once per invocation.
        boolean recorded = false;
        try {
            InteractCollector.recordUriEvent(null, "retrofit2/execute", call.request().url().uri());
            recorded = true;
            return call.execute();
        } catch (Exception e) {
            LogManager.getInstance().e("retrofit2.Call.execute() error", e);
            // only a failure of the recording is retried; failures of the call itself are rethrown
            if (recorded) {
                throw e;
            }
            return call.execute();
        }
    }

    public static com.squareup.okhttp.Call newCall(OkHttpClient okHttpClient, Request request) {
        // OkHttp 2 requests expose a URL, so the URL-based recorder is used here, while the
        // okhttp3 and Retrofit variants pass a URI.
        InteractCollector.recordUrlEvent(null, "okhttp/newCall", request.url());
        return okHttpClient.newCall(request);
    }

    public static okhttp3.Call newCall3(okhttp3.OkHttpClient client3, okhttp3.Request request3) {
        InteractCollector.recordUriEvent(null, "okhttp3/newCall", request3.url().uri());
        return client3.newCall(request3);
    }

    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        InteractCollector.recordUrlEvent(null, "okhttp-urlconnection/open", url);
        return okUrlFactory.open(url);
    }
}
