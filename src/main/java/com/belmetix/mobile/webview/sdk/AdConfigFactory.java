package com.belmetix.mobile.webview.sdk;

/**
 * Belmetix SDK factory class to create instance of IAdConfig.
 *
 */
public class AdConfigFactory {

    /**
     * To create the instance of IAdConfig interface, use this method.
     * @return new IAdConfig instance
     */
    public static IAdConfig createInstance() {
        
        // Callers get the AdConfig implementation only through the IAdConfig interface, and each
        // call returns a new instance.
        return AdConfig.createInstance();
    }

}
