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

/**
 * Configuration for offer. 
 *
 */
public class AdConfig implements IAdConfig {
    
    // Default values for offer configuration 
    /**
     * Default registration interval.
     */
    public static final int DefaultRegistrationInterval = 0;
    
    /**
     * Default Registration mode.
     */
    public static IAdManager.RegistrationMode DefaultRegistrationMode =  IAdManager.RegistrationMode.RegistrationAdHoc;
    
    /**
     * Default value for registration required.
     */
    public static final boolean DefaultRegistrationRequired = false;
    
    /**
     * Default value for show ad after registration.
     */
    public static final boolean DefaultShowAdAfterRegistration = true;
    
    /**
     * Default value for allow read device data.
     */
    public static final boolean DefaultAllowReadDeviceData = true;
    
    /**
     * Default locale.
     */
    public static final String DefautlDefaultLocale = "en_US";
    
    /**
     * Default ad visit with registration.
     */
    public static final boolean DefaultWithRegistration = false;
    
    /**
     * Default value for single part of offer.
     */
    public static final boolean DefaultWithSingleOffer = true;
    
    /**
     * Default value for showing ad on first launch.
     */
    public static final boolean DefaultShowOnFirstLaunch = true;
    
    /**
     * Create instance of AdConfig
     * 
     * @return Instance of AdConfig
     */
    public static IAdConfig createInstance() {
        // Each call returns a fresh instance holding the class defaults; nothing is shared between
        // callers.
        return new AdConfig();
    }
    
    /**
     * Every field below starts from its public default, so a new instance matches what
     * setFromSharedPreferences falls back to when a key is absent.
     */
    private int launchInterval = DefaultRegistrationInterval;

    private boolean withRegistration = DefaultWithRegistration;

    private boolean withSingleOffer = DefaultWithSingleOffer;

    private boolean showOnFirstLaunch = DefaultShowOnFirstLaunch;

    private boolean allowReadDeviceData = DefaultAllowReadDeviceData;

    private String defaultLocale = DefautlDefaultLocale;

    private boolean registrationRequired = DefaultRegistrationRequired;

    private boolean showAdAfterRegistration = DefaultShowAdAfterRegistration;

    private IAdManager.RegistrationMode registrationMode = DefaultRegistrationMode;
    
    /**
     * Null means no theme; saveToSharedPreferences then writes no ThemeName key, leaving any
     * earlier stored value in place.
     */
    private String themeName = null;
    
    /**
     * Starts empty rather than null so addStyle can append at once; setStyles may replace it with
     * any list, including null.
     */
    private List<Map<String, String>> styles = new ArrayList<Map<String, String>>();
    
    /* The webview can be launched after certain number of launches. Following method is used to get 
     * the number to signify, after how many launches of an application
     * 
     * @return number of launches after which webview can be launched for getting offer.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getLaunchInterval()
     */
    /* (non-Javadoc)
         * @see com.belmetix.mobile.webview.sdk.IAdConfig#getLaunchInterval()
         */
    public int getLaunchInterval() {
        return this.launchInterval;
    }

    /* This is used to set after how many launches of an application, the webview should be launched
     * for getting offers.
     * 
     * @param launchInterval
     *            launch interval to be set.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setLaunchInterval(int)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setLaunchInterval(int)
     */
    public void setLaunchInterval(int launchInterval) {
        this.launchInterval = launchInterval;
    }

    /* This is used to check whether client wanted to register or not.
     * 
     * @return true if client wants to register otherwise false.
     * 
     * - com.belmetix.mobile.webview.sdk.IAdConfig#isWithRegistration()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isWithRegistration()
     */
    public boolean isWithRegistration() {
        return this.withRegistration;
    }

    /* This is used to set whether client wants to register or not for getting offers.
     * 
     * @param withReg
     *           flag signifying whether user wants to register or not.
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithRegistration(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithRegistration(boolean)
     */
    public void setWithRegistration(boolean withReg) {
        this.withRegistration = withReg;
    }

    /* This is used to check whether offer to be showed on first launch of application or not.
     * 
     * @return true if showing offer on first launch otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowOnFirstLaunch()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowOnFirstLaunch()
     */
    public boolean isShowOnFirstLaunch() {
        return this.showOnFirstLaunch;
    }

