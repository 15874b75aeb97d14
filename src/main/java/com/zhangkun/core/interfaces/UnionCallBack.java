/*
 * Result of an asynchronous call: data on success, a message on failure.
 */
package com.zhangkun.core.interfaces;

public interface UnionCallBack<T> {
    void onSuccess(T data);

    void onFailure(String msg);
}
