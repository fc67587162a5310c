/*
 * Central controller for an ad and user-registration flow. A single process-wide instance loads
 * app configuration, counts app launches and decides from the launch count and an interval whether
 * to show an ad. When it does, it opens either a registration screen or a multi-offer screen two
 * seconds later. Settings such as the interval, mode and flags are held in fields and also written
 * to a private shared preferences file, so a later process can read them back. Registration values
 * are checked against the configured field list and validators before being stored and committed.
 * Callers first get the instance through createInstance or getAdManagerInstance, which also adds
 * one to the stored launch count, and then call showAd or setRegistrationMode.
 */
package com.belmetix.mobile.webview.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.webview.utilities.AppInfo;
import com.belmetix.mobile.webview.utilities.FieldValidator;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.PackageHelper;
import com.belmetix.mobile.webview.utilities.RegistrationStorage;
import com.belmetix.mobile.webview.utilities.UpdateResourceUtil;
import com.belmetix.mobile.webview.utilities.VersionHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Process-wide singleton held in the static instance field; settings are mirrored into the
 * "Belmetix" shared preferences so they outlive the process.
 */
public class AdManager implements IAdManager {
	
	/**
	 * Key names looked up in the app info JSON: the ad host, a numeric pid and a sub-source id.
	 * The two path constants below become fixed path segments of the ad URL.
	 */
	private static final String AppInfoPflxAdUrl = "pflexadsUrl";
	private static final String AppInfoPid = "pid";
	private static final String AppInfoSubSourceId = "subSourceId";
	private static final String JsonPath = "json";
	private static final String AdPath = "ads";
	
	private static final String DefaultAppInfoName = "AppInfo.json";
	
	/**
	 * Helpers built once in the constructor from the application context; they stay null when the
	 * no-argument constructor is used.
	 */
	private VersionHelper versionHelper;
    private PackageHelper pkgHelper;
    private AppInfo appInfo;
    private PflxEnvironment environment = null;
    
    /**
     * Name of the storage file that holds registration values; getRegistrationStorage uses it when
     * it lazily creates the store.
     */
    private static final String KeystoreFilename = "BelmetixRegistrationData";
    public static String getKeystoreFilename() {
    	return KeystoreFilename;
    }
    
    public static String getDefaultAppInfoName() {
    	return DefaultAppInfoName;
    }
    
	public static final String LeadPostUrlStringKey = "LeadUrlString";

	/**
	 * One minute; refreshIntervalMs is given no other value anywhere in this class.
	 */
	public static final int DefaultAdRefreshIntervalMs = 60*1000;
	
	/**
	 * Measured in app launches. Zero means every launch qualifies, as shouldLaunchOnInterval
	 * shows.
	 */
	public static final int DefaultRegistrationInterval = 0; //Launches
	public static final boolean DefaultRegistrationRequired = false;
	public static RegistrationMode DefaultRegistrationMode = RegistrationMode.RegistrationAdHoc;
	public static final boolean DefaultShowingMultiAdView = true;
	public static final boolean DefaultAllowReadDeviceData = true;

	private int refreshIntervalMs = DefaultAdRefreshIntervalMs;
	
	private int registrationInterval = DefaultRegistrationInterval;
	private boolean isRegistrationRequired = DefaultRegistrationRequired;
	private RegistrationMode registrationMode = DefaultRegistrationMode;
	private boolean isShowingMultiAdView = DefaultShowingMultiAdView;
	private boolean allowReadDeviceData = DefaultAllowReadDeviceData;

	private RegistrationStorage registrationStorage;
	private Application application = null;
	
	/**
	 * Set true by the posted initialization task while it runs. While it is true, both
	 * start...Activity methods return without opening anything.
	 */
	private boolean resourceInitializationInProgress = false;
	/**
	 * Single shared instance. The static factory methods create it once and reuse it, unless
	 * createInstance is asked to reset the environment.
	 */
	protected static AdManager instance = null;

