/*
 * Logcat helpers that write under the UnionSDK tag or a given one.
 */
package com.zhangkun.core.utils;

import android.util.Log;

public class LogUtil {
    protected static final String TAG = "UnionSDK";

    public static void d(String msg) {
        // String.valueOf lets a null message log as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
