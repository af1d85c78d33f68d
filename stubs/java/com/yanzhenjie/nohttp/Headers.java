// Stand-in for NoHttp (com.yanzhenjie.nohttp), written from this app's callers.
package com.yanzhenjie.nohttp;

/**
 * 响应头，这里只保留响应码（请求失败时为 -1）
 */
public class Headers {
    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the response code is kept; NoHttp's Headers also holds header fields.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
