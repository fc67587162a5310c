/*
 * Lets the user pick the carrier used for email-style alerts and stores it under
 * "sim_card_network" in the shared preferences that SimCard and the SimCardCheck service read.
 * onCreate loads the stored value, finds the five radio buttons and checks the matching one. Save
 * writes the checked choice and closes; Cancel closes without writing.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class SimCardNetworkSelect extends Activity {

	/**
	 * Same preferences file as SimCard and SimCardCheck, so the carrier saved here is the one they
	 * use.
	 */
	private static final String PREF_FILE_NAME = "PrefFile";
	
	//debug variables
	private Boolean enableDebug = false;
	/**
	 * Restored by Log("load") in onCreate; this screen never sends "save", so lines added here are
	 * not written back.
	 */
	private String strDebug = "";

	//sim card settings
	private String network;
	
	//radio buttons
	private RadioButton none;
	/**
	 * One button per carrier plus none; setSettings and saveSettings map each of them to a stored
	 * string.
	 */
	private RadioButton att;
	private RadioButton tmobile;
	private RadioButton sprint;
	private RadioButton verizon;

	//Debug function
	private void Log(String strLog) {
		
		//send debug to android console
		Log.d((String) getText(R.string.app_name), "SimCardNetworkSelect: " + strLog);

		//get debug settings if called using "load"
		if (strLog.equals("load")) {
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			this.enableDebug = prefs.getBoolean("enable_debug", false);
			this.strDebug = prefs.getString("string_debug", "");
		}

		//save debug settings if called using "save"
		if (strLog.equals("save")) {
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("enable_debug", this.enableDebug);
			prefsEditor.putString("string_debug", this.strDebug);
			prefsEditor.commit();
		}

		//send to debug string for display on screen
		if (this.enableDebug) {
			this.strDebug = this.strDebug + "SimCardNetworkSelect: " + strLog + "\n";
		}

	}

	private void loadSettings() {

		//Debug
		Log("Start loadSettings");

		//load preferences
		try {
			
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			// A missing key gives null, which setSettings shows by checking none.
			network = prefs.getString("sim_card_network", null);
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Error loading Settings: " + e.getMessage());
			
		}
		
		//debug
		Log("Settings were saved and are as follows: \n" +
				"  network=" + network);
		
	}

	/**
	 * The buttons are checked in order and a later checked one wins. If none is checked, network
	 * keeps the value from loadSettings, so Save rewrites the old choice; with att checked, "att"
	 * is stored.
	 */
	private void saveSettings() {

		//debug
		Log("saveSettings");
		
		//set vars from view
		if (none.isChecked()) {
			network = null;
		}
		if (att.isChecked()) {
			network = "att";
		}
		if (tmobile.isChecked()) {
			network = "tmobile";
		}
		if (sprint.isChecked()) {
			network = "sprint";
		}
		if (verizon.isChecked()) {
			network = "verizon";
		}
        
		//save to preferences
		Log("now saving...");
		try {
		
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			// putString with null removes the key, so choosing none makes readers fall back to
			// their null default.
			prefsEditor.putString("sim_card_network", network);
			prefsEditor.commit();
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Failed to save settings: " + e.getMessage());
			
		}
		
		//Debug
		Log("Settings were saved and are as follows: \n" +
				"  network=" + network);
		
	}
	
	private void setSettings() {
		
		//debug
		Log("setSettings");
		
		//add settings to view
		try {
		
			// Matching ignores case; a stored value that is none of the four names checks no
			// button.
			if (network != null) {
				if (network.equalsIgnoreCase("att")) {
					Log("set att");
					att.setChecked(true);
				}
				if (network.equalsIgnoreCase("tmobile")) {
					Log("set tmobile");
					tmobile.setChecked(true);
				}
				if (network.equalsIgnoreCase("sprint")) {
					Log("set sprint");
					sprint.setChecked(true);
				}
				if (network.equalsIgnoreCase("verizon")) {
					Log("set verizon");
					verizon.setChecked(true);
				}
			} else {
				Log("no network selected");
				none.setChecked(true);
			}
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Error setting loaded Settings: " + e.getMessage());
			
		}		

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//Initialize
		super.onCreate(savedInstanceState);

		//Debug
		Log("load");
		Log("onCreate");

		//get settings
		loadSettings();
		
		//load the view
		setContentView(R.layout.sim_card_network_select);

		//set up the view
		none = (RadioButton) findViewById(R.id.sim_card_network_select_none);
		// setSettings needs these references, so it runs only after all five are found; called
		// earlier, the exception would be caught and logged and no button would be checked.
		att = (RadioButton) findViewById(R.id.sim_card_network_select_att);
		tmobile = (RadioButton) findViewById(R.id.sim_card_network_select_tmobile);
		sprint = (RadioButton) findViewById(R.id.sim_card_network_select_sprint);
		verizon = (RadioButton) findViewById(R.id.sim_card_network_select_verizon);
		
		//set settings
		setSettings();
		
		//handle "Save" button click
		Button saveButton = (Button) findViewById(R.id.sim_card_network_select_save_button); 	
		saveButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The choice is written before finish, so SimCard's onResume, which reloads
				// preferences, sees it.
				saveSettings();
				finish();
			}
		});

		//handle "Cancel" button click
		Button cancelButton = (Button) findViewById(R.id.sim_card_network_select_cancel_button); 	
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Cancel leaves preferences untouched, so the earlier carrier stays in effect.
				finish();
			}
		});
		
	}
	
}
