package com.zk.chameleon.interfaces;

/**
 * The channel SDK's result callback; the same contract as the core library's.
 */
public interface UnionCallBack<T> extends com.zhangkun.core.interfaces.UnionCallBack<T> {
}
