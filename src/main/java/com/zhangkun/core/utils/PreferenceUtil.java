/*
 * Reads and writes booleans, strings and longs in the private preference file zk_union_sdk; an
 * absent key reads as false, an empty string or 0.
 */
package com.zhangkun.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preference store, shared with com.zk.chameleon.channel.utils.PreferenceUtil.
 */
public class PreferenceUtil {
    private static final String NAME = "zk_union_sdk";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file to this app's uid.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    /**
     * apply writes in the background, so a read right after sees the value from memory even while
     * the file may not yet hold it.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return get(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }
}
