package com.zk.chameleon.channel.utils;

/**
 * The same store as com.zhangkun.core.utils.PreferenceUtil.
 */
public class PreferenceUtil extends com.zhangkun.core.utils.PreferenceUtil {
}
