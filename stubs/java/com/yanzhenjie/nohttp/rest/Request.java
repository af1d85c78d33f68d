// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个请求：地址、方法、参数和超时（毫秒）。应答体按 UTF-8 文本读取。
 */
public class Request<T> {
    final String url;
    final RequestMethod method;
    final Map<String, String> params = new LinkedHashMap<>();
    int connectTimeout = 10000;
    int readTimeout = 10000;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public Request<T> add(String key, String value) {
        // Adding a key again replaces its earlier value here, whereas NoHttp keeps every value
        // added for that key.
        params.put(key, value);
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public Request<T> setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
