package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Offer settings handed to the ad manager, with a round trip through SharedPreferences so they
 * last across launches.
 */
public interface IAdConfig {

    /* The webview can be launched after certain number of launches. 
     * Following method is used to get the number to signify, 
     * after how many launches of an application
     * 
     * @return number of launches after which webview can be launched for getting offer.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getLaunchInterval()
     */
    int getLaunchInterval();

    /* This is used to set after how many launches of an application, the webview should be launched
     * for getting offers.
     * 
     * @param launchInterval
     *            launch interval to be set.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setLaunchInterval(int)
     */
    void setLaunchInterval(int launchInterval);

    /* This is used to check whether client wants to register or not.
     * 
     * @return true if client wants to register otherwise false.
     * 
     * - com.belmetix.mobile.webview.sdk.IAdConfig#isWithRegistration()
     */
    boolean isWithRegistration();

    /* This is used to set whether client wants to register or not for getting offers.
     * 
     * @param withReg
     *           flag signifying whether user wants to register or not.
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithRegistration(boolean)
     */
    void setWithRegistration(boolean withRegistration);

    /* This is used to check whether to fetch the single part of the offer. 
     * 
     * @return true if ad is for single part of the offer otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isWithSingleOffer()
     */
    boolean isWithSingleOffer();

    /* This is used to set whether client wants to single part of the offer or not.
     * 
     * @param singleOfer
     *           flag signifying whether user wants to single part of the offer or not.
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithSingleOffer(boolean)
     */
    void setWithSingleOffer(boolean singleOfer);
    
    /* This is used to check whether offer to be showed on first launch of application or not.
     * 
     * @return true if showing offer on first launch otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowOnFirstLaunch()
     */
    boolean isShowOnFirstLaunch();

    /* This is used to set whether to show offers on first launch or not.
     * 
     * @param showOnFirstLaunch
     *            Flag Signifying offer needs to be shown on first launch or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowOnFirstLaunch(boolean)
     */
    void setShowOnFirstLaunch(boolean showOnFirstLaunch);

    /* Gives the value which denotes whether sdk can read data from user device.
     * 
     * @return Flag denoting permission to read device data.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isAllowReadDeviceData()
     */
    boolean isAllowReadDeviceData();

    /* Set the permission flag which denotes whether sdk can read data from user device.
     * 
     * @param allowReadDeviceData
     *            Flag signifying permission to read data from device.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setAllowReadDeviceData(boolean)
     */
    void setAllowReadDeviceData(boolean allowReadDeviceData);

    /* Gives the default locale .
     * 
     * @return Default locale .
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getDefaultLocale()
     */
    String getDefaultLocale();

    /* Set the default locale.
     * 
     * @param default Locale .
     *            
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setDefaultLocale(java.lang.String)
     */
    void setDefaultLocale(String defaultLocale);

    /* Get the name of theme applied to webview.
     * 
     * @return name of theme applied to webview.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getThemeName()
     */
    String getThemeName();

    /* Set the theme name for webview .
     * 
     * @param theme name to be set.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setThemeName(java.lang.String)
     */
    void setThemeName(String themeName);

    /* Adds a style to be applied on webview. The style is represented in the form 
     * of a Map whose entries contain the style related information.
     * 
     * @return true if style added otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#addStyle(Map)
     */
    boolean addStyle(Map<String, String> style);

    /* Checks whether registration is required or not.
     * 
     * @return true if registration is required otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isRegistrationRequired()
     */
    boolean isRegistrationRequired();

    /* Set whether registration required or not.
     * 
     * @param flag denoting whether registration is required or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationRequired(boolean)
     */
    void setRegistrationRequired(boolean registrationRequired);

    /* Checks whether offer to be shown after registration or not.
     * 
     * @return true if ad will be shown after registration otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowAdAfterRegistration()
     */
    boolean isShowAdAfterRegistration();

    /* Set the flag showAdAfterRegistration which denotes whether offer to be shown after completing registration or not.
     * 
     * @param flag denoting whether ad has to be denoted after registration or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowAdAferRegistration(boolean)
     */
    void setShowAdAferRegistration(boolean ShowAdAfterRegistration);

    /* Gives the mode in which registration will be done.
     * 
     * @return mode in which registration will be performed.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getRegistrationMode()
     */
    IAdManager.RegistrationMode getRegistrationMode();

    /* Set the mode in which registration will be performed.
     * 
     * @param registration mode.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationMode(IAdManager.RegistrationMode)
     */
    void setRegistrationMode(IAdManager.RegistrationMode registrationMode);
    
    /* Set to shared preferences 
     * 
     * @param Editor
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#saveToSharedPreferences(SharedPreferences.Editor)
     */
    void saveToSharedPreferences(SharedPreferences.Editor editor);
    
    /* Set from shared preferences 
     * 
     * @param preferences
     * 
     * @param editor
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setFromSharedPreferences(SharedPreferences, SharedPreferences.Editor)
     */
    void setFromSharedPreferences(SharedPreferences preferences, SharedPreferences.Editor editor);
}
