// Stand-in for the vivo SDK's OrderResultInfo (not served by a registry).
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String transNo;

    OrderResultInfo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransNo() {
        return transNo;
    }
}
