/*
 * Declares the settings contract that AdConfig implements: paired accessors for each setting,
 * style additions, and persistence through SharedPreferences. Callers can obtain one from
 * AdConfig.createInstance without depending on the concrete class.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONArray;

public interface IAdConfig {

	public abstract int getLaunchInterval();

	public abstract void setLaunchInterval(int launchInterval);

	public abstract boolean isWithRegistration();

	public abstract void setWithRegistration(boolean withRegistration);

	public abstract boolean isWithSingleOffer();

	public abstract void setWithSingleOffer(boolean withSingleOffer);

	public abstract boolean isShowOnFirstLaunch();

	public abstract void setShowOnFirstLaunch(boolean showOnFirstLaunch);
	
	public abstract boolean isAllowReadDeviceData();

	public abstract void setAllowReadDeviceData(boolean allowReadDeviceData);

	public abstract String getDefaultLocale();

	/**
	 * AdConfig throws IllegalArgumentException here for a null locale or one whose codes are not
	 * ISO codes.
	 */
	public abstract void setDefaultLocale(String defaultLocale);

	public abstract String getThemeName();

	public abstract void setThemeName(String themeName);

	public abstract String getAppName();

	public abstract void setAppName(String appName);

	public abstract boolean addStyle(Map<String, String> style);

	public abstract boolean isRegistrationRequired();

	public abstract void setRegistrationRequired(boolean registrationRequired);

	public abstract boolean isShowAdAfterRegistration();

	public abstract void setShowAdAfterRegistration(
			boolean showAdAfterRegistration);

	public abstract IAdManager.RegistrationMode getRegistrationMode();

	public abstract void setRegistrationMode(IAdManager.RegistrationMode registrationMode);

	public abstract boolean isShowNotificationforCpi();

	public abstract void setShowNotificationforCpi(
			boolean showNotificationforCpi);
	
	public abstract boolean getUseUDIDTracking();

	public abstract void setUseUDIDTracking(boolean useUDIDTracking);
	
	/**
	 * AdConfig writes nothing when the editor is null.
	 */
	public abstract void saveToSharedPreferences(SharedPreferences.Editor editor);

	/**
	 * AdConfig accepts a null editor here and uses a non-null one to write back the registration
	 * mode while reading.
	 */
	public abstract void setFromSharedPreferences(SharedPreferences prefs,
			SharedPreferences.Editor editor);

	/**
	 * AdConfig returns null rather than an empty array when there are no styles.
	 */
	public abstract JSONArray getStylesJson();

}
