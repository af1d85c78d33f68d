package com.tortetec.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;

/**
 * 网络请求回调
 */
public interface RequestResponseListener<T> extends OnResponseListener<T> {
}
