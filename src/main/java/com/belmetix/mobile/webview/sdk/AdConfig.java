/*
 * Holds ad display and registration settings in memory and moves them to and from Android
 * SharedPreferences. Fields start at the public Default constants. setFromSharedPreferences
 * overwrites them from stored keys and falls back to those defaults. saveToSharedPreferences
 * writes the values back under the same keys and commits. Styles, a list of string maps, are
 * stored as one JSON array string built by getStylesJson and read back by populateStyles, and
 * setDefaultLocale is the only setter that checks its input.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements IAdConfig {

	// Default values for various settings.
	public static final int DefaultRegistrationInterval = 0;
	/**
	 * Unlike the other defaults this one is not final, so assigning it changes the fallback used
	 * by new instances and by setFromSharedPreferences.
	 */
	public static IAdManager.RegistrationMode DefaultRegistrationMode = IAdManager.RegistrationMode.RegistrationAdHoc;
	public static final boolean DefaultRegistrationRequired = false;
	public static final boolean DefaultShowAdAfterRegistration = true;
	public static final boolean DefaultAllowReadDeviceData = true;
	public static final String DefautlDefaultLocale = "en_US";
	public static final boolean DefaultWithRegistration = false;
	public static final boolean DefaultWithSingleOffer = true;
	public static final boolean DefaultShowOnFirstLaunch = true;
	public static final boolean DefaultShowNotificationforCpi = false;
	public static final boolean DefaultUseUDIDTracking = true;
	
	// Private member variables keep tracking of various settings
	private int launchInterval = DefaultRegistrationInterval;
	private boolean withRegistration = DefaultWithRegistration;
	private boolean withSingleOffer = DefaultWithSingleOffer;
	private boolean showOnFirstLaunch = DefaultShowOnFirstLaunch;
	private boolean allowReadDeviceData = DefaultAllowReadDeviceData;
	private String  defaultLocale = DefautlDefaultLocale;
	private boolean registrationRequired = DefaultRegistrationRequired;
	private boolean showAdAfterRegistration = DefaultShowAdAfterRegistration; 
	private IAdManager.RegistrationMode registrationMode = DefaultRegistrationMode;
	private boolean showNotificationforCpi = DefaultShowNotificationforCpi;
	private boolean useUDIDTracking = DefaultUseUDIDTracking;
	
	private String appName = null;
	private String themeName = null;
	
	/**
	 * Starts empty and non-null; getStylesJson treats a null list set through setStyles the same
	 * as an empty one.
	 */
	private List<Map<String,String>> styles = new ArrayList<Map<String,String>>();
	
	/**
	 * Returns a new instance holding every default, typed as the interface.
	 */
	public static IAdConfig createInstance () {
		return new AdConfig();
	}
	
	@Override
	public int getLaunchInterval() {
		return launchInterval;
	}
	
	@Override
	public void setLaunchInterval(int launchInterval) {
		this.launchInterval = launchInterval;
	}
	
	@Override
	public boolean isWithRegistration() {
		return withRegistration;
	}
	
	@Override
	public void setWithRegistration(boolean withRegistration) {
		this.withRegistration = withRegistration;
	}
	
	@Override
	public boolean isShowOnFirstLaunch() {
		return showOnFirstLaunch;
	}
	
	@Override
	public void setShowOnFirstLaunch(boolean showOnFirstLaunch) {
		this.showOnFirstLaunch = showOnFirstLaunch;
	}
	
	@Override
	public boolean isAllowReadDeviceData() {
		return allowReadDeviceData;
	}

	@Override
	public void setAllowReadDeviceData(boolean allowReadDeviceData) {
		this.allowReadDeviceData = allowReadDeviceData;
	}
	
	@Override
	public String getDefaultLocale() {
		return defaultLocale;
	}
	
	@Override
	public void setDefaultLocale(String defaultLocale) {
		// The value must be language, language_country or language_country_variant; e.g. en_US
		// passes, while en fails because its country is empty and the empty string is not an ISO
		// country code.
		if (defaultLocale == null) {
			throw new IllegalArgumentException ("Not able to set default locale as input locale is null");
		}
		Locale locale = parseLocale(defaultLocale);
		if (!isValid(locale)) {
			throw new IllegalArgumentException ("Not able to set default locale as input locale is not valid : "+ defaultLocale);
		}
		
		// The string is stored as given, not in the Locale's normalized form, so EN_us passes
		// validation and is kept as EN_us.
		this.defaultLocale = defaultLocale;
	}
	
	private Locale parseLocale(String locale) {
		final String[] parts = locale.split("_");

		switch (parts.length) {
		case 1:
			return new Locale(parts[0]);

		case 2:
			return new Locale(parts[0], parts[1]);

		case 3:
			return new Locale(parts[0], parts[1], parts[2]);

		// Four or more underscore-separated parts are rejected here, before isValid runs.
		default:
			throw new IllegalArgumentException("Invalid locale: " + locale);
		}
	}

	private boolean isValid(Locale locale) {
		try {
			if (locale == null) {
				return false;
			} else {
				// Locale returns empty strings rather than null for missing codes, so the result
				// depends on both codes appearing in the ISO lists; the variant is not checked.
				if (locale.getCountry() != null && locale.getLanguage() != null) {
					return Arrays.asList(Locale.getISOCountries()).contains(
							locale.getCountry())
							&& Arrays.asList(Locale.getISOLanguages()).contains(
									locale.getLanguage());
				} else {
					return false;
				}

			}
		} catch (MissingResourceException e) {
			return false;
		}
	}
	
	@Override
	public String getThemeName() {
		return themeName;
	}
	
	@Override
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	@Override
	public String getAppName() {
		return appName;
	}
	
	@Override
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public List<Map<String, String>> getStyles() {
		return styles;
	}
	
	/**
	 * Stores the given list itself, so later addStyle and populateStyles calls write into the
	 * caller's list.
	 */
	public void setStyles(List<Map<String, String>> styles) {
		this.styles = styles;
	}
	
	@Override
	public boolean isRegistrationRequired() {
		return registrationRequired;
	}
	
	@Override
	public void setRegistrationRequired(boolean registrationRequired) {
		this.registrationRequired = registrationRequired;
	}
	
	@Override
	public boolean isShowAdAfterRegistration() {
		return showAdAfterRegistration;
	}
	
	@Override
	public void setShowAdAfterRegistration(boolean showAdAfterRegistration) {
		this.showAdAfterRegistration = showAdAfterRegistration;
	}
	
	@Override
	public IAdManager.RegistrationMode getRegistrationMode() {
		return registrationMode;
	}
	
	@Override
	public void setRegistrationMode(IAdManager.RegistrationMode registrationMode) {
		this.registrationMode = registrationMode;
	}
	
	@Override
	public boolean isWithSingleOffer() {
		return withSingleOffer;
	}

	@Override
	public void setWithSingleOffer(boolean withSingleOffer) {
		this.withSingleOffer = withSingleOffer;
	}
	
	@Override
	public boolean isShowNotificationforCpi() {
		return showNotificationforCpi;
	}
	
	@Override
	public void setShowNotificationforCpi(boolean showNotificationforCpi) {
		this.showNotificationforCpi = showNotificationforCpi;
	}
	
	@Override
	public boolean getUseUDIDTracking() {
		return useUDIDTracking;
	}
	
	@Override
	public void setUseUDIDTracking(boolean useUDIDTracking) {
		this.useUDIDTracking = useUDIDTracking;
	}
	
	@Override
	public boolean addStyle(Map<String,String> style) {
		return styles.add(style);
	}
	
	@Override
	public void setFromSharedPreferences (SharedPreferences prefs, SharedPreferences.Editor editor) {
		// Each key falls back to its Default constant when absent, so an empty preferences file
		// gives the same values as a new instance.
		allowReadDeviceData = prefs.getBoolean("AllowReadDeviceData", DefaultAllowReadDeviceData);
		registrationRequired = prefs.getBoolean("RegistrationRequired", DefaultRegistrationRequired);
		showAdAfterRegistration = prefs.getBoolean("ShowAdAfterRegistration", DefaultShowAdAfterRegistration);
		// The locale is assigned directly, without the checks in setDefaultLocale.
		defaultLocale = prefs.getString("DefaultLocale", DefautlDefaultLocale);
		String registrationModeStr = prefs.getString("RegistrationMode", DefaultRegistrationMode.toString());
		// The mode string, read or defaulted, is written back and committed before it is parsed,
		// so the key exists in storage after the first read.
		if (editor != null) {
			editor.putString("RegistrationMode", String.valueOf(registrationModeStr));
			editor.commit();
		}
		// valueOf throws IllegalArgumentException when the stored text names no RegistrationMode
		// constant.
		registrationMode = IAdManager.RegistrationMode.valueOf(registrationModeStr);
		launchInterval = prefs.getInt("LaunchInterval", DefaultRegistrationInterval);
		withRegistration = prefs.getBoolean("WithRegistration", DefaultWithRegistration);
		withSingleOffer = prefs.getBoolean("WithSingleOffer", DefaultWithSingleOffer);
		showOnFirstLaunch = prefs.getBoolean("ShowOnFirstLaunch", DefaultShowOnFirstLaunch);
		useUDIDTracking = prefs.getBoolean("UseUDIDTracking", DefaultUseUDIDTracking);
		themeName = prefs.getString("ThemeName", null);
		appName = prefs.getString("AppName", null);
		String stylesStr = prefs.getString("Styles", null);
		if (stylesStr != null) {
			// Stored styles are appended to whatever the list already holds.
			populateStyles (stylesStr);
		}
		showNotificationforCpi = prefs.getBoolean("ShowNotificationforCpi", DefaultShowNotificationforCpi);
	}
	
	@Override
	public void saveToSharedPreferences(SharedPreferences.Editor editor) {
		if (editor != null) {
			
			editor.putBoolean("AllowReadDeviceData", allowReadDeviceData);
			editor.putBoolean("RegistrationRequired", registrationRequired);
			editor.putBoolean("ShowAdAfterRegistration", showAdAfterRegistration);
			editor.putString("DefaultLocale", defaultLocale);
			editor.putString("RegistrationMode", String.valueOf(registrationMode));
			editor.putInt("LaunchInterval", launchInterval);
			editor.putBoolean("WithRegistration", withRegistration);
			editor.putBoolean("WithSingleOffer", withSingleOffer);
			editor.putBoolean("ShowOnFirstLaunch", showOnFirstLaunch);
			editor.putBoolean("UseUDIDTracking", useUDIDTracking);
			// A null themeName or appName is skipped rather than cleared, so a value stored
			// earlier stays in preferences.
			if (themeName != null) {
				editor.putString("ThemeName", themeName);
			}
			if (appName != null) {
				editor.putString("AppName", appName);
			}
			
			// An empty style list also writes nothing, because getStylesJson returns null for it.
			JSONArray stylesJson = getStylesJson();
			if (stylesJson != null) {
				editor.putString("Styles", stylesJson.toString());
			}
			
			editor.putBoolean("ShowNotificationforCpi", showNotificationforCpi);
			
			editor.commit();
		}
		
	}

	@Override
	public JSONArray getStylesJson() {
		// Returns null for a null or empty list and when building fails; e.g. one style
		// {color=red} yields [{"color":"red"}].
		JSONArray jsonArray = null;
		if (styles != null && !styles.isEmpty()) { 
			try {
				jsonArray = new JSONArray();
				for (Map<String, String> style : styles) {
					JSONObject jsonObj = new JSONObject();
					for (String key : style.keySet() ) {
						jsonObj.put(key, style.get(key));
					}
					jsonArray.put(jsonObj);
				}
			} catch (JSONException e) {
				Log.e("Belmetix SDK", "Error while creating json object for styles");
				jsonArray = null;
			}
		}
		return jsonArray;
	}

	private void populateStyles(String stylesStr) {
		try {
			// Each element must be a JSON object whose values are read as strings; a malformed
			// entry stops parsing there, and the styles already added stay in the list.
			JSONArray jsonArray = new JSONArray (stylesStr);
			for (int i=0; i< jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Map<String,String> style = new HashMap<String, String>();
				JSONArray keys = jsonObj.names();
				// names() returns null for an empty object, so the null check lets such an entry
				// become an empty map.
				for (int j=0; keys != null && j < keys.length(); j++ ) {
					String key = keys.getString(j);
					style.put(key,jsonObj.getString(key));
				}
				styles.add(style);
			}
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error while creating json object for styles");
		}
	}
	
}
