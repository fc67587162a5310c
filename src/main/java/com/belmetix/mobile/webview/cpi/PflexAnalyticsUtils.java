/*
 * Reports app installs that arrive with a referrer string to a stats server, using asynchronous
 * HTTP requests. trackInstallWithEnv first sends the raw referrer to the referrer event path. It
 * then URL-decodes the referrer, splits it into query parameters and parses utm_source as JSON.
 * When that JSON's ref field matches a fixed name, getStatsUrlWithEnv builds an install event URL
 * and fireCpiStatsUrl sends it. Each request uses the base URL that getEnvUrl reads from
 * PflexCPIManager and the headers from getHeaders; the class keeps no state of its own between
 * calls.
 */
package com.belmetix.mobile.webview.cpi;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.belmetix.mobile.webview.utilities.HttpAsyncTask;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PflexAnalyticsUtils {

	private static final String UTM_SOURCE = "utm_source";
	private static final String UTF_8_ENCODING = "UTF-8";
	private static final String TAG = "Belmetix SDK";
	
	/*
	 * Function which on receiving referrer json string fire the installation tracking event.
	 */
	public void trackInstall (String referrer, Context context)
			throws JSONException {
		trackInstallWithEnv(referrer, context,
				PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}

	/*
	 * Logs the raw referrer and, when its utm_source JSON has ref "belmetix",
	 * fires the install stats url.
	 */
	public void trackInstallWithEnv (String referrer, Context context,
			PflexCPIManager.PflxEnvironment env) throws JSONException {
		// The raw referrer is reported before any parsing, so it is sent even when the JSON below
		// is malformed and a JSONException ends the call.
		logReferrerString(referrer,context, env);
		// Decoding the whole string first turns an encoded utm_source value into plain JSON text;
		// e.g. utm_source=%7B%22ref%22%3A%22x%22%7D&utm_medium=y splits into utm_source ->
		// {"ref":"x"} and utm_medium -> y.
		Map<String, String> refStrMap = parseURLParameters(urlDecode(referrer));
		String utmSourceStr = refStrMap.get(UTM_SOURCE);
		// A parameter written without '=' maps to null, so it also lands here.
		if(utmSourceStr == null || "".equals(utmSourceStr))
		{
			Log.i(TAG,"utm_source string is empty");
		} else {
			JSONObject jsonObject = new JSONObject(utmSourceStr);
					
			// get throws JSONException when ref is absent, and that exception reaches the caller;
			// the name comparison ignores case.
			if ("belmetix".equalsIgnoreCase((String) jsonObject.get("ref"))) {
				String urlToFIre = getStatsUrlWithEnv(jsonObject,
						context, env);
				fireCpiStatsUrl(urlToFIre, getHeaders(context));
			}
		}
	}

	/*
	 * This function will log the referrer string to the stats server.
	 */
	private void logReferrerString(String referrer, Context context,
			PflexCPIManager.PflxEnvironment env) {
		if (referrer == null || "".equals(referrer)) {
			return;
		}
		String cpiStatsUrlString = getEnvUrl(env);
		// The whole referrer is form-encoded into one path segment, so any '/' or '&' in it cannot
		// split the path.
		String urlToFire = cpiStatsUrlString + "/event/referrer/"
				+ urlEncode(referrer);
		fireCpiStatsUrl(urlToFire, getHeaders(context));
	}

	/*
	 * This function will generate the cpi stats url string from the referrer json object
	 */
	public String getStatsUrl(JSONObject referrerObject, Context context)
			throws JSONException {
		return getStatsUrlWithEnv(referrerObject, context,
				PflexCPIManager.PflxEnvironment.ProductionEnvironment);
	}

	/*
	 * This function will generate the cpi stats url string from the referrer json object
	 */
	public String getStatsUrlWithEnv(JSONObject referrerObject,
			Context context, PflexCPIManager.PflxEnvironment env) throws JSONException {
		// getJsonString returns null for absent keys, so absent ssid, pid and oid are skipped below.
		String cpiStatsUrlString = getEnvUrl(env);
		String srcId = getJsonString(referrerObject,"srcid");
		String srcType = getJsonString(referrerObject,"srctype");
		String ssid = getJsonString(referrerObject,"ssid");

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("etype", "ins");
		// With a null srcType, org.json's put removes the mapping, so srctype is simply absent
		// from the event.
		jsonObject.put("srctype", srcType);
		jsonObject.put("appid", context.getPackageName());
		jsonObject.put("eparent", "install");

		if (ssid != null) {
			jsonObject.put("ssid", ssid);
		}

		// For the one fixed source type, pid is never sent and both offer arrays below keep their
		// srcid defaults.
		if (!"appymail".equalsIgnoreCase(srcType)) {
			String pId = getJsonString(referrerObject,"pid");
			if (pId != null) {
				jsonObject.put("pid", pId);
			}
		}

		// Displayed offers default to one object holding srcid; an allowed displayedoffers value
		// replaces the whole array and must be a JSONArray for the cast to succeed.
		JSONArray displayOffersJsonArray = new JSONArray();
		JSONObject myOfferJsonObject = new JSONObject();
		myOfferJsonObject.put("oid", srcId);
		displayOffersJsonArray.put(myOfferJsonObject);
		if (!"appymail".equalsIgnoreCase(srcType)
				&& getJsonValue(referrerObject,"displayedoffers") != null) {
			displayOffersJsonArray = (JSONArray) getJsonValue(referrerObject,"displayedoffers");
		}

		JSONArray selectedOffersJsonArray = new JSONArray();
		selectedOffersJsonArray.put(srcId);
		// Selected offers likewise default to [srcid] and become [oid] when the referrer carries
		// oid.
		if (!"appymail".equalsIgnoreCase(srcType)
				&& getJsonString(referrerObject,"oid") != null) {
			selectedOffersJsonArray = new JSONArray();
			selectedOffersJsonArray.put(getJsonString(referrerObject,"oid"));
		}
		JSONObject selectedOffersJson = new JSONObject();
		selectedOffersJson.put("oids", selectedOffersJsonArray);

		// E.g. srctype s, srcid 7 and no displayedoffers or oid give three encoded segments: the
		// event object, [{"oid":"7"}] and {"oids":["7"]}.
		return cpiStatsUrlString + "/event/ins/"
				+ urlEncode(jsonObject.toString()) + "/"
				+ urlEncode(displayOffersJsonArray.toString()) + "/"
				+ urlEncode(selectedOffersJson.toString());
	}

	private Map<String, String> parseURLParameters(final String paramString) {
		final Map<String, String> map = new HashMap<String, String>();
		// Splitting on '=' keeps only the text before any second '=', so a=b=c stores a -> b; a
		// later duplicate key overwrites an earlier one, and an empty input yields the empty key
		// mapped to null.
		final String[] mapArray = paramString.split("&");

		for (String keyValueStr : mapArray) {
			final String[] keyValueStrArray = keyValueStr.split("=");
			if (keyValueStrArray.length > 1) {
				map.put(keyValueStrArray[0], keyValueStrArray[1]);
			} else if (keyValueStrArray.length == 1) {
				map.put(keyValueStrArray[0], null);
			}
		}
		return map;
	}

	public String getEnvUrl(PflexCPIManager.PflxEnvironment env) {
		// A fresh manager on each call means no environment choice persists between calls; env
		// must not be null, because a switch on a null enum throws NullPointerException.
		PflexCPIManager cpiManager = new PflexCPIManager();
		cpiManager.setEnvironment(env);
		return cpiManager.getCPIStatsUrl();
	}

	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		VersionHelper versionHelper = VersionHelper.getInstance(context);
		headers.put("X-Pflex-Referer", versionHelper.getAppUri(context));
		headers.put("X-Pflex-Agent", versionHelper.getUserAgent(context));
		// A WebView is created only to read the platform's default user agent, and it is destroyed
		// right away.
		WebView webView = new WebView(context);
		String uaStr = webView.getSettings().getUserAgentString();
		webView.destroy();
		headers.put("User-Agent", uaStr);
		return headers;
	}

	/*
	 * This function does a asynchronous call to the input url string
	 */
	public void fireCpiStatsUrl(final String urlString,
			final Map<String, String> headers) {
		try {
			// A rejected task is dropped without a retry or a log entry, so that event is lost and
			// the caller sees no exception.
			HttpAsyncTask httpTask = new HttpAsyncTask(null);
			httpTask.execute(urlString, true, headers);
		} catch (RejectedExecutionException e) {
			
		}
	}
	
	public String urlEncode(String urlString) {
		// Null is returned as given, and when UTF-8 is unavailable the input comes back unencoded
		// after the error is logged.
		String encodedString = urlString;
		if (urlString != null) {
			try {
				// Form encoding turns spaces into '+' and '{' into %7B.
				encodedString = URLEncoder.encode(urlString, UTF_8_ENCODING);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "UTF-8 encoding not supported on device");
			}
		}
		return encodedString;
	}

	protected String urlDecode(String urlString) {
		// Like urlEncode, null input and the unsupported-encoding case return the input unchanged.
		String decodedString = urlString;
		if (urlString != null) {
			try {
				decodedString = URLDecoder.decode(urlString, UTF_8_ENCODING);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "UTF-8 encoding not supported on device");
			}
		}
		return decodedString;
	}

	protected Object getJsonValue(JSONObject jsonObj, String key) {
		Object value = null;
		// get throws JSONException for an absent key, so this method logs and returns null in that
		// case.
		try {
			value = jsonObj.get(key);
		} catch (JSONException e) {
			Log.e(TAG, "Not able to found key in json object. Key : " + key);
		}
		return value;
	}

	protected String getJsonString(JSONObject jsonObj, String key) {
		return jsonObj.optString(key, null);
	}
}
