// Stand-in for the vivo account and payment SDK's VivoExitCallback (not served by a registry).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
