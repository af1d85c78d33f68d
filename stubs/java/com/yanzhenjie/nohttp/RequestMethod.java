// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp;

/**
 * 请求方法
 */
public enum RequestMethod {
    /**
     * Only GET and POST; NoHttp's enum has more methods.
     */
    GET,
    POST
}
