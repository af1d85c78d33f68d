// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求队列：一个后台线程按加入顺序逐个执行 HttpURLConnection 请求，结果在主线程交给回调。
 * 收到 HTTP 应答（任何响应码）调 onSucceed，出异常调 onFailed（get() 为 null，响应码 -1）。
 */
public class RequestQueue {
    /**
     * A single worker thread runs requests one at a time in the order they were added. The queue
     * from NoHttp's newRequestQueue() runs several requests at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Response<T> response;
                boolean succeed;
                try {
                    response = execute(request, start);
                    succeed = true;
                } catch (Exception e) {
                    response = new Response<>(null, -1, System.currentTimeMillis() - start);
                    succeed = false;
                }
                final Response<T> result = response;
                final boolean ok = succeed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Response<T> execute(Request<T> request, long start) throws Exception {
        // Parameters always go into the query string, POST included. NoHttp sends POST parameters
        // in the request body, so a server that reads form bodies sees none from this stub.
        HttpURLConnection conn = (HttpURLConnection) new URL(buildUrl(request)).openConnection();
        try {
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : readText(in);
            // 只有字符串请求，应答体就是 T
            return new Response<>((T) body, code, System.currentTimeMillis() - start);
        } finally {
            conn.disconnect();
        }
    }

    // 参数接在地址后面：结尾是 '?' 直接接，已有参数接在 '&' 后，否则接在 '?' 后
    private static String buildUrl(Request<?> request) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        String url = request.url;
        if (query.length() == 0) {
            return url;
        }
        if (url.endsWith("?")) {
            return url + query;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String readText(InputStream in) throws Exception {
        Reader reader = new InputStreamReader(in, "UTF-8");
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
