// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 创建请求和请求队列
 */
public class NoHttp {

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }

    /**
     * No NoHttp.initialize() call is needed first, unlike NoHttp.
     */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
