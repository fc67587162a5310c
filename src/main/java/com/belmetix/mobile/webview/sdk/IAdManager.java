package com.belmetix.mobile.webview.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * Entry points for showing ads and gathering registration data; obtain an instance through
 * AdManager.createInstance or getInstance.
 */
public interface IAdManager {
	
	/**
	 * Request code handed to startActivityForResult when a launching activity is given; match on
	 * it in onActivityResult.
	 */
	public static final int SHOW_AD_REQUEST = 1;
	
	/**
	 * AtLaunch and AfterIntervalInLaunches are set by showAd from its interval (0 picks AtLaunch);
	 * AdHoc is the default and schedules nothing by itself.
	 */
	public enum RegistrationMode {
		RegistrationAtLaunch,
		RegistrationAfterIntervalInLaunches,
		RegistrationAdHoc,
	}
			
	public void clearRegistrationStorage();		
	
	public String getRegistrationData(String key);
	
	public int getRegistrationInterval();
	
	public RegistrationMode getRegistrationMode();
	
	public String getSdkVersionCode();
	
	public String getSdkVersionName();
	
	public boolean hasValidRegistrationData();
	
	public boolean isRegistrationRequired();
	
	public boolean isShowingMultiAdView();
	
	public boolean setRegistrationData(String key, String value);
	
	public boolean setRegistrationData(Map<String, String> dictionary);
	
	/**
	 * Negative values are stored as 0, which means every launch.
	 */
	public void setRegistrationInterval(int interval);
	
	/**
	 * With no launching activity, the application context starts any scheduled screen as a new
	 * task.
	 */
	public void setRegistrationMode(RegistrationMode registrationMode);
	
	public void setRegistrationMode(RegistrationMode registrationMode, Activity launchingActivity);
	
	public void setRegistrationRequired(boolean required);
	
	public void setShowingMultiAdView(boolean showMulti);
	
	/** Shows an ad to the user.  
	 * 
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd();
	
	/** Shows an ad to the user.  
	 * 
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(boolean shouldRegister);
	
	/** Shows an ad to the user.  
	 * 
	 * @param launchingActivity Used as the launching activity.
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(Activity launchingActivity);
	
	/** Shows an ad to the user.
	 * 
	 * @param registrationInterval the number of launches to wait before displaying ads
	 * @param checkCurrentLaunch whether or not to count the current application launch in calculating the registration interval
	 * @param shouldRegister whether the ad request should register the user, if possible
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(int registrationInterval, boolean checkCurrentLaunch, boolean shouldRegister);
	
	/** Shows an ad to the user.
	 * 
	 * @param registrationInterval the number of launches to wait before displaying ads
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(int registrationInterval);
	
	/** Shows an ad to the user.
	 * 
	 * @param registrationInterval the number of launches to wait before displaying ads
	 * @param launchingActivity Used as the launching activity.
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(int registrationInterval, Activity launchingActivity);
	
	/** Shows an ad to the user.
	 * 
	 * @param launchingActivity Used as the launching activity.
	 * @param shouldRegister Whether the ad request should register the user, if possible
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(boolean shouldRegister, Activity launchingActivity);
	
	/** Shows an ad to the user.
	 * 
	 * @param registrationInterval the number of launches to wait before displaying ads
	 * @param checkCurrentLaunch whether or not to count the current application launch in calculating the registration interval
	 * @param shouldRegister whether the ad request should register the user, if possible
	 * @param launchingActivity Used as the launching activity.
	 * @return true if the ad was shown to the user, false otherwise.
	 */
	public boolean showAd(int registrationInterval, boolean checkCurrentLaunch, boolean shouldRegister, Activity launchingActivity);
	
	/** Starts the multi view offer activity using the application context, which allows the user to
	 * decide which out of several offers to accept.
	 */
	public void startMultiOfferActivity();
	
	/** Starts the multi view offer activity using a launching activity, which allows the user to
	 * decide which out of several offers to accept.
	 * @param launchingActivity Used as the launching activity.
	 */
	public void startMultiOfferActivity(Activity launchingActivity);
	
	/** Starts the gather registration activity using the application context, which allows the user to
	 * register for the program.
	 */
	public void startRegistrationActivity();
	
	/** Starts the gather registration activity using a launching activity, which allows the user to
	 * register for the program.
	 * @param launchingActivity Used as the launching activity.
	 */
	public void startRegistrationActivity(Activity launchingActivity);
}
