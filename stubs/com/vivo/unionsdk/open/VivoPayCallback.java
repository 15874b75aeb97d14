// Stand-in for the vivo account and payment SDK's VivoPayCallback (not served by a registry).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo);
}