	protected AdManager() {}

	protected AdManager(Application application, String appInfoName) {
		this.application = application;
		Context ctx = getContext();
		if (ctx != null){
			pkgHelper = PackageHelper.createInstance(ctx);
			appInfo = AppInfo.createAppInfo(ctx, appInfoName); 
			versionHelper = VersionHelper.createInstance(ctx);
			if(!isResourceInitializationInProgress()) {
				// new Handler() binds to the calling thread's Looper, so the constructor must run
				// on a thread that has one. The resource work then runs on a later turn of that
				// loop rather than inside the constructor.
				new Handler().post(new Runnable() {						
					@Override public void run() {
						try {
							setResourceInitializationInProgress(true);
							UpdateResourceUtil.initializeResources(getContext());
							HtmlPageRegistry.createInstance(getContext());
						}
						finally {
							setResourceInitializationInProgress(false);
						}
					}
				});
			}
		}
	}
	
	protected static IAdManager createInstance(Application application, PflxEnvironment environment, boolean resetEnvironment) {
		
		// Dropping the old instance forces a fresh one with newly loaded app info and helpers. The
		// environment is applied only when a new instance is built.
		if (resetEnvironment) {
			instance = null;
		}
		
		if (instance == null) {
			String appInfoName = AdManager.getDefaultAppInfoName();
			instance = new AdManager(application, appInfoName);
			
			instance.setEnvironment(environment);
		}
		
		if (instance != null) {
			// Each call counts as one launch, even when the existing instance is returned, so the
			// persisted count rises by one per call.
			instance.incrementLaunchCount();
		}
		
		return  instance;
	}
	
	/**
	 * Copies persisted flags back into the instance's fields; each setter also rewrites its value
	 * to preferences. Does nothing when there is no instance or no application.
	 */
	protected static void initializeInstance(Application application) {
		
		SharedPreferences prefs = null;
		
		if (application != null) {
			prefs = application.getSharedPreferences("Belmetix", Context.MODE_PRIVATE);	
		}	
		
		if (instance != null && prefs != null) {
			
			instance.setAllowReadDeviceData(prefs.getBoolean("AllowReadDeviceData", DefaultAllowReadDeviceData));
			instance.setRegistrationRequired(prefs.getBoolean("RegistrationRequired", DefaultRegistrationRequired));
			instance.setShowingMultiAdView(prefs.getBoolean("ShowingMultiAdView", DefaultShowingMultiAdView));
			
			String defaultRegistrationMode = DefaultRegistrationMode.toString();
			// The stored mode name, or the default's name when nothing was saved, is written back
			// to preferences as a string.
			String mode = prefs.getString("RegistrationMode", defaultRegistrationMode);
			
			SharedPreferences.Editor editor = instance.getSharedPreferencesEditor();
			if (editor != null) {			
				editor.putString("RegistrationMode", String.valueOf(mode));
				editor.commit();			
			}				

		}		

	}
	
	/** Gets the singleton instance of this class.  The argument must be non-null the first
	 * time this is called from a Dalvik VM instance; otherwise there will be a null
	 * pointer exception.
	 *
	 * @param application the container application instance
	 * @return the single AdManager instance for this process */
	public static IAdManager createInstance(Application application) {
		
		String appInfoName = AdManager.getDefaultAppInfoName();
		
		if (instance == null) {
			instance = new AdManager(application, appInfoName);
		}
		
		if (instance != null) {
			instance.incrementLaunchCount();
		}
		
        return instance;
	}
	
	/** Gets the singleton instance of this class.  The argument must be non-null the first
	 * time this is called from a Dalvik VM instance; otherwise there will be a null
	 * pointer exception.
	 *
	 * @param application the container application instance
	 * @return the single AdManager instance for this process */
	public static IAdManager createInstance(Application application, String appInfoResName) {
		
		if (instance == null) {
			instance = new AdManager(application, appInfoResName);
		}
		
		if (instance != null) {
			instance.incrementLaunchCount();
		}
		
        return instance;
	}
	
