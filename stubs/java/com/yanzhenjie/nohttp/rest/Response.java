// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * 请求结果：应答体（失败时为 null）、响应头和耗时
 */
public class Response<T> {
    private final T result;
    private final Headers headers;
    private final long networkMillis;

    Response(T result, int responseCode, long networkMillis) {
        this.result = result;
        // Only the response code is kept. NoHttp's Headers also carry the response's header
        // fields.
        this.headers = new Headers(responseCode);
        this.networkMillis = networkMillis;
    }

    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }
}
