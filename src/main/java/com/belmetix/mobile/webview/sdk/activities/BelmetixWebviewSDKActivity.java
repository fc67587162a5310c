package com.belmetix.mobile.webview.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.elritec.wheresmyandroid.R;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdManager;

public class BelmetixWebviewSDKActivity extends Activity {
    private IAdManager adManager;
    private Button registrationButton;
    private Button multiAdButton;
    private Button clearButton;

    private void prefillRegistrationData() {
        adManager.setRegistrationData("first_name", "John");
        adManager.setRegistrationData("last_name", "Public");
    }

    private void setupViews() {
        // These two buttons are looked up by resource ids from the R.array group, and the cast
        // will fail at runtime if those ids do not resolve to Buttons.
        registrationButton = (Button) findViewById(R.array.entries_list_preference);
        registrationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startRegistrationActivity();
            }
        });

        multiAdButton = (Button) findViewById(R.array.entryvalues_list_preference);
        multiAdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startMultiOfferActivity();
            }
        });

        clearButton = (Button) findViewById(R.id.main_button_clear);
        clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                clearRegistrationData();
            }
        });
    }

    /**
     * Example of setting registration mode: RegistrationAdHoc
     */
    private void startRegistrationAdHoc() {
        adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAdHoc);
    }

    /**
     * Example of setting registration mode: RegistrationAfterIntervalInLaunches
     */
    private void startRegistrationAfterLaunchCount(int count) {
        // The interval is set before the mode, so that the launch-count mode is already configured
        // when it becomes active.
        adManager.setRegistrationInterval(count);
        adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAfterIntervalInLaunches);
    }

    /**
     * Example of setting registration mode: RegistrationAtLaunch
     */
    private void startRegistrationAtLaunch() {
        adManager.setRegistrationMode(IAdManager.RegistrationMode.RegistrationAtLaunch);
    }

    /**
     * Code that clears any previously completed registration data.
     */
    public void clearRegistrationData() {
        adManager.clearRegistrationStorage();
    }

    /**
     * Code used to update UI elements and/or grant rewards after registration data has been
     * input by the user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SHOW_AD_REQUEST with RESULT_OK is treated as a completed registration; any other
        // result is ignored.
        if (requestCode == IAdManager.SHOW_AD_REQUEST &&
                resultCode == Activity.RESULT_OK) {
            // After registration, update UI elements and/or grant rewards here.
            Log.d("Belmetix SDK", "Received activity result");
        }
    }

    /**
     * Creates the WebView SDK ad manager and sets up the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad manager must exist before the registration mode is set and before the buttons,
        // whose handlers use it, are wired up.
        adManager = AdManagerFactory.createInstance(getApplication());
        startRegistrationAdHoc();

        setContentView(R.layout.admob_preference);
        setupViews();
        // Prefill runs after setupViews, so the buttons are already usable when the sample name
        // values are set.
        prefillRegistrationData();
    }

    /**
     * protected method for starting the MultiAd {@link Activity}.
     */
    protected void startMultiOfferActivity() {
        adManager.startMultiOfferActivity(this);
    }

    /**
     * protected method for starting the registration {@link Activity}
     */
    protected void startRegistrationActivity() {
        adManager.startRegistrationActivity(BelmetixWebviewSDKActivity.this);
    }

    /**
     * public method that returns the adManager object to any other {@link Activity} based on user
     * requests and needs.
     * 
     * @return IAdManager instance.
     * 
     */
        public IAdManager getAdManager() {
            return adManager;
        }
    }
