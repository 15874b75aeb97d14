package com.zk.chameleon.channel.common.bean;

/**
 * The user as the channel SDK gets it; the same bean as the core library's.
 */
public class UnionUserInfo extends com.zhangkun.core.common.bean.UnionUserInfo {
}
