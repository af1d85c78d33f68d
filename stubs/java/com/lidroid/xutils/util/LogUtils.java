// Stand-in for xUtils' LogUtils (com.lidroid.xutils.util.LogUtils), written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * 日志工具，只用到 e()
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * The tag is always "LogUtils"; xUtils builds it from the caller.
     */
    public static void e(String msg) {
        // msg 可能为 null（设备没有应答时）
        Log.e(TAG, String.valueOf(msg));
    }
}