    /* This is used to set whether to show offers on first launch or not.
     * 
     * @param showOnFirstLaunch
     *            Flag Signifying offer needs to be shown on first launch or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowOnFirstLaunch(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowOnFirstLaunch(boolean)
     */
    public void setShowOnFirstLaunch(boolean showOnFirstLaunch) {
        this.showOnFirstLaunch = showOnFirstLaunch;
    }

    /* Gives the value which denotes whether sdk can read data from user device.
     * 
     * @return Flag denoting permission to read device data.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isAllowReadDeviceData()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isAllowReadDeviceData()
     */
    public boolean isAllowReadDeviceData() {
        return this.allowReadDeviceData;
    }

    /* Set the permission flag which denotes whether sdk can read data from user device.
     * 
     * @param allowReadDeviceData
     *            Flag signifying permission to read data from device.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setAllowReadDeviceData(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setAllowReadDeviceData(boolean)
     */
    public void setAllowReadDeviceData(boolean allowReadDeviceData) {
        this.allowReadDeviceData = allowReadDeviceData;
    }

    /* Gives the default locale .
     * 
     * @return Default locale .
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getDefaultLocale()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getDefaultLocale()
     */
    public String getDefaultLocale() {
        return this.defaultLocale;
    }

    /* Set the default locale .
     * 
     * @param default Locale .
     *            
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setDefaultLocale(java.lang.String)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setDefaultLocale(java.lang.String)
     */
    public void setDefaultLocale(String defaultLocale) {
        // Null is rejected up front because parseLocale would fail on split before any validation
        // could report a clearer message.
        if (defaultLocale == null) {
            throw new IllegalArgumentException(
                    "Not able to set default locale as input locale is null");
        }
        // parseLocale itself throws IllegalArgumentException for more than three parts, so a
        // string like "a_b_c_d" never reaches isValid.
        Locale lo = parseLocale(defaultLocale);
        if (isValid(lo)) {
            // The raw string is stored, not the parsed Locale, so getDefaultLocale returns exactly
            // what the caller passed.
            this.defaultLocale = defaultLocale;
        } else {
            throw new IllegalArgumentException(
                    "Not able to set default locale as input locale is not valid : "
                            + defaultLocale);
        }
    }

