/*
 * Finds layout and view ids by name in the app's own package at run time.
 */
package com.zhangkun.core.res;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class UIManager {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * Android's getIdentifier answers 0 when no resource has that name and type.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getApplicationInfo().packageName);
    }
}
