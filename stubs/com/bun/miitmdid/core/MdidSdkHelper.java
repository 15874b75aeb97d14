// Stand-in for the device-identifier SDK (com.bun.miitmdid, not served by a registry): answers
// with ids made from this device's ANDROID_ID, one per kind.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return id("oaid");
            }

            @Override
            public String getVAID() {
                return id("vaid");
            }

            @Override
            public String getAAID() {
                return id("aaid");
            }

            private String id(String kind) {
                return UUID.nameUUIDFromBytes((kind + "/" + androidId).getBytes()).toString();
            }
        });
    }
}
