/*
 * A lazily created singleton that holds the last user and order given to init. Each call to init
 * replaces both values, and both are null before the first call.
 */
package com.zk.chameleon.server.pay;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;

/**
 * Keeps the order that the H5 pay page is open for.
 */
public class PayManager {
    private static PayManager sInstance;
    private UnionUserInfo mUserInfo;
    private PayInfo mPayInfo;

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void init(UnionUserInfo userInfo, PayInfo payInfo) {
        mUserInfo = userInfo;
        mPayInfo = payInfo;
    }
}
