/*
 * Runs device setup when the app process starts. It initializes two device-info singletons and the
 * SDK-info singleton with this context, loads the channel implementation, and registers an
 * application-level permission request. On Android 10 and later it also asks the MSA identifier
 * SDK for the OAID, VAID and AAID. The callback stores each of these values in two separate
 * preference stores.
 */
package com.zk.chameleon.channel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zhangkun.core.utils.PreferenceUtil;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.permission.ZKPermissionManager;
import com.zk.xg.vivo.UnionVivoApplication;

public class ChannelProxyApplication extends UnionVivoApplication {

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DeviceInfo.getInstance().init(this);
		com.zhangkun.core.common.bean.DeviceInfo.getInstance().init(this);
		SdkInfo.getInstance().init(this);
		ZKChannelInterface.loadChannelImp(this);
		ZKPermissionManager.getSingleInstance().createPermission("application", this, null);
		// Identifiers are requested only on API level 29 (Q) or higher, so older devices never get
		// these preference keys written by this method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Any exception thrown by InitSdk is caught and printed, so onCreate still finishes
			// normally.
			try {
				MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                	// Runs only when the SDK invokes the callback, which can be after onCreate has
                	// returned.
                	String oaid =  supplier.getOAID();
                	String vaid =supplier.getVAID();
                	String aaid =supplier.getAAID();
					PreferenceUtil.putString(ChannelProxyApplication.this,"zkOaid",oaid);
					PreferenceUtil.putString(ChannelProxyApplication.this,"zkAaid",aaid);
					PreferenceUtil.putString(ChannelProxyApplication.this,"zkVaid",vaid);
                	android.util.Log.d("===UnionOPPoApplication","oaid"+oaid);
					com.zk.chameleon.channel.utils.PreferenceUtil.putString(ChannelProxyApplication.this,"zkOaid",oaid);
					com.zk.chameleon.channel.utils.PreferenceUtil.putString(ChannelProxyApplication.this,"zkAaid",aaid);
					// Both preference stores receive each identifier under its own key.
					com.zk.chameleon.channel.utils.PreferenceUtil.putString(ChannelProxyApplication.this,"zkVaid",vaid);
                }
            });
			}catch (Exception e){e.printStackTrace();}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