	public static IAdManager getInstance(Application application) {
		return getAdManagerInstance(application);
	}
	
	public static AdManager getAdManagerInstance(Application application) {

		// On first use the instance is created, which adds one to the launch count, and then the
		// saved flags are restored. Later calls skip both steps.
		if (instance == null) {
			@SuppressWarnings("unused")
			IAdManager adManager = AdManager.createInstance(application);
			AdManager.initializeInstance(application);
		}
		
		if(instance == null) {
			throw new IllegalStateException();
		}
		else {
			return instance;
		}
	}
	
	/**
	 * Schedules the screen on the calling thread's Looper after the delay. A null activity is
	 * allowed and makes the start methods fall back to the application context. doRegistration
	 * picks the registration screen; otherwise the multi-offer screen is used.
	 */
	private void launchActivityAfterMillis(int millis, final Activity activity, final boolean doRegistration) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(doRegistration) {
					startRegistrationActivity(activity);
				}
				else {
					startMultiOfferActivity(activity);
				}
			}
		};
		
		new Handler().postDelayed(runnable, millis);
	}

	@Override 
	public void clearRegistrationStorage() {
		getRegistrationStorage().clear(getContext());
	}
	
	public void commitStorageChanges(RegistrationStorage storage) {
		storage.commit(getContext());
	}
	
	/**
	 * Returns null rather than throwing when the app info lacks the host key.
	 */
	public String getAdHostString() {
		try {
			return appInfo.getString(AppInfoPflxAdUrl);
		}
		catch (JSONException je) {
			return null;
		}				
	}
	
	public String getAdUrl() {
		return getAdUrl(1);
	}
	
	/**
	 * Builds <host>/ads/json/<pid>?subSourceId=<id>&numOffers=<n>&version=2 from app info; for
	 * numOffers 3 the query ends numOffers=3&version=2. A JSONException from any lookup is logged
	 * and null is returned.
	 */
	public String getAdUrl(int numOffers) {
		
		Uri adUri = null;
		
		try {
			adUri = Uri.parse(appInfo.getString(AppInfoPflxAdUrl)).buildUpon()
				.appendPath(AdPath)
				.appendPath(JsonPath)
				.appendPath(Integer.toString(appInfo.getInt(AppInfoPid)))
				.appendQueryParameter("subSourceId", appInfo.getString(AppInfoSubSourceId)) 
				.appendQueryParameter("numOffers", Integer.toString(numOffers))
				.appendQueryParameter("version", "2")
				.build();				
		}
		catch (JSONException je) {
			Log.e("Belmetix SDK", "Error parsing json", je);
		}						
		
		if (adUri != null) {
			return adUri.toString();
		}
		else {
			return null;
		}
		
	}
	
	public AppInfo getAppInfo() {
		return appInfo;
	}				
	
	protected Application getApplication() {
		return application;
	}

	/**
	 * Always the application context, which is not tied to any single activity; application must
	 * be non-null here.
	 */
	protected Context getContext() {
		return getApplication().getApplicationContext();
	}
	
	public String getDefaultLocale() {
		return AdConfig.DefautlDefaultLocale;
	}
	
	public PflxEnvironment getEnvironment() {
		return environment;
	}
	
	/**
	 * Reads the persisted count, or zero if it was never written; shouldLaunchOnInterval tests
	 * this value against the interval.
	 */
	protected int getLaunchCount() {		
		SharedPreferences prefs = getSharedPreferences();				
		return prefs.getInt("launchCount", 0);
	}

	public PackageHelper getPkgHelper() {
		return pkgHelper;
	}

	public int getRefreshIntervalMillis() {
		return refreshIntervalMs;
	}
	
	@Override 
	public String getRegistrationData(String key) {
		return getRegistrationStorage().get(key);
	}
	
	@Override public int getRegistrationInterval() {
		
		// Reloads the field from preferences on each call, so a value saved by an earlier process
		// replaces the in-memory one. The field keeps its value when there are no preferences.
		SharedPreferences prefs = getSharedPreferences();		
		if (prefs != null) {
			registrationInterval = prefs.getInt("registrationInterval", DefaultRegistrationInterval);
		}		
		
		return registrationInterval;
	}	
	
	public Iterator<String> getRegistrationKeysIterator() {
		return getRegistrationStorage().keys().iterator();
	}
	
	@Override public RegistrationMode getRegistrationMode() {
		return registrationMode;
	}		

	public RegistrationStorage getRegistrationStorage() {
		// Created lazily on first access and then reused, so all registration reads and writes go
		// through one store.
		if(registrationStorage == null) {
			registrationStorage = new RegistrationStorage(application.getApplicationContext(), KeystoreFilename);
		}
		return registrationStorage;
	}
	
	@Override
	public String getSdkVersionCode() {
        return VersionHelper.getInstance(getContext()).getPflxSdkVersionCode(getContext());
	}
	
	@Override
	public String getSdkVersionName() {
		return VersionHelper.getInstance(getContext()).getPflxSdkVersionName(getContext());
	}
	
	/**
	 * Returns null when no application is set. Every writer in this class checks the editor for
	 * null and skips persisting in that case.
	 */
	protected SharedPreferences getSharedPreferences() {
		SharedPreferences prefs = null;
		
		if (application != null) {
			prefs = application.getSharedPreferences("Belmetix", Context.MODE_PRIVATE);	
	   	}
		
		return prefs;
	}
	
	protected SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences.Editor editor = null;				
		SharedPreferences prefs = getSharedPreferences();
		
		if (prefs != null) {		
			editor = prefs.edit();
		}
				
		return editor;
	}

	public VersionHelper getVersionHelper() {
		return versionHelper;
	}

	@Override 
	public boolean hasValidRegistrationData() {		
		// Checks only that each configured field has some stored value, not that the value passes
		// validation. An empty field list counts as valid, and the first missing value ends the
		// scan with false.
		boolean isValid = true;
		
		Collection<String> orderedRegistrationKeys = appInfo.getOrderedFieldNames();
		
		for (String regKey: orderedRegistrationKeys) {
			String testValue = getRegistrationStorage().get(regKey);
			if (testValue == null) {
				isValid = false;
				break;
			}
		}
		
		return isValid;
	}
		
	public boolean isAllowReadDeviceData() {
		return allowReadDeviceData;
	}
	
	public boolean isOffline() {		
		if (!isOnline()) {
			return true;
		}
	    return false;
	}

	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when no network is active, which counts as offline
	    // here.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null) {
	        return netInfo.isConnected();
	    }
	    return false;
	}
	
	@Override 
	public boolean isRegistrationRequired() {
		return isRegistrationRequired;			
	}
	
	public boolean isResourceInitializationInProgress() {
		return resourceInitializationInProgress;
	}
	
	@Override public boolean isShowingMultiAdView() {
		return isShowingMultiAdView;		
	}
	
	private void incrementLaunchCount() {
		// Read, add one, then write back with a synchronous commit; for example, a stored 4
		// becomes 5.
		int launchCount = getLaunchCount();
		launchCount += 1;		
		setLaunchCount(launchCount);
	}			
	
	public void setAllowReadDeviceData(boolean value) {
		allowReadDeviceData = value;
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putBoolean("AllowReadDeviceData", value);
			editor.commit();
		}
	}
	
	protected void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	public void setEnvironment(PflxEnvironment environment) {
		this.environment = environment;
	}
	
	private void setLaunchCount(int launchCount) {		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putInt("launchCount", launchCount);
			editor.commit();
		}
	}
	
	@Override 
	public boolean setRegistrationData(String key,
			String value) {
				
		// Accepts the key only if it is in the configured field list and passes its validators;
		// the value is then stored and committed, and true is returned. An unknown key or a failed
		// validation returns false.
		boolean result = false;
		
		Collection<String> orderedRegistrationKeys = appInfo.getOrderedFieldNames();
		
		for (String registrationKey : orderedRegistrationKeys) {
			if (registrationKey.equals(key)) {
				result = true;
				
				//Check to see if the user tried to set the zip code without setting the country
				if(key.equals(appInfo.getPostalCodeFieldName())) {
					// The default country is put before the snapshot below is taken, so the
					// validator sees it among the stored values.
					String countryKey = appInfo.getCountryFieldName();
					if(getRegistrationStorage().get(countryKey) == null) {
						getRegistrationStorage().put(countryKey, "US"); //Set the default country to the US
					}
				}
				
				// Snapshot of every stored value, passed to the validator alongside the new value.
				HashMap<String, String> map = new HashMap<String, String>();
				RegistrationStorage regStorage = getRegistrationStorage();
				for(String storedKey: regStorage.keys()) {
					map.put(storedKey, regStorage.get(storedKey));
				}
				
				boolean isValid = FieldValidator.validate(key, 
											value, 
											appInfo.getValidationsForFieldNamed(key),
											map, getContext());
				if (isValid) {
					regStorage.put(key, value);
					commitStorageChanges(regStorage);						
					// Stops after the first matching field name once the value is stored.
					break;
				}
				else {
					Log.e("Belmetix SDK", "Validation failed for " + key + ": " + value);
					result = false;	
				}	
			}
		}
		
		if (result == false) {
			Log.e("Belmetix SDK", key + " is not a valid registration field");
		}
			
		return result;
	}
	
	@Override 
	public boolean setRegistrationData(Map<String, String> dictionary) {
		
		// Each entry is handled on its own. Valid, known keys are stored and committed at once
		// even when other entries fail, and the result is true only if every entry was known and
		// valid. Validators here see the caller's map, not the stored values. A null or empty map
		// returns false.
		boolean result = true;
		
		if (dictionary != null && !dictionary.isEmpty()) {
			Collection<String> orderedRegistrationKeys = appInfo.getOrderedFieldNames();
			
			if (orderedRegistrationKeys != null && orderedRegistrationKeys.size() != 0) {
				
				RegistrationStorage regStorage = getRegistrationStorage();
				Set<String> keys = dictionary.keySet();
				
				for (String key: keys) {
					if (orderedRegistrationKeys.contains(key)) {
						String value = dictionary.get(key);
						
						boolean isValid = FieldValidator.validate(key, 
														value, 
														appInfo.getValidationsForFieldNamed(key),
														dictionary, getContext());						
						if (isValid) {
							regStorage.put(key, value);
							commitStorageChanges(regStorage);						
						}
						else {
							Log.e("Belmetix SDK", "Validation failed for " + key + ": " + value);
							result = false;
						}						
					}
					else {
						result = false;
						Log.e("Belmetix SDK", key + " is not a valid registration field");
					}
				}
			}
			else {
				Log.e("Belmetix SDK", "No registration fields are present.");
				result = false;
			}
		}
		else {
			Log.i("Belmetix SDK", "Empty registration data.");
			result = false;
		}
			
		return result;
	}
	
	@Override 
	public void setRegistrationInterval(int value) {
		// Negative intervals are clamped to zero, which means every launch. The value is kept in
		// the field and persisted.
		if (value < 0) {
			value = 0;
		}
		
		registrationInterval = value;
		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putInt("registrationInterval", value);
			editor.commit();
		}
	}			
	
	@Override 
	public void setRegistrationMode(RegistrationMode registrationMode) {
		setRegistrationMode(registrationMode, null);		
	}
	
	@Override
	public void setRegistrationMode(RegistrationMode registrationMode, Activity launchingActivity) {
		
		// Stores and persists the mode. RegistrationAtLaunch always schedules the registration
		// screen two seconds later. The interval mode does so only when the current launch count
		// fits the interval, and ad hoc mode schedules nothing.
		this.registrationMode = registrationMode;
		
		if (registrationMode == RegistrationMode.RegistrationAtLaunch){
			launchActivityAfterMillis(2000, launchingActivity, true);
		}
		else if (registrationMode == RegistrationMode.RegistrationAfterIntervalInLaunches) {
			
			int launchCount = getLaunchCount();
			// checkCurrentLaunch is false here, so with interval 3 a count of 3 or 6 triggers,
			// while a count of 1 never does.
			boolean launch = shouldLaunchOnInterval(launchCount, false);
			if(launch) {
				launchActivityAfterMillis(2000, launchingActivity, true);
			}
		}			
		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {			
			// String.valueOf stores the enum constant's name, which initializeInstance later reads
			// back.
			editor.putString("RegistrationMode", String.valueOf(registrationMode));
			editor.commit();
		}
	}

	@Override 
	public void setRegistrationRequired(boolean isRegistrationRequired) {		
		this.isRegistrationRequired = isRegistrationRequired;
		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putBoolean("RegistrationRequired", isRegistrationRequired);
			editor.commit();
		}
	}
	
	public void setResourceInitializationInProgress(boolean value) {
		resourceInitializationInProgress = value;
	}
	
	@Override 
	public void setShowingMultiAdView(boolean showingMultiAdView) {
		isShowingMultiAdView = showingMultiAdView;
		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {
			editor.putBoolean("ShowingMultiAdView", showingMultiAdView);
			editor.commit();
		}			
	}
	
	/**
	 * Launch 1 qualifies only when checkCurrentLaunch is set. Beyond that, interval 0 qualifies
	 * every launch; otherwise the count, minus one when checkCurrentLaunch is set, must be a
	 * multiple of the interval. With interval 3 and checkCurrentLaunch true, count 4 gives (4-1)%3
	 * = 0 and launches, while count 5 gives 4%3 = 1 and does not. A count of zero or below never
	 * launches. The interval comes from the registrationInterval field, not a parameter.
	 */
	protected boolean shouldLaunchOnInterval(int launchCount, boolean checkCurrentLaunch) {
		boolean launch = false;
		
		if (launchCount == 1 && checkCurrentLaunch) {
			launch = true;
		}
		else if (launchCount > 1){
			
			if (registrationInterval == 0) {
				launch = true;
			}
			else {
				int offset = 0;
				
				if(checkCurrentLaunch) {
					offset = 1;
				}

				if (((launchCount - offset) % registrationInterval) == 0) {
					launch = true;
				}
			}
		}
		
		return launch;
	}
	
	@Override public boolean showAd() {
		return showAd(true, null);
	}
	
	@Override public boolean showAd(Activity launchingActivity) {
		return showAd(true, launchingActivity);
	}
	
	@Override public boolean showAd(boolean shouldRegister) {
		return showAd(shouldRegister, null);
	}
	
	@Override public boolean showAd(boolean shouldRegister, Activity launchingActivity) {
		// Interval 0 makes the mode RegistrationAtLaunch, and with checkCurrentLaunch true every
		// launch from the first qualifies.
		return showAd(0, true, shouldRegister, launchingActivity);
	}
	
	@Override public boolean showAd(int registrationInterval) {
		return showAd(registrationInterval, true, true, null);
	}
	
	@Override public boolean showAd(int registrationInterval,
			Activity launchingActivity) {
		return showAd(registrationInterval, true, true, launchingActivity);
	}

	@Override 
	public boolean showAd(int registrationInterval, boolean
			checkCurrentLaunch, boolean shouldRegister) {
		return showAd(registrationInterval, checkCurrentLaunch, shouldRegister, null);
	}
	
	@Override 
	public boolean showAd(int registrationInterval, boolean
			checkCurrentLaunch, boolean shouldRegister, Activity launchingActivity) {
		// Persists the interval, then derives and persists the mode from it: zero gives
		// RegistrationAtLaunch, anything else the interval mode. It then tests the stored launch
		// count. True means a screen was scheduled, not that it appeared, because the delayed
		// start can still do nothing when offline or while resources initialize.
		boolean showAd = false;
		boolean loadRegistration = false; 
		
		if (registrationInterval < 0) {
			registrationInterval = 0;
		}
		
		// Must come before shouldLaunchOnInterval, which reads the field this call sets.
		setRegistrationInterval(registrationInterval);
		
		RegistrationMode registrationMode;
		
		if (registrationInterval == 0) {
			registrationMode = RegistrationMode.RegistrationAtLaunch;
		}
		else {
			registrationMode = RegistrationMode.RegistrationAfterIntervalInLaunches;			
		}
				
		this.registrationMode = registrationMode;
		
		SharedPreferences.Editor editor = getSharedPreferencesEditor();
		if (editor != null) {			
			editor.putString("RegistrationMode", String.valueOf(registrationMode));
			editor.commit();
		}

		int launchCount = getLaunchCount();
		boolean shouldLaunch = shouldLaunchOnInterval(launchCount, checkCurrentLaunch);
		
		if (shouldLaunch) {
			
			showAd = true;
			
			//We should register only when needed
			if(shouldRegister && appInfo.getRegistrationOffer() != null && !hasValidRegistrationData()) {

				loadRegistration = true;
			}
			
			// Opens registration when the test above held and the multi-offer screen otherwise,
			// two seconds from now on the calling thread's Looper.
			launchActivityAfterMillis(2000, launchingActivity, loadRegistration);
		}						
				
		return showAd;
	}
	
	@Override 
	public void startMultiOfferActivity() {
		startMultiOfferActivity(null);
	}
	
	
	@Override 
	public void startMultiOfferActivity(Activity launchingActivity) {
		// Does nothing while resources are initializing or when the device is offline.
		if(!isResourceInitializationInProgress()){
		
			if (isOnline()) {
				boolean useLaunchingActivity = (launchingActivity != null);
				Context ctx = launchingActivity;
				if(ctx == null && application != null) {
					ctx = application.getApplicationContext();
				}
				if(ctx != null) {
					Intent intent = new Intent(ctx, MultiOfferActivity.class);
					// The screen receives a requested count of three offers through this extra.
					intent.putExtra("offerCount", 3);
					if(useLaunchingActivity) {
						// With an activity, the result comes back to its onActivityResult under
						// SHOW_AD_REQUEST.
						launchingActivity.startActivityForResult(intent, SHOW_AD_REQUEST);
					}
					else {
						// Starting an activity from a non-Activity context requires
						// FLAG_ACTIVITY_NEW_TASK, and no result is delivered on this path.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
			}
		}
	}
	
	@Override 
	public void startRegistrationActivity() {
		startRegistrationActivity(null);
	}
	
	
	@Override 
	public void startRegistrationActivity(Activity launchingActivity) {
		// Unlike the multi-offer start, this makes no connectivity check. The screen opens only
		// while some configured field lacks a stored value.
		if(!isResourceInitializationInProgress()){
			boolean useLaunchingActivity = (launchingActivity != null);
			Context ctx = launchingActivity;
			if(ctx == null && application != null) {
				ctx = application.getApplicationContext();
			}
			if(ctx != null) {				
				if(!hasValidRegistrationData()) {
					Intent intent = new Intent(ctx, RegistrationActivity.class);
					if (useLaunchingActivity) {
						launchingActivity.startActivityForResult(intent, SHOW_AD_REQUEST);
					}
					else {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Only stored by setEnvironment and returned by getEnvironment in this class.
	 */
	public enum PflxEnvironment {		
		DevelopmentEnvironment,
		StagingEnvironment,
		PreproductionEnvironment,
		ProductionEnvironment,
	}
}
