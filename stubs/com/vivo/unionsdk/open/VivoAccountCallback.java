// Stand-in for the vivo account and payment SDK's VivoAccountCallback (not served by a registry).
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int reasonCode);

    void onVivoAccountLoginCancel();
}
