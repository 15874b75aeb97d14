/*
 * At process start, fills the shared SdkInfo from the application context and then initializes the
 * Vivo union SDK. It passes the channel app id read from SdkInfo and a config whose privacy flag
 * is fixed at false.
 */
package com.zk.xg.vivo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;

public class UnionVivoApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInfo sdkInfo = SdkInfo.getInstance();
        // SdkInfo must be initialized here, because the next call reads the channel app id from
        // it.
        sdkInfo.init(this);
        //Vivo SDK隐私协议勾选状态，true：已同意；false：未同意
        final boolean isPassPrivacy = false;
        VivoConfigInfo sdkConfig = new VivoConfigInfo();
        // The privacy-passed state comes from the constant above, so Vivo is always initialized
        // with the flag set to false.
        sdkConfig.setPassPrivacy(isPassPrivacy);
        VivoUnionSDK.initSdk(this, SdkInfo.getInstance().getChannelAppId(), false, sdkConfig);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 获取AndroidManifest metaData字段 参数key对应的值
     */
    private String getMetaData(String key) {
        // Reads a manifest meta-data value as text. A failed package lookup or a missing bundle is
        // logged and gives null, and a missing key gives the text "null" via String.valueOf.
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        if (appInfo != null && appInfo.metaData != null) {
            return String.valueOf(appInfo.metaData.get(key));
        } else {
            LogUtil.w("sdkinfo metaData is null");
            return null;
        }
    }

}
