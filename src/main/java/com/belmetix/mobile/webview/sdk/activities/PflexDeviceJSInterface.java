/*
 * Registered as "ActivityDevice". It gives page scripts device data and screen metrics: device
 * data goes through BaseActivity with the application context, and each screen value is read by
 * DeviceHelper using the activity itself.
 */
package com.belmetix.mobile.webview.sdk.activities;

import com.belmetix.mobile.webview.sdk.IPflexJSInterface;
import com.belmetix.mobile.webview.utilities.DeviceHelper;

/*
 * Device information Interface only
 */
class PflexDeviceJSInterface implements IPflexJSInterface {
	private BaseActivity baseActivity;
	
	protected PflexDeviceJSInterface(BaseActivity baseActivity){
		this.baseActivity = baseActivity;
	}

	public String getDeviceData(String itemName) {
		return baseActivity.getDeviceData(itemName);
	}
	
	public int getScreenDensity(){
		return DeviceHelper.getScreenDensity(baseActivity);
	}
	
	public int getScreenHeight(){
		return DeviceHelper.getScreenHeight(baseActivity);
	}
    
    public int getScreenOrientation(){
		return DeviceHelper.getScreenOrientation(baseActivity);
	}
    
    public int getScreenSize(){
		return DeviceHelper.getScreenSize(baseActivity);
	}
    
    public int getScreenWidth(){
		return DeviceHelper.getScreenWidth(baseActivity);
	}
}
