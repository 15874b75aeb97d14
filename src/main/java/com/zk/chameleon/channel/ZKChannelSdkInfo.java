package com.zk.chameleon.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel build's ids from the manifest meta-data; null where a key is absent.
 */
public class ZKChannelSdkInfo {

	/** The class of the channel SDK, an IUnionYSdk with a static getInstance(). */
	public static String getChannelProject(Context context) {
		return getMetaData(context, "ZK_CHANNEL_PROJECT");
	}

	public static String getAgentGameID(Context context) {
		return getMetaData(context, "ZK_AGENT_GAME_ID");
	}

	public static String getAgentChannelID(Context context) {
		return getMetaData(context, "ZK_AGENT_CHANNEL_ID");
	}

	public static String getAgentPackageID(Context context) {
		return getMetaData(context, "ZK_AGENT_PACKAGE_ID");
	}

	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			// Numeric manifest values arrive as numbers, so String.valueOf turns 1001 into "1001".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			// If the own package is not found, this is treated like an absent key.
			return null;
		}
	}
}
