// Stand-in for the vivo SDK's VivoPayInfo (not served by a registry).
package com.vivo.unionsdk.open;

/**
 * Each Builder setter writes one package-private field of a single VivoPayInfo, and build returns
 * that same instance. The stub's payV2 reads cpOrderNo from it.
 */
public class VivoPayInfo {
    String appId;
    String notifyUrl;
    String cpOrderNo;
    String orderAmount;
    String extUid;
    String vivoSignature;
    String productName;
    String productDes;

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) { info.appId = appId; return this; }
        public Builder setNotifyUrl(String notifyUrl) { info.notifyUrl = notifyUrl; return this; }
        public Builder setCpOrderNo(String cpOrderNo) { info.cpOrderNo = cpOrderNo; return this; }
        public Builder setOrderAmount(String orderAmount) { info.orderAmount = orderAmount; return this; }
        public Builder setExtUid(String extUid) { info.extUid = extUid; return this; }
        public Builder setVivoSignature(String vivoSignature) { info.vivoSignature = vivoSignature; return this; }
        public Builder setProductName(String productName) { info.productName = productName; return this; }
        public Builder setProductDes(String productDes) { info.productDes = productDes; return this; }

        public VivoPayInfo build() {
            return info;
        }
    }
}
