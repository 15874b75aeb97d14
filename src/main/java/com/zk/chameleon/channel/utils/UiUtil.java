/*
 * Shows short toasts, either directly on the main thread or, for callers on a worker thread such
 * as an OkHttp callback, by posting to the Activity's UI thread.
 */
package com.zk.chameleon.channel.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class UiUtil {
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** For callers off the main thread; context must be an Activity. */
    public static void showShortToastOnUiThread(final Context context, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToast(context, msg);
            }
        });
    }
}
