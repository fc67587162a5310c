/*
 * Runs a WebView page and gives its JavaScript access to native services. onCreate shows a loading
 * dialog and then posts initializeData and setUpViews. A subclass's setUpViews calls setUpWebview,
 * which registers the bridge objects; those objects call the public methods here for storage,
 * resources, device and version data, and HTTP requests. Data lives in two RegistrationStorage
 * files created on first use, plus the registration storage owned by AdManager, and every write
 * commits at once. Lifecycle hooks send save and clear events into the page and close any open
 * dialogs.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belmetix.mobile.webview.models.ResourceData;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.DeviceHelper;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.PackageHelper;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public abstract class BaseActivity extends Activity {
	/**
	 * The loading dialog closes itself after 45 seconds even if the page never calls
	 * cancelProgressDialog.
	 */
	private static final long PROGRESS_DIALOG_TIMEOUT_MILLIS = 45000;
	private static final String StateKeystoreFilename = "BelmetixStateData";
	private static final String AdditionalDataStorageFileName = "BelmetixAdditionalData";

	protected PackageHelper helper;
	protected ProgressDialog progressDialog;
	/**
	 * jsConfirmAlertDialog and jsResult describe a JavaScript dialog that may still be waiting for
	 * an answer; cancelAlertDialog resolves both together.
	 */
	protected AlertDialog jsConfirmAlertDialog;
	protected JsResult jsResult;
	protected Context context;

	private RegistrationStorage stateStorage = null;
	private RegistrationStorage additionalDataStorage = null;
	protected WebView webView;
	/**
	 * Kept as a field so doUpdateResourcesCallBack can send download results to the page; it is
	 * set only in setUpWebview.
	 */
	private PflexResourceJSInterface resourceInterface = null;
	/**
	 * Kept so onSaveInstanceState and onDestroy can ask the page to save or clear its state; it
	 * stays null until setUpWebview runs, which the lifecycle hooks check.
	 */
	protected PflexStorageJSInterface jsStorageInterface;

	public void addRegistrationData(String keyname, String value){
		// Registration data is held by AdManager, not in this activity's files, so the change is
		// committed through AdManager right after the put.
		RegistrationStorage storage = AdManager.getAdManagerInstance(this.getApplication()).getRegistrationStorage();
		storage.put(keyname, value);
		AdManager.getAdManagerInstance(this.getApplication()).commitStorageChanges(storage);
	}

	@SuppressWarnings("unchecked")
	public void asyncHttpRequest(String url, boolean isPost, Map<String, String> headers){
		try {
			new HttpAsyncTask(null).execute(url, !isPost, headers);
		}catch (RejectedExecutionException rejectedException){
        }
	}

	/**
	 * Cancels the pending JsResult as well as the dialog, so the page's blocked confirm or alert
	 * call ends as cancelled instead of waiting.
	 */
	protected void cancelAlertDialog() {
		if (this.jsConfirmAlertDialog != null
				&& this.jsConfirmAlertDialog.isShowing()){
			this.jsConfirmAlertDialog.cancel();
		}
		if (this.jsResult != null){
			this.jsResult.cancel();
		}
	}

	protected void cancelProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.cancel();
		}	
	}

	/**
	 * Like the other state and additional-data setters, this commits right after the change, so
	 * each call writes to disk.
	 */
	public void clearAdditionalData(String itemKey){
		getAdditionalDataStorage().remove(itemKey);
		
		commitSateStorageChanges(getAdditionalDataStorage());
	}

	/**
	 * Clears all registration data stored in the registration file
	 */
	public void clearRegistrationData(){
		AdManager.getInstance(getApplication()).clearRegistrationStorage();
	}

	public void clearStateData(String itemKey){
		getStateStorage().remove(itemKey);
		
		commitSateStorageChanges(getStateStorage());
	}
	
	public void commitSateStorageChanges(RegistrationStorage storage){
		storage.commit(getApplicationContext());
	}
	
	/**
	 * Called when a resource download ends. It fires the page's update event, and on success it
	 * resets the VersionHelper cache so later reads do not return values cached before the update.
	 */
	public void doUpdateResourcesCallBack(String resourceKey, boolean updateStatus){
		resourceInterface.updateResourceCallback(resourceKey, updateStatus);
		if (updateStatus){
			VersionHelper.getInstance(getApplicationContext()).resetCache();
		}
	}
	
	/**
	 * Enable DOM storage
	 */
	public void enableDomStorage() {
		// Both settings are turned on by reflection. If setDomStorageEnabled is missing, the
		// NoSuchMethodException skips the database setting too, and only an info line is logged.
		WebSettings webSettings = webView.getSettings();

		try {
			Class<?> WebSettingsClass = webSettings.getClass();

			Method setDomStorageEnabledMethod = WebSettingsClass
					.getMethod("setDomStorageEnabled", boolean.class);

			if (setDomStorageEnabledMethod != null) {
				setDomStorageEnabledMethod.invoke(webSettings, true);
			}

			Method setDatabaseEnabledMethod = WebSettingsClass
					.getMethod("setDatabaseEnabled", boolean.class);

			if (setDatabaseEnabledMethod != null) {
				setDatabaseEnabledMethod.invoke(webSettings, true);
			}
		} catch (NoSuchMethodException e) {
			Log.i("Belmetix SDK", "Dom storage not available.");
		} catch (InvocationTargetException e) {
			Log.e("Belmetix SDK", "Not able to initialize dom storage", e);
		} catch (IllegalAccessException e) {
			Log.e("Belmetix SDK", "Not able to initialize dom storage", e);
		}
	}
	
	public String getAdditionalData(String itemKey){
		return getAdditionalDataStorage().get(itemKey);
	}

	/**
	 * Created on first use with the application context and reused for the life of this activity,
	 * so all additional-data reads and writes share one instance.
	 */
	public RegistrationStorage getAdditionalDataStorage() {
		if (additionalDataStorage == null){
			additionalDataStorage = new RegistrationStorage(getApplicationContext(), AdditionalDataStorageFileName);
		}
		
		return additionalDataStorage;
	}

	/**
	 * 
	 * @return content of AppInfo JSON file
	 */
	public String getAppInfoJsonContent(){
		return AdManager.getAdManagerInstance(getApplication()).getAppInfo().toString();
	}

	public String getAppName(Context context){
		return VersionHelper.getInstance(getApplicationContext()).getAppName(context);
	}

	public String getAppVersionCode(Context context){
		// A negative version code gives an empty string, so -1 becomes "" and 42 becomes "42".
		int versionCode = VersionHelper.getInstance(context).getAppVersionCode(context);
		if (versionCode < 0){
			return "";
		}
		return Integer.toString(versionCode);
	}

	public String getAppVersionName(Context context){
		return VersionHelper.getInstance(context).getAppVersionName(context);
	}

	public String getBasePath(){
		return HtmlPageRegistry.getInstance(getApplicationContext()).getBaseHtmlResourcesPath();
	}
	
	/**
	 * Get the mobile device information.
	 * @param itemName The specific item desired from the device.
	 * @return Item information
	 */
	public String getDeviceData(String itemName){
		return DeviceHelper.getDeviceData(getApplicationContext(), itemName);
	}

	public String getLocale(Context context){
		return VersionHelper.getInstance(context).getLocale(context);
	}

	public String getPostalCode(){
		return VersionHelper.getInstance(getApplicationContext()).getPostalCode(getApplicationContext());
	}
	
	public String getRegistrationData(String keyname){
		return AdManager.getInstance(getApplication()).getRegistrationData(keyname);
	}
	
	/**
	 * Use HTML Resource cache if available 
	 * @param fileRelativePathFromFilesDir
	 * @param loadFromAssetsOnly Set to true if asset cache should be used for loading resources. 
	 * 								The cache is tried to load only Belmetix resources packaged with SDK.
	 * @return the content of the file.
	 */
	public String getResourceContent(String fileRelativePathFromFilesDir, boolean loadFromAssetsOnly, String regKey){
		// Returns null for a null path, for a missing or unreadable resource, and for a path that
		// resolves outside the files directory.
		if (fileRelativePathFromFilesDir == null) {
			return null;
		}
		
		if (loadFromAssetsOnly) {
			try {
				// In the assets branch the key "appinfojson" returns the AppInfo JSON from
				// AdManager and ignores the path completely.
				if ("appinfojson".equals(regKey) == true) {
					return getAppInfoJsonContent();
				} else {
					InputStream inputStream = getApplicationContext().getAssets().open(fileRelativePathFromFilesDir);
					if (inputStream == null) {
						Log.i("Belmetix SDK", "No Resource found in assets for resourcePath: "+fileRelativePathFromFilesDir);
						return null;
					}
					return PackageHelper.convertStreamToString(inputStream);
				}
			} catch (IOException e) {
				Log.i("Belmetix SDK", "Error while loading resource from assets for resourcePath: "+fileRelativePathFromFilesDir);
			}
		} else {
			File filesDir = getApplicationContext().getFilesDir();
			File resourceFile = new File(filesDir, fileRelativePathFromFilesDir);
			try {
				// Both paths are made canonical before comparing, so ".." parts and symlinks are
				// resolved. For example, "x/../../other" resolves above filesDir, fails the prefix
				// test and gives null. Because of the added separator, the files directory itself
				// is never accepted.
				String basePath = filesDir.getCanonicalPath();
				String resourcePath = resourceFile.getCanonicalPath();
				if (!resourcePath.startsWith(basePath + File.separator)) {
					Log.e("Belmetix SDK", "Resource path outside of files directory: "+fileRelativePathFromFilesDir);
					return null;
				}
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error while resolving resource for resourcePath: "+fileRelativePathFromFilesDir);
				return null;
			}
			if (resourceFile.exists() == false) {
				Log.i("Belmetix SDK", "No Resource found for resourcePath: "+fileRelativePathFromFilesDir);
				return null;
			}
			try {
				return PackageHelper.convertStreamToString(new FileInputStream(resourceFile));
			} catch (IOException e) {
				Log.e("Belmetix SDK", "Error while loading resource for resourcePath: "+fileRelativePathFromFilesDir);
			}
		}
		// Reached when an IOException ends the assets or file read.
		return null;
	}
	
	public String getResourceData(String resourceFilename, String key){
		// Both the file name and the key must be non-null; otherwise an error is logged and null
		// is returned.
		if ((resourceFilename != null) && (key != null)) {
			ResourceData resourceData = getResourceDataStorage(resourceFilename);
			if (resourceData == null){
				Log.i("Belmetix SDK", "No ResourceData Storage found for file named: "+resourceFilename);
				return null;
			}

			return resourceData.getResourceData(key);
		} else {
			Log.e("Belmetix SDK", "Invalid resourceFileName or key");
			return null;
		}
	}

	protected ResourceData getResourceDataStorage(String resourceFilename) {
		// A new ResourceData is built on every call and nothing is cached. The method is
		// protected, so subclasses can supply a different store.
		return new ResourceData(getApplicationContext(), resourceFilename);
	}

	public String getStateData(String itemKey){
		return getStateStorage().get(itemKey);
	}

	/**
	 * Backed by its own file, separate from the additional-data file and from AdManager's
	 * registration storage. It is created on first use and then reused.
	 */
	public RegistrationStorage getStateStorage(){
		if (stateStorage == null){
			stateStorage = new RegistrationStorage(getApplicationContext(), StateKeystoreFilename);
		}
		return stateStorage;
	}
	
	public String getUserAgent(Context context){
		return VersionHelper.getInstance(context).getUserAgent(context);
	}
	
	public boolean hasValidRegistrationData(){
		return AdManager.getInstance(getApplication()).hasValidRegistrationData();
	}
	
	protected abstract void initializeData();

	/**
	 * Use a WebView object to initialize a web browser instance to use
	 */
	public void initializeWebSettings() {
		webView.getSettings().setJavaScriptEnabled(true);
		
		enableDomStorage();
	}

	/**
	 * Check if an internet connection is available
	 * @return True is connection is available, otherwise false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =  (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);    
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; with no active
		// network the result is false.
		if ((info != null) && (info.isConnected())){    
			return true;
		} else {
			return false;
		}    
	}
	
	protected void launchWebview() {
		// The Handler is tied to the calling thread's looper, which is the main thread when called
		// from onCreate. So initializeData and then setUpViews run after onCreate returns, in that
		// order.
		Handler handler = new Handler();
		handler.post(new Runnable(){
			public void run(){
				initializeData();
				setUpViews();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any content is set. setContentView runs later,
		// in setUpWebview from the posted runnable, so these requests come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		helper = PackageHelper.getInstance(getApplicationContext());
		startProgressDialog();
		
		launchWebview();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a real finish clears the page state. A destroy caused by a configuration change
		// keeps it, since onSaveInstanceState asked the page to save it.
		if (isFinishing() && jsStorageInterface != null){
			jsStorageInterface.clearState();
		}

		// Open dialogs are closed so they do not stay attached to a window that is going away.
		cancelProgressDialog();
		cancelAlertDialog();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView's history first; the activity handles Back normally only
		// when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// back button said that we can go back in history and we know it has happened
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (jsStorageInterface != null){
			jsStorageInterface.saveState();
		}

		cancelProgressDialog();
		cancelAlertDialog();
	}

	public void saveAdditionalData(String itemKey, String itemValue){
		getAdditionalDataStorage().put(itemKey, itemValue);
		
		commitSateStorageChanges(getAdditionalDataStorage());
	}
	
	public void saveStateData(String itemKey, String itemValue){
		getStateStorage().put(itemKey, itemValue);
		
		commitSateStorageChanges(getStateStorage());
	}
	
	protected void setProgressDialogProgress(int progress){
		if (progressDialog != null && progressDialog.isShowing()){
			// The value is scaled by 100, so 42 becomes 4200. It is ignored once the dialog is
			// gone, for example after the 45-second timeout.
			progressDialog.setProgress(progress*100);
		}
	}
	
	public void setResourceData(String resourceFilename, String key, String value){
		if ((resourceFilename != null) && (key != null)) {
			ResourceData resourceData = getResourceDataStorage(resourceFilename);
			if (resourceData == null){
				Log.i("Belmetix SDK", "No ResourceData Storage found for filenamed: "+resourceFilename);
				return;
			}

			// The value is committed right away, so the change reaches storage before the method
			// returns.
			resourceData.setResourceData(key, value);
			resourceData.commit(getApplicationContext());
		} else {
			Log.e("Belmetix SDK", "Invalid resourceFileName or key");
		}
	}
	
	protected abstract void setUpViews();
	
	protected void setUpWebview(){
		// A subclass's setUpViews must call this before using webView, because the field is null
		// until now.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true); //enable javascript

		setContentView(webView);

		initializeWebSettings();

		jsStorageInterface = new PflexStorageJSInterface(this, webView);

		// The second argument of each call is the global name the page's JavaScript uses to reach
		// that bridge object.
		webView.addJavascriptInterface(new PflexJSInterface(this, webView), "Activity");
		webView.addJavascriptInterface(new PflexVersionJSInterface(this), "ActivityVersionHelper");
		webView.addJavascriptInterface(new PflexDeviceJSInterface(this), "ActivityDevice");
		webView.addJavascriptInterface(jsStorageInterface, "ActivityStorage");
		resourceInterface = new PflexResourceJSInterface(this);
		webView.addJavascriptInterface(resourceInterface, "ResourceUpdate");

		webView.setWebViewClient(new PflexWebViewClient(this));
		webView.setWebChromeClient(new PflexWebChromeClient(this));
		webView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	protected void startProgressDialog(){
		// The dialog is indeterminate and can be cancelled by the user. The delayed runnable
		// closes it after the timeout whether or not the page has loaded.
		progressDialog = ProgressDialog.show(this, "" , "Loading ...", true, true);
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				cancelProgressDialog();
			}} ,PROGRESS_DIALOG_TIMEOUT_MILLIS);
	}
}
