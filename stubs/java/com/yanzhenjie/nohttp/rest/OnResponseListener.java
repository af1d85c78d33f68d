// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp.rest;

/**
 * 请求回调，在主线程调用
 */
public interface OnResponseListener<T> {
    /**
     * There is no onStart or onFinish, unlike NoHttp.
     */
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
