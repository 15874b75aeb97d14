/*
 * Two view helpers: one finds the foreground activity through the framework's hidden
 * ActivityThread, the other turns base64 text into a drawable. Both answer null instead of
 * throwing when they fail.
 */
package com.zhangkun.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Field;
import java.util.Map;

public class UiUtil {

    /**
     * The activity now in front: the first record of ActivityThread that is neither paused nor
     * finishing, or null.
     */
    public static Activity getGlobleActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            // mActivities and the record fields are not public, so each needs setAccessible before
            // it is read.
            activitiesField.setAccessible(true);
            // Records are tried in the map's own iteration order, so with several live activities
            // the one returned depends on that order.
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                Field activityField = record.getClass().getDeclaredField("activity");
                pausedField.setAccessible(true);
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (!pausedField.getBoolean(record) && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or field, is logged and ends in
            // null.
            LogUtil.w("getGlobleActivity " + e);
        }
        return null;
    }

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix; null when the
     * text is empty or no image.
     */
    public static Drawable base64ToDrawable(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // indexOf gives -1 when there is no comma, so substring(0) keeps the whole text; for
            // data:image/png;base64,<data> only the part after the comma is decoded.
            byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (IllegalArgumentException e) {
            LogUtil.w("base64ToDrawable " + e);
            return null;
        }
    }
}
