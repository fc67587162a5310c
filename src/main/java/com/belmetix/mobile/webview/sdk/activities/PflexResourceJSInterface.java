/*
 * Registered as "ResourceUpdate". It reads resource files and key/value resource data, starts
 * resource downloads into the app's files directory, and reports each download result back to the
 * page as an onUpdateOfResource event. BaseActivity.doUpdateResourcesCallBack calls
 * updateResourceCallback.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.util.Log;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.UpdateResourceTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Resource loading and update Interface only
 */
class PflexResourceJSInterface implements IPflexJSInterface {
	private BaseActivity baseActivity;
	
	protected PflexResourceJSInterface(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}

	public String getResourceContent(String pathOrFileName, String internalResourceOnly, String registrationFileNameOrKey){
		// Boolean.valueOf is true only for "true" in any letter case; null or any other text means
		// the files directory is read instead of the assets.
		boolean resourceInternalOnly = Boolean.valueOf(internalResourceOnly);
		return baseActivity.getResourceContent(pathOrFileName, resourceInternalOnly,registrationFileNameOrKey);
	}
	
	public String getResourceData(String resourceFileName, String key){
		return baseActivity.getResourceData(resourceFileName, key);
	}
	
	public void setResourceData(String resourceFileName, String key, String value){
		baseActivity.setResourceData(resourceFileName, key, value);
	}

	public void updateResource(String regKey, String url, String targetFolder, String tempFile,String hashFile, String headerJSONContent,
			String forceDownload, String mRequestType) {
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
		String filesPath = baseActivity.getApplicationContext().getFilesDir().getAbsolutePath();
		// All three relative paths must resolve inside the files directory; if any one does not,
		// no download starts and only an error is logged.
		if (!isInsideFilesDir(filesPath, targetFolder) || !isInsideFilesDir(filesPath, tempFile)
				|| !isInsideFilesDir(filesPath, hashFile)) {
			Log.e("Belmetix SDK", "Resource path outside of files directory");
			return;
		}
		// Each path is passed as an absolute path under filesPath. forceDownload is parsed the
		// same way as the flag in getResourceContent.
		new UpdateResourceTask(baseActivity).execute(url, mRequestType, filesPath+"/"+targetFolder, filesPath+"/"+hashFile, filesPath+"/"+tempFile, headers,Boolean.valueOf(forceDownload),regKey);
	}

	/**
	 * Accepts the files directory itself or anything under it after canonical resolution. An empty
	 * relative path is accepted, "../x" is rejected, and an IOException counts as outside.
	 */
	private static boolean isInsideFilesDir(String filesPath, String relativePath) {
		try {
			String basePath = new File(filesPath).getCanonicalPath();
			String targetPath = new File(filesPath+"/"+relativePath).getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void updateResourceCallback(String resourceKey, boolean updateStatus){
		final String jsCode = "javascript:PFLEX.UpdateResource.eventHandler.fire('onUpdateOfResource',{resourceKey:'"+resourceKey+"', updateSuccessful:"+updateStatus+"});";
		
		baseActivity.runOnUiThread(new Runnable(){
			public void run(){
				// Uses the activity's webView field, so the event goes to whichever WebView
				// setUpWebview created most recently.
				baseActivity.webView.loadUrl(jsCode);
			}
		});
	}
}
