/*
 * Process-wide holder of the current union user; getUserInfo gives null until setUserInfo is
 * called.
 */
package com.zhangkun.core.usercenter;

import com.zhangkun.core.common.bean.UnionUserInfo;

public class UserManager {
    private static UserManager sInstance;
    private UnionUserInfo mUserInfo;

    /**
     * synchronized so that two threads asking at once get the same instance.
     */
    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public UnionUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UnionUserInfo userInfo) {
        mUserInfo = userInfo;
    }
}
