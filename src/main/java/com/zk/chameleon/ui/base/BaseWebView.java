package com.zk.chameleon.ui.base;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for the game's and the SDK's pages: JavaScript and DOM storage on.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // The pages need JavaScript. DOM storage gives them localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
