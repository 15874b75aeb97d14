// Stand-in for the vivo account and payment SDK's ChannelInfoCallback (not served by a registry).
package com.vivo.unionsdk.open;

public interface ChannelInfoCallback {
    void onReadResult(String channelInfo);
}
