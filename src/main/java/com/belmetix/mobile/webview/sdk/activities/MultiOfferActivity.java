/*
 * Uses the base activity's setup without adding data, and loads the multi-offer page into the
 * WebView.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.os.Bundle;

import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;

public class MultiOfferActivity extends BaseActivity {

	@Override
	protected void initializeData(){
		//no extra data to be initialized
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void setUpViews(){
		// Creates the WebView and bridges first; loadUrl would fail on a null webView if these two
		// lines were swapped.
		setUpWebview();
		webView.loadUrl(HtmlPageRegistry.getInstance(getApplicationContext()).getMultiOfferHtmlPath(this,false));
	}
}
