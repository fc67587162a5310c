package com.belmetix.mobile.webview.sdk.activities;

import android.os.Bundle;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

public class RegistrationActivity extends SignUpActivity {

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only delegates to the superclass; no extra state is saved.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets up the web view and loads the registration HTML.
	 * <p>
	 * It gets the registration HTML URL from the {@link HtmlPageRegistry}.
	 */
	@Override
	protected void setUpViews() {
		setUpWebview();
		// The WebView must be set up before loadUrl; the path comes from the registry with false
		// as the flag.
		webView.loadUrl(HtmlPageRegistry.getInstance(getApplicationContext())
				.getRegistrationHtmlPath(this, false));
	}

}
