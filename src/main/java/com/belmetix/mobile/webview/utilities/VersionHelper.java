package com.belmetix.mobile.webview.utilities;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Helper class to read versions of the application, the Android OS, the device and the SDK.
 * The application version code, version name and label are retrieved using the Android SDK.
 * 
 * @see Application
 */
public class VersionHelper {
	
	private static VersionHelper instance = null;

	private Properties stringCache;
	
	/**
	 * The context is not stored, so the singleton keeps no reference that would outlive an
	 * Activity.
	 */
	private VersionHelper(Context context) {
	}
	
	/**
	 * Not synchronized; concurrent first calls may each build an instance, and the last assignment
	 * wins.
	 */
	public static VersionHelper createInstance(Context context) {
		if (instance == null)
			instance = new VersionHelper(context);
		return instance;
	}
	
	/**
	 * Returns null for null input and the raw, unencoded string if UTF-8 is unavailable, so
	 * callers may receive either form.
	 */
	private String urlEncode(String toEncode) {
		if (toEncode != null) {
			try {
				return URLEncoder.encode(toEncode, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.d("Belmetix SDK", "UTF-8 encoding not supported on device");
			}			
		}
		return toEncode;
		
	}

	/**
	 * Returns null when the key is absent or the properties could not be loaded; in the latter
	 * case the load is retried on every call, because stringCache stays null.
	 */
	private String getFromStringCache(Context context, String key) {
		// the stringCache is loaded lazily on first use
		if(stringCache == null) {
			stringCache = PackageHelper.getInstance(context).loadBelmetixSdkVersion(context);
		}
		String value = null;
		if(stringCache != null) {
			value = stringCache.getProperty(key);
		}
		return value;
	}
	
	/**
	 * Return the instance of VersionHelper class
	 * 
	 * @see Context
	 * 
	 * @return instance
	 */
	public static VersionHelper getInstance(Context context) {
		if (instance == null)
			instance = createInstance(context);
		
		// Unreachable in practice, since createInstance always returns a non-null instance.
		if (instance == null)
			throw new IllegalStateException();
		
		return instance;
	}
	
	/**
	 * Get the SDK version code of the current Android OS
	 * 
	 * @return the Android OS SDK version code
	 */
	public String getAndroidOsSdkVersionCode() {
		int sdkVer = -1;
		try {
			Field sdkIntField = android.os.Build.VERSION.class.getField("SDK_INT");

			// The field is static, so the object argument to getInt is ignored; the reflective
			// lookup keeps this working on releases that lack SDK_INT, falling back to the older
			// string field SDK.
			sdkVer = sdkIntField.getInt(android.os.Build.VERSION.class);
		} catch (NoSuchFieldException e) {
			// This is expected behavior for devices with SDK < 4
			Log.i("Belmetix SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ", e);
		} catch (IllegalAccessException iae) {
			Log.e("Belmetix SDK", "Current version of android doesn't support android.os.Build.VERSION.SDK_INT ", iae);
		}
		// -1 doubles as the "not read" marker, which is safe because SDK_INT is never negative.
		if (sdkVer != -1)
			return Integer.toString(sdkVer);
		else 
			return android.os.Build.VERSION.SDK;
	}
	
	/**
	 * Get the current version of Android OS
	 * 
	 * @return the Android OS version
	 */
	public String getAndroidOsVersion() {
		return urlEncode(android.os.Build.VERSION.RELEASE);
	}
	
	/**
	 * The application name is get from <application> of AndroidManifest
	 * 
	 * @param context
	 * @return the application name
	 * @throws IllegalArgumentException if context is null
	 */
	public String getAppName(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		CharSequence name = null;
		try {
			name = context.getPackageManager().
					getApplicationLabel(context.getPackageManager().
							getApplicationInfo(context.getPackageName(), 0));
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Not able to found application name", e);
		}
		return name == null ? null : name.toString();
	}

	/**
	 * The Application URI is structured as app://@code{getAppName}/@code{getAppVersionCode}/@code{getAppVersionName}
	 * 
	 * @param context
	 * @return the application uri
	 * @throws IllegalArgumentException if context is null
	 */
	public String getAppUri(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		
		String appName = getAppName(context);		
		// A null label is passed through unencoded, so String.format renders it as the text
		// "null"; the version name is already encoded by getAppVersionName, while the version code
		// is a number that needs no encoding.
		return String.format("app://%s/%s/%s", appName == null ? null : urlEncode(appName),getAppVersionCode(context),getAppVersionName(context));
	}

	/**
	 * Get the PackageManager for app, and get the PackageInfo to get 
	 * the versionCode.
	 * 
	 * @param context
	 * 
	 * @return An integer value to representing the version of the application code, 
	 * <code>-1</code> is returned if it is not possible retrieve the version code.
	 * 
	 * @throws IllegalArgumentException if context is null
	 * 
	 * @see PackageManager
	 * @see PackageInfo
	 */
	public int getAppVersionCode(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		
		// Stays -1 when the package cannot be found.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Application Version Code not found", e);
		}
		return versionCode;
	}
	
