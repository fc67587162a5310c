/*
 * Registered as "ActivityStorage". It gives page scripts three key/value stores: registration data
 * through AdManager, state data through getItem, setItem and removeItem, and additional data. It
 * also runs the page's saveState and clearState functions when BaseActivity's lifecycle hooks ask
 * for them.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;

/*
 * Registration information Interface only
 */
class PflexStorageJSInterface implements IPflexJSInterface {
	private BaseActivity baseActivity;
	private WebView innerWebView;
	
	protected PflexStorageJSInterface (BaseActivity baseActivity, WebView innerWebView){
		this.baseActivity = baseActivity;
		this.innerWebView = innerWebView;
	}

	public void addRegistrationData(String keyname, String value){
		baseActivity.addRegistrationData(keyname, value);
	}
	
	public void clearRegistrationData(){
		baseActivity.clearRegistrationData();
	}

	/**
	 * Posted to the UI thread because BaseActivity calls it from onDestroy and the WebView must be
	 * used on the UI thread.
	 */
	public void clearState(){
		final String jsCode = "javascript:PFLEX.NativeStorage.clearState()";
		
		baseActivity.runOnUiThread(new Runnable(){
			public void run(){
				innerWebView.loadUrl(jsCode);
			}
		});
	}
	
	public String getAdditionalData(String itemKey){
		return baseActivity.getAdditionalData(itemKey);
	}
	
	public String getItem(String itemKey){
		return baseActivity.getStateData(itemKey);
	}
	
	public String getRegistrationData(String keyname){
		return baseActivity.getRegistrationData(keyname);
	}
	
	public boolean hasValidRegistrationData(){
		return baseActivity.hasValidRegistrationData();
	}
	
	/*
	 * Uses State Storage
	 */
	public void removeItem(String itemKey){
		baseActivity.clearStateData(itemKey);
	}
	
	/**
	 * Called from BaseActivity.onSaveInstanceState; the page itself decides what to save.
	 */
	public void saveState(){
		final String jsCode = "javascript:PFLEX.StorageUtil.saveState()";
		
		baseActivity.runOnUiThread(new Runnable(){
			public void run(){
				innerWebView.loadUrl(jsCode);
			}
		});
	}
	
	public void setAdditionalData(String itemKey, String itemValue){
		baseActivity.saveAdditionalData(itemKey, itemValue);
	}
	
	public void setItem(String itemKey, String itemValue){
		baseActivity.saveStateData(itemKey, itemValue);
	}
}
