/*
 * Registered as "ActivityVersionHelper". It gives page scripts app name, version code and name,
 * locale, postal code, OS release and user agent. All but the OS release go through BaseActivity
 * with the application context; the OS release is read straight from Build.VERSION.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.os.Build;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

/*
 * Version information necessary only
 */
class PflexVersionJSInterface implements IPflexJSInterface {
	private BaseActivity baseActivity;
	
	protected PflexVersionJSInterface(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}

	public String getAppName(){
		return baseActivity.getAppName(baseActivity.getApplicationContext());
	}

	public String getAppVersionCode(){
		// Returns an empty string when the version code is negative, as BaseActivity maps it.
		return baseActivity.getAppVersionCode(baseActivity.getApplicationContext());
	}

	public String getAppVersionName(){
		return baseActivity.getAppVersionName(baseActivity.getApplicationContext());
	}
	
	public String getLocale(){
		return baseActivity.getLocale(baseActivity.getApplicationContext());
	}

	public String getOsVersion(){
		return Build.VERSION.RELEASE;
	}
	
	public String getPostalCode(){
		return baseActivity.getPostalCode();
	}

	public String getUserAgent(){
		return baseActivity.getUserAgent(baseActivity.getApplicationContext());
	}
}
