package com.zhangkun.core.common.bean;

/**
 * The core library's device facts, kept as a singleton of its own.
 */
public class DeviceInfo extends com.zk.chameleon.channel.common.bean.DeviceInfo {
    /**
     * This field hides the parent's instance, so init must be called on this object as well.
     */
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }
}
