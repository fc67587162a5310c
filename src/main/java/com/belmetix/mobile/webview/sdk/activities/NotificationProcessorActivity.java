package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belmetix.mobile.webview.cpi.PflexAnalyticsUtils;
import com.belmetix.mobile.webview.cpi.PflexCPIManager;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.utilities.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from the notification. The launching intent must carry extras, since every read calls
 * getExtras() on it. The extras used are packageName, displayedoffers, oid and appurl.
 */
public class NotificationProcessorActivity extends Activity
{
	/**
	 * Both sendClickSdkTrackEvent and registerReceiver add the intent's packageName, so after
	 * onCreate the list holds that name twice.
	 */
	private List<String> trackedAppsFromIntent;
	
	/**
	 * This activity is started up when our belmetix notification is clicked on
	 * the device. It then will run the following actions.
	 * 1. Fire clksdk event to cpi server.
	 * 2. Register broadcast receiver.
	 * 3. Launch market place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//Create the list of tracked apps
		trackedAppsFromIntent = new ArrayList<String>();
		
		// The click event is sent before the receiver is registered and the store page is opened,
		// so it goes out even when appurl is empty.
		sendClickSdkTrackEvent();
		
		//Register the broadcast receiver
		registerReceiver();
		
		//Launch play store for specific app
		launchAppMarketPage();
	}
	
	// Send clicksdk tracking information
	protected void sendClickSdkTrackEvent() {
		// Get package name from intent
		String packageName = getIntent().getExtras().getString("packageName");	
			
		//Keep track of tracked apps
		trackedAppsFromIntent.add(packageName);
		
		//Retrieve the displayed offers json
		String displayedoffersJson = getIntent().getExtras().getString("displayedoffers");
		
		//Retrieve the oid json
		String oid = getIntent().getExtras().getString("oid");
		
		PflexAnalyticsUtils analyticsUtils = new PflexAnalyticsUtils();
		
		//Create the url
		String clicksdkStatsUrl = createSendClickSdkEventUrl(getApplicationContext(), packageName, displayedoffersJson, oid, analyticsUtils);
		
		//Create the headers for the request
		Map<String, String> headers = analyticsUtils.getHeaders(getApplicationContext());
		
		//Call the send GET request
		if (clicksdkStatsUrl != null && headers != null) {
			analyticsUtils.fireCpiStatsUrl(clicksdkStatsUrl, headers);
		}

	}
	
	/**
	 * Builds envUrl + "/event/clksdk/" followed by three URL-encoded JSON segments: the placement
	 * object, the displayed offers array and {"oids":[oid]}. displayedoffersJson must be JSON
	 * array text; otherwise the JSONException is logged and null is returned.
	 */
	private String createSendClickSdkEventUrl(Context context, String packageName, String displayedoffersJson, String oid, PflexAnalyticsUtils analyticsUtils) {
		
		try {	
			// Get environment base url
			String envUrl = analyticsUtils.getEnvUrl(PflexCPIManager.PflxEnvironment.ProductionEnvironment);
			
			// Get AdManager instance
			AdManager adMgr = AdManager.getAdManagerInstance(getApplication());
			
			// Get app info
			AppInfo appInfo = adMgr.getAppInfo();
			
			//Create the placement json
			JSONObject placementJson = new JSONObject();
			
			// add etype to placement json
			placementJson.put("etype", "clksdk");
			placementJson.put("srctype", "notification");
			placementJson.put("appid", packageName);
			placementJson.put("eparent","install");
			placementJson.put("ssid", appInfo.getSubSourceId());
			placementJson.put("pid", appInfo.getPid());

			//Create the displayed offers json
			JSONArray diplayedJsonArray = new JSONArray(displayedoffersJson);
			
			//Create the selectedoids json
			JSONArray selectedJsonArray  = new JSONArray();
			selectedJsonArray.put(oid);
			JSONObject selectedJson = new JSONObject();
			selectedJson.put("oids", selectedJsonArray);
			
			// For oid "17" the last segment is the encoding of {"oids":["17"]}.
			return envUrl + "/event/clksdk/" + analyticsUtils.urlEncode(placementJson.toString()) + "/" +
		            analyticsUtils.urlEncode(diplayedJsonArray.toString()) + "/" + analyticsUtils.urlEncode(selectedJson.toString());
			
		}
		catch (JSONException ex) {
			Log.e("Belmetix SDK", "Not able to create json url for clksdk "+ex.getMessage());
			return null;
		}
		
	}	

