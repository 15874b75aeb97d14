/*
 * A DialogFragment whose view is a BaseWebView loading mUrl. setContext and setUrl must be called
 * before show, because onCreateDialog reads both values and builds a new WebView every time it
 * runs.
 */
package com.zk.chameleon.configReport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.zk.chameleon.ui.base.BaseWebView;

/**
 * A web page over the game, with a close button.
 */
public class ActivityWebTip extends DialogFragment {
    private Context mContext;
    private String mUrl;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseWebView webView = new BaseWebView(mContext);
        webView.loadUrl(mUrl);
        // The button has no listener, so AlertDialog's default click handling simply dismisses the
        // dialog.
        return new AlertDialog.Builder(mContext).setView(webView).setPositiveButton("关闭", null).create();
    }
}
