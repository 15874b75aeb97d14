package com.zhangkun.core.usercenter.widget;

import android.net.Uri;

import com.zk.chameleon.configReport.ActivityWebTip;

/**
 * The user center page of one user, opened at a page of it.
 */
public class FloatViewDetail extends ActivityWebTip {
    private static final String USER_CENTER_URL = "https://api.example/usercenter";

    public void setBaseInfo(String account, String userId, String link) {
        // Each call replaces the URL. appendQueryParameter encodes the values, and an empty link
        // gives page=.
        setUrl(Uri.parse(USER_CENTER_URL).buildUpon()
                .appendQueryParameter("account", account)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("page", link)
                .build().toString());
    }
}
