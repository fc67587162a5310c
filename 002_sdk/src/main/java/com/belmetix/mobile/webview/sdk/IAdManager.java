package com.belmetix.mobile.webview.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 
 * Manager Interface for main Belmetix SDK and controls. 
 *
 */
public interface IAdManager {
    
    /**
     * AdConfig persists these constants by name under the "RegistrationMode" key and restores them
     * with valueOf, so renaming a constant makes previously stored values fail to load.
     */
    public enum RegistrationMode {
        /**
         * The Registration screen is shown at application launch.
         */
        RegistrationAtLaunch,
        /**
         * The Registration screen is shown after an interval in application launches.
         */
        RegistrationAfterIntervalInLaunches,
        /**
         * The Registration screen is shown on demand.
         */
        RegistrationAdHoc;
    }
    
    /**
     * A constant in an interface is implicitly public, static and final, so every implementation
     * shares this request code.
     */
    static final int SHOW_AD_REQUEST = 1;    
    
    /** Gets the current RegistrationMode of the Belmetix Advertising.
     *  
     *  @return current RegistrationMode
     */
    public IAdManager.RegistrationMode getRegistrationMode();
    
    /** Sets the RegistrationMode of the Belmetix SDK.
     *  
     *  @param registrationMode
     */
    public void setRegistrationMode(IAdManager.RegistrationMode registrationMode);
    
    /** Sets the RegistrationMode of the Belmetix SDK using the given activity.
     *  @param registrationMode
     *  @param activity
     */
    public void setRegistrationMode(IAdManager.RegistrationMode registrationMode, Activity activity);
    
    /** Sets the flag for mandatory registration.
     *  
     *  @param registrationRequired
     */
    public void setRegistrationRequired(boolean registrationRequired);
    
    /** Gets the flag for mandatory registration.
     *  
     *  @return true if registration is required
     */
    public boolean isRegistrationRequired();

    /** Sets the RegistrationInterval of the Belmetix SDK.
     *  
     *  @param registrationInterval
     */
    public void setRegistrationInterval(int registrationInterval);

    /** Gets the interval after which Registration needs to be enabled.
     *  
     *  @return registration interval
     */
    public int getRegistrationInterval();
    
    /** Sets the flag for denoting whether the running activity is a part of MultiAd View.
     *  @param isMultiAdView
     */
    public void setShowingMultiAdView(boolean isMultiAdView);
    
    /** Gets the flag for denoting whether the running activity is a part of MultiAd View.
     *  @return true if showing multi ad view
     */
    public boolean isShowingMultiAdView();
    
    /** Sets the registration user data.
     *  
     *  @param userData
     */
    public boolean setRegistrationData(Map<String, String> userData);    
    
    /** Adds the registration data item to the user registration Data.
     * 
     *  @param key
     *  @param value
     */
    public boolean setRegistrationData(String key, String value);   
    
    /** Gets the specific registration data item from registration Data.
     * 
     *  @param key
     */
    public String getRegistrationData(String key);
    
    /** Clears the Cached UserData. */
    public void clearRegistrationStorage();
    
    /** Returns true if valid registration data is present. */
    public boolean hasValidRegistrationData();
    
    /** Starts up registration activity manually. */
    public void startRegistrationActivity();
    
    /** Starts up the multiAd Offer activity(Dialog) Manually. */
    public void startMultiOfferActivity();
    
    /** Starts up registration activity manually with Ad view set. */
    public void startRegistrationActivity(Activity adView);
    
    /** Starts up the multiAd Offer activity(Dialog) Manually with Ad view set. */
    public void startMultiOfferActivity(Activity adView);
    
    /** Shows the Ad based on adManager and its Configuration 
     * 
     */
    public void showAd();
    
    /** Shows the Ad using the given activity. 
     * 
     */
    public void showAd(Activity adView);
    
    /** Shows the Ad based on adConfig Configuration 
     * 
     */
    public void showAd(IAdConfig adConfig);
    
    /** Shows the Ad based on adConfig Configuration using the given activity. 
     * 
     */
    public void showAd(IAdConfig adConfig, Activity adView);
    
    /** API to get if current Ad manager instance is initialized
     * 
     * @return true if AdManager is initialized
     */
    public boolean isInitialized();
    
    /** API to set if application allows to read device data. Set to false if not allowed to read any device related information
     */
    public void setAllowReadDeviceData(boolean allowReadDeviceData);
    
    /** API to set default locale in Belmetix SDK. Format <language>_<country>
     */
    public void setDefaultLocale(String defaultLocale);
    
    /** API to set AdConfig instance to use by the Belmetix SDK.
     */
    public void setAdConfig(IAdConfig adConfig);
    
    /**
     * Sets the AdConfig instance using the given current activity.
     * 
     * @param adConfig
     * @param currentActivity
     */
    public void setAdConfig(IAdConfig adConfig, Activity currentActivity);
    
    /** API to get AdConfig instance of the Belmetix SDK    
     */
    public IAdConfig getAdConfig();

    /** Returns the build version of the Belmetix SDK
     */
    public String getSdkVersionCode();

    /** Returns the version name of the Belmetix SDK
     */
    public String getSdkVersionName();
}