	/**
	 * Get the PackageManager for app, and get the PackageInfo to get 
	 * the versionName.
	 * 
	 * @param context
	 * 
	 * @return an String value to representing the version name of the application, 
	 * <code>null</code> is returned if it is not possible retrieve the version name.
	 * 
	 * @throws IllegalArgumentException if context is null
	 * 
	 * @see PackageManager
	 * @see PackageInfo
	 */	
	public String getAppVersionName(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e("Belmetix SDK", "Application Version Name not found", e);
		}
		return urlEncode(versionName);
	}
	
	/**
	 * Get the device carrier
	 * @return the carrier name, or empty string if unknown
	 */
	public String getDeviceCarrier(){
		if(android.os.Build.BRAND != null) {
			return urlEncode(android.os.Build.BRAND);
		}
		return "";
	}
	
	/**
	 * Get the device model name
	 * @return the device model name, or empty string if unknown
	 */
	public String getDeviceModel() {
		if(android.os.Build.MODEL != null) {
			return urlEncode(android.os.Build.MODEL);
		}
		return "";
	}
	
	/**
	 * Get the device locale
	 * @param context
	 * @return the device locale 
	 */
	public String getLocale(Context context) {
		if(context == null) {
			throw new IllegalArgumentException("context is null");
		}
		// Produces the Locale.toString form, such as "en_US", and is not URL-encoded, unlike the
		// other user agent parts.
		return context.getResources().getConfiguration().locale.toString();
	}

	/**
	 * Get the PFLX SDK version code.
	 * 
	 * @param context
	 * @return the sdk version code, or empty string if unknown
	 */
	public String getPflxSdkVersionCode(Context context) {
		if(context == null)
			throw new IllegalArgumentException();

		String versionCode = getFromStringCache(context, "PFLEX_SDK_VERSION_CODE");
		// Unlike getPflxSdkVersionName, a missing value is mapped to an empty string.
		if (versionCode == null) {
			return "";
		}
		return versionCode;
	}
	
	/**
	 * Get the PFLX SDK version name.
	 * 
	 * @param context
	 * @return the sdk version name
	 */
	public String getPflxSdkVersionName(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		
		// May return null when the key is missing, which getPflxAdSdkVersion formats as "null".
		return getFromStringCache(context, "PFLEX_SDK_VERSION_NAME");
	}
	
	/**
	 * Get the PFLX SDK Ad Version. The full version 
	 * string is constructed from the Android OS Version and the PFLX SDK
	 * Version.
	 * 
	 * @param context Context for which to pull the info
	 * 
	 * @return Full PFLX SDK Ad Version string
	 * 
	 * @throws IllegalArgumentException if context is null
	 * 
	 * @see VersionHelper#getAndroidOsVersion()
	 * @see VersionHelper#getPflxSdkVersionName(Context)
	 */
	public String getPflxAdSdkVersion(Context context) {
		if(context == null)
			throw new IllegalArgumentException();
		
		// For example, OS release 2.2 and SDK name 1.5 give "Android 2.2 Sdk 1.5".
		return String.format("Android %s Sdk %s", getAndroidOsVersion(), getPflxSdkVersionName(context));
	}
	
	/**
	 * Get the PFLX AD version.
	 * 
	 * @param context
	 * @return the ad version
	 */
	public String getPflxAdVersion(Context context) {
		if(context == null)
			throw new IllegalArgumentException();

		String adVersion = getFromStringCache(context, "PFLEX_AD_VERSION");
		if (adVersion == null) {
			return "";
		}
		return adVersion;
	}
	
	public String getPostalCode(Context context) {
		// Requires a non-null context whose application context is an Application; otherwise the
		// cast or the call fails before any registration lookup.
		AdManager adManager = AdManager.getAdManagerInstance((Application) context.getApplicationContext());
		String postalCode = null;
		String country = null;
		// Country is read only when a postal code exists, since without a postal code the method
		// returns null anyway.
		if(adManager.hasValidRegistrationData()) {
			postalCode = adManager.getRegistrationData(adManager.getAppInfo().getPostalCodeFieldName());
			if(postalCode != null) {
				String countryFieldName = adManager.getAppInfo().getCountryFieldName();
				if(countryFieldName != null)
					country = adManager.getRegistrationData(countryFieldName);
			}
		}
		
		if(postalCode != null) {
			// A missing or unset country field defaults to "US", e.g. postal code 10001 with no
			// country gives "zip=10001;country=US".
			return String.format("zip=%s;country=%s", postalCode, (country == null)?"US":country);
		}
		
		return null;
	}
	
	public String getUserAgent(Context context) {
		return String.format("os=Android %s; device=%s; carrier=%s; language=%s",
				getAndroidOsVersion(), getDeviceModel(), getDeviceCarrier(), getLocale(context));
	}

	/**
	 * Resets the stringCache, the next call to getFromStringCache after resetCache is called will reload the cache.
	 */
	public void resetCache(){
		// Not synchronized with getFromStringCache; the next lookup reloads the properties.
		stringCache = null;
	}
	
}
