/*
 * Told when the channel SDK reports that the account logged out.
 */
package com.zk.chameleon.channel;

public interface ZKChannelAccountActionListener {
	void onAccountLogout();
}
