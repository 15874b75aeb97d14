package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;

import java.util.HashMap;

/**
 * Device facts sent to the servers; init must run before any getter.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;
    private Context mContext;
    private final HashMap<String, Object> mExtraData = new HashMap<>();

    /**
     * Protected so that the core DeviceInfo can subclass it.
     */
    protected DeviceInfo() {
    }

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept rather than the passed one, so no activity is held.
        mContext = context.getApplicationContext();
    }

    public void prepareExtraData() {
        // This reads mContext, so before init it throws NullPointerException.
        mExtraData.put("device_id", getIMEI());
        mExtraData.put("oaid", PreferenceUtil.getString(mContext, "zkOaid"));
        mExtraData.put("brand", Build.BRAND);
        mExtraData.put("model", Build.MODEL);
        mExtraData.put("os_version", Build.VERSION.RELEASE);
        mExtraData.put("package_name", mContext.getPackageName());
    }

    /**
     * A copy of the device facts, so a caller may add its own entries.
     */
    public HashMap<String, Object> getExtraData() {
        // Filled on first use and kept; later calls copy the same facts unless prepareExtraData
        // runs again.
        if (mExtraData.isEmpty()) {
            prepareExtraData();
        }
        return new HashMap<>(mExtraData);
    }

    public int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("getVersionCode " + e);
            // 0 when the package cannot be found.
            return 0;
        }
    }

    /**
     * The device id: Android gives apps the ANDROID_ID, no longer the IMEI.
     */
    public String getIMEI() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
