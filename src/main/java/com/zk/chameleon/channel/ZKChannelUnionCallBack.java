/*
 * Result callback whose failure carries a numeric code along with the message.
 */
package com.zk.chameleon.channel;

public interface ZKChannelUnionCallBack<T> {
	void onSuccess(T data);

	void onFailure(int code, String msg);
}