    /**
     * Parse locale from input string
     * 
     * @param the string to be used to parse the locale
     * 
     * @return parsed locale
     */
    private Locale parseLocale(String locale) {
        // Splits on underscore: "en_US" gives language "en" and country "US"; "en" alone gives a
        // locale with an empty country.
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
     * Checks if the input locale is valid or not.
     * 
     * @param locale
     *            the locale to be validated
     * @return true is input locale is valid otherwise false.
     */
    private boolean isValid(Locale locale) {
        try {
            if (locale == null) {
                return false;
            }
            // A locale with only a language has an empty country, which is not in the ISO country
            // list, so "en" is rejected here by the check below.
            if (locale.getCountry() == null || locale.getLanguage() == null) {
                return false;
            }
            // Both parts must appear in the platform ISO tables; the comparison is case-sensitive,
            // so "en_us" fails because the country list holds upper-case codes.
            return Arrays.asList(Locale.getISOCountries()).contains(
                    locale.getCountry())
                    && Arrays.asList(Locale.getISOLanguages()).contains(
                            locale.getLanguage());
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /* Get the name of theme applied to webview.
     * 
     * @return name of theme applied to webview.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getThemeName()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getThemeName()
     */
    public String getThemeName() {
        return this.themeName;
    }

    /* Set the theme name for webview .
     * 
     * @param theme name to be set.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setThemeName(java.lang.String)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setThemeName(java.lang.String)
     */
    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /* Gives the applied styles on webview . The styles are represented as a list 
     * of maps. The entries of each map contain the styles related information,
     * 
     * @return List of maps containing information regarding applied styles on webview.
     */
    public List<Map<String, String>> getStyles() {
        // Returns the live list, so changes made by the caller affect what saveToSharedPreferences
        // later writes.
        return this.styles;
    }

    /* Set the styles applied on webview.
     * 
     * @param list of maps containing style information .
     */
    public void setStyles(List<Map<String, String>> styles) {
        this.styles = styles;
    }

    /* Checks whether registration is required or not.
     * 
     * @return true if registration is required otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isRegistrationRequired()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isRegistrationRequired()
     */
    public boolean isRegistrationRequired() {
        return this.registrationRequired;
    }

    /* Set whether registration required or not.
     * 
     * @param flag denoting whether registration is required or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationRequired(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationRequired(boolean)
     */
    public void setRegistrationRequired(boolean registrationRequired) {
        this.registrationRequired = registrationRequired;
    }

    /* Checks whether offer to be shown after registration or not.
     * 
     * @return true if ad will be shown after registration otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowAdAfterRegistration()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isShowAdAfterRegistration()
     */
    public boolean isShowAdAfterRegistration() {
        return this.showAdAfterRegistration;
    }

    /* Set the flag showAdAfterRegistration which denotes whether offer to be shown after completing registration or not.
     * 
     * @param flag denoting whether ad has to be denoted after registration or not.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowAdAferRegistration(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setShowAdAferRegistration(boolean)
     */
    public void setShowAdAferRegistration(boolean ShowAdAfterRegistration) {
        this.showAdAfterRegistration = ShowAdAfterRegistration;
    }

    /* Gives the mode in which registration will be done.
     * 
     * @return mode in which registration will be performed.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getRegistrationMode()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#getRegistrationMode()
     */
    public IAdManager.RegistrationMode getRegistrationMode() {
        return this.registrationMode;
    }

    /* Set the mode in which registration will be performed.
     * 
     * @param registration mode.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationMode(IAdManager.RegistrationMode)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setRegistrationMode(IAdManager.RegistrationMode)
     */
    public void setRegistrationMode(IAdManager.RegistrationMode registrationMode) {
        this.registrationMode = registrationMode;
    }

    /* Checks whether we want to fetch multi offers or single offer.
     * 
     * @return true if ad is for single part of the offer otherwise false.
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isWithSingleOffer()
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#isWithSingleOffer()
     */
    public boolean isWithSingleOffer() {
        return this.withSingleOffer;
    }
    
    /* Set the flag whether we want to fetch single part of offer or all.
     * 
     * @param whether with single part of offer
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithSingleOffer(boolean)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setWithSingleOffer(boolean)
     */
    public void setWithSingleOffer(boolean withSingleOffer) {
        this.withSingleOffer = withSingleOffer;
    }
    
    /* Add the style to page when added to webpage.
     * 
     * @param style as map
     * 
     * @return true if style added otherwise false
     * 
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#addStyle(Map)
     */
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#addStyle(Map)
     */
    public boolean addStyle(Map<String,String> style) {
        // Appends without checking for duplicates; a null style is accepted here but would fail
        // later in getStylesJson.
        return this.styles.add(style);
    }
    
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#setFromSharedPreferences(SharedPreferences, SharedPreferences.Editor)
     */
    public void setFromSharedPreferences(SharedPreferences preferences, SharedPreferences.Editor editor) {
        // Each value falls back to its class default when the key is missing, so a fresh install
        // yields the same state as a new instance.
        this.allowReadDeviceData = preferences.getBoolean("AllowReadDeviceData",
                DefaultAllowReadDeviceData);
        this.registrationRequired = preferences.getBoolean("RegistrationRequired",
                DefaultRegistrationRequired);
        this.showAdAfterRegistration = preferences.getBoolean("ShowAdAfterRegistration",
                DefaultShowAdAfterRegistration);
        // The stored string is taken as-is and is not passed through setDefaultLocale, so it is
        // not validated again on load.
        this.defaultLocale = preferences.getString("DefaultLocale",
                DefautlDefaultLocale);
        // The mode is stored by its enum name; valueOf below throws IllegalArgumentException if
        // the stored text matches no constant.
        String regMode = preferences.getString("RegistrationMode", DefaultRegistrationMode.toString());

        // The editor is optional; when given, the mode read (or its default) is written back and
        // committed before parsing it.
        if (null != editor) {
            editor.putString("RegistrationMode", String.valueOf(regMode));
            editor.commit();
        }
        this.registrationMode = IAdManager.RegistrationMode.valueOf(regMode);

        this.launchInterval = preferences.getInt("LaunchInterval",
                DefaultRegistrationInterval);
        this.withRegistration = preferences.getBoolean("WithRegistration",
                DefaultWithRegistration);
        this.withSingleOffer = preferences.getBoolean("WithSingleOffer",
                DefaultWithSingleOffer);
        this.showOnFirstLaunch = preferences.getBoolean("ShowOnFirstLaunch",
                DefaultShowOnFirstLaunch);
        // The theme stays null when no ThemeName key was ever stored.
        this.themeName = preferences.getString("ThemeName", null);
        String stylesJsonStr = preferences.getString("Styles", null);
        // Loaded styles are appended to the current list, not swapped in, so calling this twice on
        // one instance duplicates them.
        if (stylesJsonStr != null) {
            populateStyles(stylesJsonStr);
        }
    }
    
    /* (non-Javadoc)
     * @see com.belmetix.mobile.webview.sdk.IAdConfig#saveToSharedPreferences(SharedPreferences.Editor)
     */
    public void saveToSharedPreferences(SharedPreferences.Editor editor) {
        // A null editor makes this a no-op.
        if (null != editor) {
            editor.putBoolean("AllowReadDeviceData", this.allowReadDeviceData);
            editor.putBoolean("RegistrationRequired",
                    this.registrationRequired);
            editor.putBoolean("ShowAdAfterRegistration",
                    this.showAdAfterRegistration);
            editor.putString("DefaultLocale",
                    this.defaultLocale);

            editor.putString("RegistrationMode",
                    String.valueOf(this.registrationMode));

            editor.putInt("LaunchInterval",
                    this.launchInterval);
            editor.putBoolean("WithRegistration",
                    this.withRegistration);
            editor.putBoolean("WithSingleOffer",
                    this.withSingleOffer);
            editor.putBoolean("ShowOnFirstLaunch",
                    this.showOnFirstLaunch);
            // A null theme is skipped, so an older stored ThemeName survives.
            if (null != this.themeName) {
                editor.putString("ThemeName", this.themeName);
            }
            // getStylesJson returns null for a null or empty list, or after a JSON error; then
            // no Styles key is written, and the other settings are still committed.
            JSONArray stylesJSONArray = getStylesJson();
            if (stylesJSONArray != null) {
                editor.putString("Styles", stylesJSONArray.toString());
            }
            editor.commit();
        }
                
    }

    /**
     * Return the JSON array object from styles
     * 
     * @return JSON array representing styles
     */
    public JSONArray getStylesJson() {
        // A null or empty list yields null rather than an empty array.
        if (this.styles != null && !this.styles.isEmpty()) {
            try {
                JSONArray styleJsonArray = new JSONArray();
                for (Map<String, String> data: this.styles) {
                    JSONObject jsonObj = new JSONObject();
                    for (String key: data.keySet()) {
                        // Each map becomes one JSON object with string values, e.g.
                        // {"color":"red"} for a single entry.
                        jsonObj.put(key, data.get(key));
                    }
                    styleJsonArray.put(jsonObj);
                }
                return styleJsonArray;
            } catch (JSONException e) {
                Log.e("Belmetix SDK",
                        "Error while creating json object for styles");
            }
        }
        return null;
    }
    
    /**
     * Populate the styles from input json
     * 
     * @param string representation of styles
     */
    private void populateStyles(String stylesJsonStr) {
        try {
            // Malformed JSON or an element that is not an object ends the loop early; styles added
            // before the error stay in the list.
            JSONArray stylesArray = new JSONArray(stylesJsonStr);
            for (int i = 0; i < stylesArray.length(); i++) {
                JSONObject jsonObj = stylesArray.getJSONObject(i);
                Map<String, String> style = new HashMap<String, String>();
                JSONArray keys = jsonObj.names();
                // an empty style object has no names
                if (keys != null) {
                    for (int j = 0; j < keys.length (); ++j) {
                        String key = keys.getString (j); 
                        // Values are read back as strings, matching the String-to-String maps that
                        // getStylesJson writes.
                        style.put(key, jsonObj.getString(key));
                     }
                }
                this.styles.add(style);
            }
        } catch (JSONException e) {
            Log.e("Belmetix SDK",
                    "Error while creating json object for styles");
        }
    }
}