	/**
	 * A null or empty appurl only logs, and nothing is opened.
	 */
	protected void launchAppMarketPage() {
		String appurl = getIntent().getExtras().getString("appurl");
		if (appurl == null || "".equals(appurl))
			Log.i("Belmetix SDK", "Not able to launch market page for app as appurl is empty");
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appurl));
			startActivity(intent);
		}	
	}
	
	/**
	 * Listens for installs of the intent's package. The receiver keeps packageName, oid and
	 * displayedoffers from this intent, so the later inspub event reports the same offers as the
	 * click.
	 */
	protected void registerReceiver() {
		String action = "android.intent.action.PACKAGE_ADDED";
		//Get the packagename from the current intent
		String packageName = getIntent().getExtras().getString("packageName");
		
		//Keep track of tracked apps
		trackedAppsFromIntent.add(packageName);
		
		//Retrieve the displayed offers json
		String displayedoffersJson = getIntent().getExtras().getString("displayedoffers");
		
		//Retrieve the oid json
		String oid = getIntent().getExtras().getString("oid");
		
		//Register broadcast receiver	
		IntentFilter intentFilter = new IntentFilter(action);  
		// Package broadcasts carry a package: URI as data. An IntentFilter with no data scheme
		// only matches intents without data, so without this line the receiver would never fire.
		intentFilter.addDataScheme("package");  
			
		//Create the broadcast receiver
		BroadcastReceiver br = new PflexBroadcastReceiver(packageName, oid, displayedoffersJson);  
		// The receiver is registered on this activity's context.
		registerReceiver(br, intentFilter);
	}
	
	/**
	 * Parses intent data as a string.
	 * @param intent the intent to get data from
	 * @return a string representation of the intent's data
	 */
	protected String getPackageName(final Intent intent) {
		// For data "package:com.example.app" this returns "com.example.app", and it returns null
		// when the intent has no data. This overload takes an Intent and leaves
		// Context.getPackageName() unchanged.
		final Uri uri = intent.getData();
		return uri != null ? uri.getSchemeSpecificPart() : null;
	}
	
	/**
	 * 
	 * This broadcast receiver listens for the package added messages 
	 * and then checks to see if the package added is what they're looking for, 
	 * by comparing it to its package name which is written into the object 
	 * when we registerReceiver in NotificationProcessorActivity. It is sent out in the Uri. 
	 * This is parsed and compared. If it is the application they are looking for, 
	 * then it fires an event to the CPI stats server. 
	 */
	class PflexBroadcastReceiver extends BroadcastReceiver
	{
		private String packageName;
		private String oid;
		private String displayedOffersJson;
		
	
		public PflexBroadcastReceiver(String packageName, String oid, String displayedOffersJson)
		{			
			this.packageName = packageName;
			this.oid = oid;
			this.displayedOffersJson = displayedOffersJson;
		}

		/**
		 * Sends the inspub event only for the package name captured at registration; installs of
		 * other packages are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			//get the full package name which is the application id
			String packageName = getPackageName(intent);
			
			// check that we are only tracking a message for the registered package name
			if (this.packageName.equals(packageName)){
				
				Log.i("Belmetix SDK", "Received the message with package name: " + packageName);
	
				PflexAnalyticsUtils analyticsUtils = new PflexAnalyticsUtils();

				//Create the Url for inspub
				String insPubUrl = createInsPubEventUrl(context, packageName, analyticsUtils);
				
				// Create the headers for the request
				Map<String, String> headers = analyticsUtils.getHeaders(context);				
				
				//Call the send GET request
				if (insPubUrl != null && headers != null) {
					analyticsUtils.fireCpiStatsUrl(insPubUrl, headers);
				}		

			}

		}
		
		/**
		 * Uses the same URL layout as createSendClickSdkEventUrl, with etype "inspub" and the
		 * offers and oid this receiver was built with. A JSONException is logged and yields null,
		 * which skips the request.
		 */
		private String createInsPubEventUrl(Context context, String packageName, PflexAnalyticsUtils analyticsUtils) {
			
			try {	
				// Get environment base url
				String envUrl = analyticsUtils.getEnvUrl(PflexCPIManager.PflxEnvironment.ProductionEnvironment);
				
				// Get AdManager instance
				AdManager adMgr = AdManager.getAdManagerInstance(getApplication());
				
				// Get app info
				AppInfo appInfo = adMgr.getAppInfo();
				
				//Create the placement json
				JSONObject placementJson = new JSONObject();
				
				// add etype to placement json
				placementJson.put("etype", "inspub");
				placementJson.put("srctype", "notification");
				placementJson.put("appid", packageName);
				placementJson.put("eparent","install");
				placementJson.put("ssid", appInfo.getSubSourceId());
				placementJson.put("pid", appInfo.getPid());

				//Create the displayed offers json
				JSONArray diplayedJsonArray = new JSONArray(this.displayedOffersJson);
				
				//Create the selectedoids json
				JSONArray selectedJsonArray  = new JSONArray();
				selectedJsonArray.put(this.oid);
				JSONObject selectedJson = new JSONObject();
				selectedJson.put("oids", selectedJsonArray);
				
				return envUrl + "/event/inspub/" + analyticsUtils.urlEncode(placementJson.toString()) + "/" +
			            analyticsUtils.urlEncode(diplayedJsonArray.toString()) + "/" + analyticsUtils.urlEncode(selectedJson.toString());
				
			}
			catch (JSONException ex) {
				Log.e("Belmetix SDK", "Not able to create json url for inspub "+ex.getMessage());
				return null;
			}
			
		}
		
		
	}//end of PflexBroadcastReceiver
	


}//end of NotificationProcessorActivity
