package com.tortetec.http;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * NoHttp 请求封装，全局共用一个请求队列
 */
public class CCKit {
    private static CCKit instance;
    private final RequestQueue requestQueue;

    /**
     * One queue for the whole process, created on the first getInstance call.
     */
    private CCKit() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * synchronized so that two threads calling at once cannot create two queues.
     */
    public static synchronized CCKit getInstance() {
        if (instance == null) {
            instance = new CCKit();
        }
        return instance;
    }

    /**
     * 创建 GET 字符串请求
     * @param url   请求地址
     */
    public Request<String> createRequest(String url) {
        return createRequest(url, RequestMethod.GET);
    }

    /**
     * 创建字符串请求
     * @param url       请求地址
     * @param method    请求方法
     */
    public Request<String> createRequest(String url, RequestMethod method) {
        return NoHttp.createStringRequest(url, method);
    }

    /**
     * 加入请求队列，结果在主线程回调
     * @param what      Handler 消息
     * @param request   请求
     * @param listener  请求回调
     */
    public <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        // what is handed back to the listener, so one listener can tell its requests apart.
        requestQueue.add(what, request, listener);
    }
}
