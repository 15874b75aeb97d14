/*
 * Finds the permissions in the manifest that are dangerous and not yet granted, asks the system
 * for them when it has an Activity, and reports how many there were to a callback. The check and
 * the report happen straight away. task.doTask therefore runs before the user answers the system
 * prompt, and its count is the number missing at the moment of the request. The user's answer
 * arrives later in the Activity's onRequestPermissionsResult, under REQUEST_CODE.
 */
package com.zk.chameleon.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.zk.chameleon.channel.ZKChannelPermission;
import com.zk.chameleon.channel.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ZKPermissionManager {
    /**
     * Tag for this manager's permission request, so its result can be told apart from other
     * requests in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 0x2b;
    private static ZKPermissionManager sInstance;

    public static synchronized ZKPermissionManager getSingleInstance() {
        if (sInstance == null) {
            sInstance = new ZKPermissionManager();
        }
        return sInstance;
    }

    /**
     * Works out the dangerous permissions that the manifest requests and that are not granted;
     * given an Activity, asks for them. The task (may be null) hears how many were missing.
     */
    public void createPermission(String scene, Context context, ZKChannelPermission.CallBackTask task) {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            String[] requested = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares no permissions, so looping
            // over an empty array avoids a NullPointerException.
            for (String permission : requested == null ? new String[0] : requested) {
                if (isDangerous(pm, permission) && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, missing stays empty: nothing is requested and
            // the task is told 0.
            LogUtil.e("createPermission " + e);
        }
        LogUtil.d("ZKPermission", scene + " missing " + missing);
        // A context that is not an Activity cannot show the permission prompt, so it only gets the
        // count.
        if (!missing.isEmpty() && context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        if (task != null) {
            task.doTask(missing.size());
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            return pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know is treated as not dangerous, and is never
            // requested.
            return false;
        }
    }
}
