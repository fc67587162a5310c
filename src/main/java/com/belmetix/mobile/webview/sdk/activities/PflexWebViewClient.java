/*
 * Logs WebView load errors and keeps every navigated link inside the same WebView.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient class for the {@link Activity}s displaying the multi-ad and registration views.
 */
class PflexWebViewClient extends WebViewClient {
    BaseActivity baseActivity = null;

    public PflexWebViewClient(BaseActivity baseActivity) {
        super();
        this.baseActivity = baseActivity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("Belmetix SDK","Webview error is " + description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl means the WebView does not handle the link itself, so no
        // other app is launched for it.
        view.loadUrl(url);
        return true;
    }
}
