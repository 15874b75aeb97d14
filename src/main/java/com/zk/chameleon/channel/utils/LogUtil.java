package com.zk.chameleon.channel.utils;

import android.util.Log;

/**
 * The channel SDK's log, on top of the core library's.
 */
public class LogUtil extends com.zhangkun.core.utils.LogUtil {
    /**
     * valueOf lets a null message log as "null".
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
