/*
 * Adds the user's token and the order's number, amount and product name to url as query
 * parameters, then shows the result in an ActivityWebTip dialog. The URL is built on the calling
 * thread, so this can be called from an OkHttp callback, and only the fragment show is posted to
 * the UI thread.
 */
package com.zk.chameleon.channel.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.configReport.ActivityWebTip;

public class InvokeUi {
    /**
     * Opens the H5 pay page at url for this user and order; context must be an Activity.
     */
    public static void invokePay(final Context context, UnionUserInfo userInfo, PayInfo payInfo, String url) {
        final ActivityWebTip webTip = new ActivityWebTip();
        webTip.setContext(context);
        // appendQueryParameter encodes each value, so a product name containing spaces or Chinese
        // characters stays a single parameter.
        webTip.setUrl(Uri.parse(url).buildUpon()
                .appendQueryParameter("access_token", userInfo.getAccess_token())
                .appendQueryParameter("out_trade_no", payInfo.getOutTradeNo())
                .appendQueryParameter("total_charge", String.valueOf(payInfo.getTotal_charge()))
                .appendQueryParameter("product_name", payInfo.getProduct_name())
                .build().toString());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webTip.show(((Activity) context).getFragmentManager(), "payWebTip");
            }
        });
    }
}
