package com.belmetix.mobile.webview.sdk.activities;

/**
 * Base of the registration screens; the page reads the fields from AppInfo and stores them
 * through the bridges, so the subclass only has to load its page in setUpViews.
 */
public abstract class SignUpActivity extends BaseActivity {

	/**
	 * Left empty; the bridge's initializeData still sends onSetConfig after this returns.
	 */
	@Override
	protected void initializeData(){
		//no extra data to be initialized
	}
}
