/*
 * Registered as "Activity", the general bridge. It lets page scripts make HTTP requests, close the
 * loading dialog, finish the activity, read app info and locale, log, and start data
 * initialization. It answers initialization by firing an onSetConfig event back into the page on
 * the UI thread.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class implements all functions needed to be over written to allow JavaScript access
 * from the web view
 */
class PflexJSInterface implements IPflexJSInterface {
	private BaseActivity baseActivity;
	private WebView innerWebView;
	
	protected PflexJSInterface(BaseActivity baseActivity, WebView innerWebView){
		this.baseActivity = baseActivity;
		this.innerWebView = innerWebView;
	}

	@SuppressWarnings("unchecked")
	public void asyncHttpRequest(String url, boolean isPost, String headerJSONContent) {
		// Each key in the header JSON becomes one map entry, so {"Accept":"text/html"} gives
		// Accept -> text/html. If the JSON is malformed, the error is logged and the request still
		// goes out with the headers read so far, which may be none.
		Map<String,String> headers = new HashMap<String,String>();
		JSONObject headerJSON;
		try {
			headerJSON = new JSONObject(headerJSONContent);
			Iterator<String> headerIterator = headerJSON.keys();
			while(headerIterator.hasNext()){
				String key = headerIterator.next();
				headers.put(key, headerJSON.getString(key));
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error reading json object for headers", e);
		}

		baseActivity.asyncHttpRequest(url, isPost, headers);
	}

	public void cancelProgressDialog() {
		baseActivity.cancelProgressDialog();
	}

	public void finishActivity() {
		// The result is set before finish so the calling activity receives RESULT_OK.
		baseActivity.setResult(Activity.RESULT_OK);
		baseActivity.finish();
	}

	public String getAppInfoJsonContent(){
		return baseActivity.getAppInfoJsonContent();
	}

	public String getBasePath() {
		return baseActivity.getBasePath();
	}

	public String getLocale() {
		// Returns only the language code of the default locale, such as "en"; the version bridge's
		// getLocale uses VersionHelper instead.
		return Locale.getDefault().getLanguage();
	}

	public void initializeData() {
		baseActivity.initializeData();

		// Both flags are read before the runnable is posted, and the runnable captures them as
		// final values.
		final boolean signupRequired = AdManager.getAdManagerInstance(baseActivity.getApplication()).isRegistrationRequired();
		final boolean showMultiAd = AdManager.getAdManagerInstance(baseActivity.getApplication()).isShowingMultiAdView();
		
		// WebView must be used on the UI thread, so the page event is posted there instead of
		// loading on the thread the bridge call arrived on. With registration required and no
		// multi-ad, it fires onSetConfig with {signUpRequired:true, showMultiAd:false}.
		baseActivity.runOnUiThread(new Runnable(){
			public void run(){
				innerWebView.loadUrl("javascript:PFLEX.AppInfo.eventHandler.fire('onSetConfig',{signUpRequired:"+signupRequired+", showMultiAd:"+showMultiAd+"});");
			}
		});
	}

	public boolean isOnline() {
		return baseActivity.isOnline();
	}

	public void logMessage(String logText) {
		Log.d("Belmetix SDK", baseActivity.getClass().getName()+" - "+logText);
	}

	public void showKeyboard() {
		// used to force the keyboard to appear after the webview has already been loaded
		if (Integer.parseInt(VersionHelper.getInstance(baseActivity.getApplicationContext()).getAndroidOsSdkVersionCode()) >= 8){ // this is API level 8 = 2.2
			InputMethodManager mgr = (InputMethodManager)baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			mgr.toggleSoftInput(0, 0); 
		}
	}
}
