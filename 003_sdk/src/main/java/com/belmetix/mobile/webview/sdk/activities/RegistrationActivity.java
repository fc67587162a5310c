/*
 * Loads the registration HTML page from HtmlPageRegistry into the web view. If no path exists, it
 * logs an error, closes the progress dialog and finishes.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

public class RegistrationActivity extends SignUpActivity {
    
    @Override
    protected void setUpViews() {
        this.webView = setUpWebview();
        String path = HtmlPageRegistry.getInstance(getApplicationContext()).getRegistrationHtmlPath(this, false);
        if (path == null) {
            Log.e("Belmetix SDK","Path to registration html page is not found.");
            // The dialog is dismissed before finish, so no spinner stays on screen.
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
