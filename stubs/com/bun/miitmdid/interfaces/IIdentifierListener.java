// Stand-in for the device-identifier SDK's IIdentifierListener (not served by a registry).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
