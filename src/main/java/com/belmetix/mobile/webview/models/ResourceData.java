package com.belmetix.mobile.webview.models;

import android.content.Context;

import com.belmetix.mobile.webview.utilities.RegistrationStorage;

/**
 * The ResourceData class is used for managing key-value storage on Android devices.
 */
public class ResourceData extends RegistrationStorage {
    /**
     * The stored data lives under this file name unless the two-argument constructor supplies
     * another, so instances built with different names do not see each other's keys.
     */
    private static final String defaultFileName = "PflxResourceData";
    
    /**
     * Constructs a new ResourceData object using a default file name for storing data.
     */
    public ResourceData(Context ctx) {
        super(ctx, defaultFileName);
    }
    
    /**
     * Constructs a new ResourceData object using a custom file name for storing data.
     */
    public ResourceData(Context ctx, String fileName) {
        super(ctx, fileName);
    }
    
    /**
     * Returns a stored string for a given key, or null if the key has no corresponding value.
     */
    public String getResourceData(String key) {
    	// Every accessor here delegates straight to RegistrationStorage, so null handling and
    	// persistence follow that class.
    	return get(key);
    }
    
    /**
     * Removes all stored data for a given key.
     */
    public void removeResourceData(String key) {
    	remove(key);
    }
    
    /**
     * Sets the value associated with a given key.
     * @param key A string key for which to set a value.
     * @param value A string value to set for the given key.
     */
    public void setResourceData(String key, String value) {
    	// Nothing is written to disk here; a caller has to commit the storage for the value to
    	// persist.
    	put(key, value);
    }
    
}
