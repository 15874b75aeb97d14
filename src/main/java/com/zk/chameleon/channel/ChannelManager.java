package com.zk.chameleon.channel;

import com.zk.chameleon.channel.exception.ZhangKunRuntimeException;
import com.zk.chameleon.interfaces.IUnionYSdk;

public class ChannelManager {
	private static ChannelManager sInstance;

	public static synchronized ChannelManager getInstance() {
		if (sInstance == null) {
			sInstance = new ChannelManager();
		}
		return sInstance;
	}

	/**
	 * Creates the ChannelAPI over the channel SDK that the project names: the class of an
	 * IUnionYSdk singleton.
	 */
	public ChannelAPI loadChannelAPI(String project) {
		try {
			// Any failure becomes ZhangKunRuntimeException: a null or unknown class name, no
			// public static getInstance, or a result that is not an IUnionYSdk.
			Object sdk = Class.forName(project).getMethod("getInstance").invoke(null);
			return new ChannelAPI((IUnionYSdk) sdk);
		} catch (Exception e) {
			throw new ZhangKunRuntimeException("channel project " + project + " can not be loaded: " + e);
		}
	}
}
