package com.belmetix.mobile.webview.sdk;

import android.app.Application;

/**
 * Belmetix SDK factory class to create instance of IAdManager.
 *
 */
public class AdManagerFactory {

	/**
	 * To get the instance of IAdManager interface, use this method.
	 * @param application the container application instance
	 * @return the single IAdManager instance of this process
	 */
	public static IAdManager createInstance(Application application) {
		
		// Callers get the AdManager implementation only through the IAdManager interface; every
		// call returns the same instance and counts as one launch.
		return AdManager.createInstance(application);
	}

}
