// Stand-in for the device-identifier SDK's IdSupplier (not served by a registry).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
