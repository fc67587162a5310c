/*
 * Holds the ad-display and registration settings of the SDK, each starting from a built-in
 * default. It checks a default locale string against the ISO country and language lists before
 * accepting it. setFromSharedPreferences loads every setting from SharedPreferences, falling back
 * to the Default constants for missing keys. saveToSharedPreferences writes the settings back
 * under the same keys. Styles are kept as a list of flat string maps and stored as one JSON array
 * string, converted by getStylesJson on save and populateStyles on load.
 */
package com.belmetix.mobile.webview.sdk;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig implements IAdConfig {
    
    public static final int DefaultRegistrationInterval = 0;
    public static final boolean DefaultRegistrationRequired = false;
    public static final boolean DefaultShowAdAfterRegistration = true;
    /**
     * Not final, so reassigning it changes the mode given to AdConfig instances created afterwards
     * and the fallback used by setFromSharedPreferences.
     */
    public static IAdManager.RegistrationMode DefaultRegistrationMode = IAdManager.RegistrationMode.RegistrationAdHoc;
    public static final boolean DefaultAllowReadDeviceData = true;
    public static final String DefautlDefaultLocale = "en_US";
    public static final boolean DefaultWithRegistration = true;
    public static final boolean DefaultShowOnFirstLaunch = true;
    
    private int launchInterval = 0;
    
    private boolean withRegistration = true;
    
    private boolean showOnFirstLaunch = true;
    
    private boolean allowReadDeviceData = true;
    
    private String defaultLocale = "en_US";
    
    private boolean registrationRequired = false;

    private boolean showAdAfterRegistration = true;
    
    /**
     * Copied from the static DefaultRegistrationMode when the instance is constructed, so later
     * changes to the static do not reach existing instances.
     */
    private IAdManager.RegistrationMode registrationMode = DefaultRegistrationMode;
    
    private String themeName = null;
    
    /**
     * Each map is one style set of attribute to value; the list order is kept in the JSON array on
     * save and on load.
     */
    private List<Map<String, String>> styles = new ArrayList<Map<String,String>>();
    
    /**
     * Returns an instance holding the field defaults only; nothing is read from SharedPreferences
     * until setFromSharedPreferences is called.
     */
    public static IAdConfig createInstance() {
        return new AdConfig();
    }

    @Override
    public int getLaunchInterval() {
        return launchInterval;
    }

    @Override
    public void setLaunchInterval(int launchInterval) {
        this.launchInterval = launchInterval;
    }

    @Override
    public boolean isWithRegistration() {
        return withRegistration;
    }

    @Override
    public void setWithRegistration(boolean withRegistration) {
        this.withRegistration = withRegistration;
    }

    @Override
    public boolean isShowOnFirstLaunch() {
        return showOnFirstLaunch;
    }

    @Override
    public void setShowOnFirstLaunch(boolean showOnFirstLaunch) {
        this.showOnFirstLaunch = showOnFirstLaunch;
    }

    @Override
    public boolean isAllowReadDeviceData() {
        return allowReadDeviceData;
    }

    @Override
    public void setAllowReadDeviceData(boolean allowReadDeviceData) {
        this.allowReadDeviceData = allowReadDeviceData;
    }

    @Override
    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * The string is parsed and validated first, and on success it is stored exactly as given. For
     * example "en_US" becomes language "en" and country "US", both found in the ISO lists, so it
     * is accepted. "fr" alone gives an empty country, which is not in the country list, so it is
     * rejected.
     */
    @Override
    public void setDefaultLocale(String defaultLocale) {
        if (defaultLocale == null) {
          throw new IllegalArgumentException("Not able to set default locale as input locale is null");
        }
        Locale lo = parseLocale(defaultLocale);
        if (isValid(lo)) {
            this.defaultLocale = defaultLocale;
        } else {
            throw new IllegalArgumentException("Not able to set default locale as input locale is not valid : " + defaultLocale);
        }
    }

    /**
     * Splits on underscores into language, country and variant. One to three parts build a Locale;
     * four or more, as in "a_b_c_d", throw IllegalArgumentException.
     */
    private Locale parseLocale(String locale) {
        String[] parts = locale.split("_");
        switch (parts.length) {
        case 1:
          return new Locale(parts[0]);
        case 2:
          return new Locale(parts[0], parts[1]);
        case 3:
          return new Locale(parts[0], parts[1], parts[2]);
        default:
          throw new IllegalArgumentException("Invalid locale: " + locale);
        }
      }
    

    /**
     * Valid only when both the country and the language appear in the platform's ISO code lists; a
     * MissingResourceException is treated as invalid rather than passed on.
     */
    private boolean isValid(Locale locale) {
      try {
          if (locale == null) {
              return false;
          }
        if (locale.getCountry() == null || locale.getLanguage() == null) {
          return false;
        }
        return Arrays.asList(Locale.getISOCountries()).contains(locale.getCountry())
            && Arrays.asList(Locale.getISOLanguages()).contains(locale.getLanguage());
      } catch (MissingResourceException e) {
        return false;
      }
    }

    @Override
    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public List<Map<String, String>> getStyles() {
        return styles;
    }

    /**
     * Keeps the given list reference, so later changes the caller makes to that list are seen here
     * and in saved styles.
     */
    public void setStyles(List<Map<String, String>> styles) {
        this.styles = styles;
    }

    @Override
    public boolean isRegistrationRequired() {
        return registrationRequired;
    }

    @Override
    public void setRegistrationRequired(boolean registrationRequired) {
        this.registrationRequired = registrationRequired;
    }

    @Override
    public boolean isShowAdAfterRegistration() {
        return showAdAfterRegistration;
    }

    @Override
    public void setShowAdAferRegistration(boolean showAdAfterRegistration) {
        this.showAdAfterRegistration = showAdAfterRegistration;
    }

    @Override
    public IAdManager.RegistrationMode getRegistrationMode() {
        return registrationMode;
    }

    @Override
    public void setRegistrationMode(IAdManager.RegistrationMode registrationMode) {
        this.registrationMode = registrationMode;
    }

    @Override
    public boolean addStyle(Map<String, String> style) {
        // Appends without checking for duplicates; the result is that of List.add.
        return styles.add(style);
    }

    /**
     * Overwrites each field with the stored value, or with its Default constant when the key is
     * missing. Styles are the exception: see below.
     */
    @Override
    public void setFromSharedPreferences(SharedPreferences prefs, SharedPreferences.Editor refEditor) {
        allowReadDeviceData = prefs.getBoolean("AllowReadDeviceData", DefaultAllowReadDeviceData);
        registrationRequired = prefs.getBoolean("RegistrationRequired", DefaultRegistrationRequired);
        showAdAfterRegistration = prefs.getBoolean("ShowAdAfterRegistration", DefaultShowAdAfterRegistration);
        defaultLocale = prefs.getString("DefaultLocale", DefautlDefaultLocale);
        
        String registrationModeStr = prefs.getString("RegistrationMode", DefaultRegistrationMode.toString());
        
        // The mode string, whether stored or the default, is written back and committed before it
        // is parsed, so the key exists after the first load.
        if (refEditor != null) {
            refEditor.putString("RegistrationMode", String.valueOf(registrationModeStr));
            refEditor.commit();
        }
        // valueOf needs the exact constant name, as written by saveToSharedPreferences; any other
        // string throws IllegalArgumentException.
        registrationMode = IAdManager.RegistrationMode.valueOf(registrationModeStr);
        
        launchInterval = prefs.getInt("LaunchInterval", DefaultRegistrationInterval);
        withRegistration = prefs.getBoolean("WithRegistration", DefaultWithRegistration);
        
        showOnFirstLaunch = prefs.getBoolean("ShowOnFirstLaunch", DefaultShowOnFirstLaunch);
        themeName = prefs.getString("ThemeName", null);
        String stylesJsonStr = prefs.getString("Styles", null);
        // Parsed styles are appended to the current list, not put in its place.
        if (stylesJsonStr != null) {
            populateStyles(stylesJsonStr);
        }
    }

    /**
     * With a null editor nothing is written and nothing is committed.
     */
    @Override
    public void saveToSharedPreferences(SharedPreferences.Editor refEditor) {
        if (refEditor != null) {
            refEditor.putBoolean("AllowReadDeviceData", allowReadDeviceData);
            refEditor.putBoolean("RegistrationRequired", registrationRequired);
            refEditor.putBoolean("ShowAdAfterRegistration", showAdAfterRegistration);
            refEditor.putString("DefaultLocale", defaultLocale);
            // Stored as the enum constant name, which is the form valueOf expects when loading.
            refEditor.putString("RegistrationMode", String.valueOf(registrationMode));
            refEditor.putInt("LaunchInterval", launchInterval);
            refEditor.putBoolean("WithRegistration", withRegistration);
            refEditor.putBoolean("ShowOnFirstLaunch", showOnFirstLaunch);
            // A null theme writes no key, so any ThemeName saved earlier stays in the preferences.
            if (themeName != null) {
                refEditor.putString("ThemeName", themeName);
            }
            JSONArray stylesJson = getStylesJson();
            // With an empty list no Styles key is written; the other puts are still committed.
            if (stylesJson != null) {
                refEditor.putString("Styles", stylesJson.toString());
            }
            refEditor.commit();
        }
    }

    /**
     * Returns null for a null or empty list, and also when building the JSON fails. Each map
     * becomes one object, so a single style {color=red} gives [{"color":"red"}].
     */
    public JSONArray getStylesJson() {
        
        if (styles == null || styles.isEmpty()) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map<String, String> style : styles) {
                JSONObject jsonObj = new JSONObject();
                for (String key : style.keySet()) {
                    jsonObj.put(key, style.get(key));
                }
                jsonArray.put(jsonObj);
            }
            return jsonArray;
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error while creating json object for styles");
            return null;
        }
    }
    
    /**
     * On a parse error the message is logged and the loop stops. Style maps added before the
     * failing element stay in the list.
     */
    private void populateStyles(String stylesJsonStr) {
        
        try {
            JSONArray jsonArray = new JSONArray(stylesJsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                Map<String, String> style =new HashMap<String, String>();
                JSONArray keys = jsonObj.names();
                // names() is null for an empty style object
                if (keys != null) {
                    for (int j = 0; j < keys.length(); j++) {
                        String key = keys.getString(j);
                        style.put(key, jsonObj.getString(key));
                    }
                }
                styles.add(style);
            }
        } catch (JSONException e) {
            Log.e("Belmetix SDK", "Error while creating json object for styles");
        }
    }
}
