/*
 * Demo screen whose four buttons drive the ad manager. onCreate gets the manager from
 * AdManagerFactory, then inflates the layout and wires the buttons. Each ad helper reads the
 * manager's current IAdConfig, changes registration mode, registration or offer flags on that
 * object, and hands it back through showAd, or through setAdConfig to store it without showing.
 * The manager is the only state shared between the handlers.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;

import java.util.HashMap;
import java.util.Map;

public class BelmetixWebviewSDKActivity extends Activity {

    /**
     * The Ad Manager
     */
    private IAdManager adManager;
    
    private Button registrationButton;
    private Button multiAdButton;
    private Button showAdButton;
    private Button clearButton;
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is assigned before any listener exists, so no click handler can reach a null
        // adManager.
        adManager = AdManagerFactory.createInstance(getApplication());
        
        setContentView(R.layout.main);
        // Must follow setContentView, because findViewById only searches the inflated layout and
        // would return null before it, making setOnClickListener throw.
        setupViews();
    }
    
    /**
     * Start the registration activity
     */
    protected void startRegistrationActivity() {
        // Acts only when the manager reports no valid registration data; otherwise the click does
        // nothing.
        if(!adManager.hasValidRegistrationData()) {
            IAdConfig adConfig = adManager.getAdConfig();
            // set the registration mode to Ad hoc
            adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAdHoc);
            // set the with registration to true
            adConfig.setWithRegistration(true);
            adManager.showAd(adConfig);
        }
    }
    
    /**
     * Start the multi offer activity
     */
    protected void startMultiOfferActivity() {
        IAdConfig adConfig = adManager.getAdConfig();
        // Clears the single-offer flag, which defaults to true in AdConfig. The change stays on
        // the config object returned by getAdConfig.
        adConfig.setWithSingleOffer(false);
        adManager.showAd(adConfig);
    }
    
    /**
     * Start offer..
     */
    protected void startShowAd() {
        IAdConfig adConfig = adManager.getAdConfig();
        adManager.showAd(adConfig);
    }
    
    /**
     * Clear registration data
     */
    public void clearRegistrationData() {
        // Removes the stored registration data, so a later registration click passes the
        // hasValidRegistrationData check again.
        adManager.clearRegistrationStorage();
    }
    
    /**
     * Registration mode ad hoc
     */
    private void setRegistrationAdHoc() {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAdHoc);
        // Unlike the other helpers, this stores the changed config through setAdConfig and shows
        // nothing.
        adManager.setAdConfig(adConfig);
    }
    
    /**
     * Show registration after launch
     * @param after
     */
    private void showRegistrationAfterLaunchCount(int after) {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        // For example, after = 3 stores a launch interval of 3 together with the
        // interval-in-launches mode, with registration turned on.
        adConfig.setLaunchInterval(after);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
        adManager.showAd(adConfig);
    }
    
    /**
     * Registration at launch
     */
    private void showRegistrationAtLaunch() {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(true);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        adManager.showAd(adConfig);
    }
    
    
    private void showAdAfterLaunchCount(int after) {
        IAdConfig adConfig = adManager.getAdConfig();
        // Same steps as showRegistrationAfterLaunchCount, but with registration turned off, so
        // only the offer is requested.
        adConfig.setWithRegistration(false);
        adConfig.setLaunchInterval(after);
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
        adManager.showAd(adConfig);
    }

    private void showAdAtLaunch() {
        IAdConfig adConfig = adManager.getAdConfig();
        adConfig.setWithRegistration(false);
        // At-launch mode with registration off. The launch interval keeps whatever value the
        // config already held.
        adConfig.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
        adManager.showAd(adConfig);
    }

    // Tests for prepopulating the data for testing the auto registration
    private void prefillRegistrationData() {
        
        // Builds a fixed sample map of registration fields and passes it to the manager for
        // testing automatic registration.
        Map<String, String> registrationData = new HashMap<String, String>();
        registrationData.put("first_name", "John");
        registrationData.put("last_name", "Public");
        registrationData.put("email", "johnpublic@test.example");
        registrationData.put("postal_code", "11201");
        registrationData.put("country", "US");
        adManager.setRegistrationData(registrationData);
    }
    

    /**
     * Each listener only delegates to one helper, so the behaviour lives in the helpers above.
     */
    private void setupViews() {
        registrationButton = (Button) findViewById(R.id.registration_button);
        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRegistrationActivity();
            }
        });
        
        multiAdButton = (Button) findViewById(R.id.multioffer_button);
        multiAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMultiOfferActivity();
            }
        });
        
        showAdButton = (Button) findViewById(R.id.showad_button);
        showAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startShowAd();
            }
        });
        
        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearRegistrationData();
            }
        });
    }
    
}
