/*
 * Loads either the single-offer or the multi-offer HTML page from HtmlPageRegistry into a web
 * view, chosen by the boolean "singleoffer" intent extra. If the registry gives no path, it logs
 * an error, closes the progress dialog and finishes.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

public class MultiOfferActivity extends BaseActivity {
    
    @Override
    protected void initializeData() {
        // no init required
    }

    @Override
    protected void setUpViews() {
        this.webView = setUpWebview();
        Intent intent = getIntent();
        // Load the html page as per user preference
        boolean isSingleOfferView = intent.getExtras().getBoolean(
                "singleoffer");
        String path = null;
        if (isSingleOfferView) {
            path = HtmlPageRegistry.getInstance(getApplicationContext()).getSingleOfferHtmlPath(this, false);
        } else {
            path = HtmlPageRegistry.getInstance(getApplicationContext()).getMultiOfferHtmlPath(this, false);
        }
        if (path == null) {
            Log.e("Belmetix SDK",
                    "Path to multioffer html page is not found.");
            // The progress dialog is closed before finish so it does not stay on screen after the
            // activity ends.
            cancelProgressDialog();
            finish();
        } else {
            this.webView.loadUrl(path);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
