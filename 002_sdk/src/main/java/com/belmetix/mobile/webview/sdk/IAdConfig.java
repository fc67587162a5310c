package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Interface to be implemented by an Ad Configuration.
 * 
 *
 */
public interface IAdConfig {
    
    /**
     * Interval in number of the app launches (starts) before Belmetix offers are shown. By default the interval is 0.
     */
    public int getLaunchInterval();
    
    /**
     * Sets the interval in number of the app launches (starts) before Belmetix offers are shown. By default the interval is 0.
     * 
     * @param launchInterval
     */
    public void setLaunchInterval(int launchInterval);
    
    /**
     * Returns true if registration is to be performed. 
     */
    public boolean isWithRegistration();
    
    /**
     * Sets to true if registration is to be performed. By default it is true.
     * 
     * @param withRegistration
     */
    public void setWithRegistration(boolean withRegistration);
    
    /**
     * Returns true if on first launch Ads should be shown
     */
    public boolean isShowOnFirstLaunch();
    
    /**
     * Sets to true if on first launch Ads should be shown
     * @param showOnFirstLaunch
     */
    public void setShowOnFirstLaunch(boolean showOnFirstLaunch);
    
    /**
     * Returns true if allowed to read device data
     */
    public boolean isAllowReadDeviceData();
    
    /**
     * Set to false if not allowed to read any device related information
     */
    public void setAllowReadDeviceData(boolean allowReadDeviceData);
    
    /**
     * Gets current default locale string. This string is formed from available country code and language code as <language_code>_<country_code>.
     * e.g. en_US, ja_JP, he_IL.
     * 
     */
    public String getDefaultLocale();
    
    /**
     * Sets default locale string. This string should be formed from available country code and language code as <language_code>_<country_code>.
     * e.g. en_US, ja_JP, he_IL.
     * 
     * This call will throw runtime IllegalArgumentException if the input locale string is not valid.
     * 
     * @param defaultLocale
     */
    public void setDefaultLocale(String defaultLocale);
    
    /**
     * Gets the theme name of the Ad page, list of Offers, Registration Page etc.
     * 
     */
    public String getThemeName();
    
    /**
     * Sets the theme name of the Ad page, List of Offers, Registration Page etc.
     * @param themeName
     */
    public void setThemeName(String themeName);
    
    /**
     * Adds a style set of attribute and value pairs.
     * 
     */
    public boolean addStyle(Map<String, String> styleSet);
    
    /**
     * Returns if Registration is required before showing any offer Ad
     * 
     */
    public boolean isRegistrationRequired();
    
    /**
     * Set to true if Registration is required before showing any offer Ad
     * @param registrationRequired
     */
    public void setRegistrationRequired(boolean registrationRequired);
    
    /**
     * Returns true if on show Ad() should be called after completion of Registration process
     * 
     */
    public boolean isShowAdAfterRegistration();
    
    /**
     * Set true if on show Ad() should be called after completion of Registration process
     * @param showAdAfterRegistration
     */
    public void setShowAdAferRegistration(boolean showAdAfterRegistration);
    
    /**
     * Returns the mode which determines when the Registration screen is shown to user from SDK
     */
    public IAdManager.RegistrationMode getRegistrationMode();
    
    /**
     * Sets the mode which determines when the Registration screen is shown to user from SDK.
     * 
     * @param registrationMode 
     */
    public void setRegistrationMode(IAdManager.RegistrationMode registrationMode);
    
    /**
     * Persists the Ad Configuration in SharedPreferences.
     * 
     * @param refEditor Editor instance to SharedPreferences
     * 
     */
    public void saveToSharedPreferences(SharedPreferences.Editor refEditor);
    
    /**
     * Sets the properties from the given SharedPreferences.
     * 
     * @param source SharedPreferences containing properties to be set
     * @param refEditor Editor the registration mode is written back to, may be null
     */
    public void setFromSharedPreferences(SharedPreferences source, SharedPreferences.Editor refEditor);

}
