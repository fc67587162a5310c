/*
 * Lets the user edit up to five phone numbers kept in the shared "PrefFile" preferences under
 * call_number_1 to call_number_5. onCreate reads them into the five fields, inflates the layout
 * and copies them into five EditTexts. Save reads the boxes back, turns blank or placeholder
 * entries into null, commits and closes, while Cancel closes without writing anything. The five
 * fields are the only link between the stored values and the view.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class CallNumberEdit extends Activity {

	/**
	 * Same file name used by the other screens here, so the numbers and debug keys share one
	 * preference store.
	 */
	private static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Null means no number is stored; setSettings turns null into "" before showing it.
	 */
	private String strCallNumber1;
	private String strCallNumber2;
	private String strCallNumber3;
	private String strCallNumber4;
	private String strCallNumber5;	
	/**
	 * Changed only inside Log; they stay false and empty unless Log receives the exact string
	 * "load" and reads true from the file.
	 */
	private Boolean enableDebug = false;
	private String strDebug = "";

	//log testing routine
	private void Log(String str) {
		// Every message goes to logcat under the app name. The exact strings "load" and "save"
		// also act as commands that read or write enable_debug and string_debug, and the line is
		// then appended to strDebug only while enableDebug is true.
		Log.d((String) getText(R.string.app_name),"CallNumberEdit: "+str);
		
		//save/load preferences
		if (str.equals("load")) {
			// Loading replaces any debug text gathered so far in this instance with the stored
			// copy.
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			enableDebug = settings.getBoolean("enable_debug", false);
			strDebug = settings.getString("string_debug", "");
		}		
		if (str.equals("save")) {
			// The store happens before this "save" line is appended, so the saved text does not
			// include it.
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor spe = settings.edit();			
			//store the variables in preferences
			spe.putBoolean("enable_debug", enableDebug);
			spe.putString("string_debug", strDebug);
			//store the preferences
			spe.commit();
		}
		//save line to the debug string
		if (enableDebug) {strDebug = strDebug + "CallNumberEdit: "+str+"\n";}		
	}	
	
	
	// Load the call phone numbers from the preference file.
	private void loadSettings() {
		Log("Start loadSettings");
		try {
			// getString returns null for a missing key, so a number never saved stays null here; a
			// key holding a non-string value throws and lands in the catch.
			SharedPreferences userDetails = getSharedPreferences(PREF_FILE_NAME,MODE_PRIVATE);
			strCallNumber1 = userDetails.getString("call_number_1", null);
			strCallNumber2 = userDetails.getString("call_number_2", null);
			strCallNumber3 = userDetails.getString("call_number_3", null);
			strCallNumber4 = userDetails.getString("call_number_4", null);
			strCallNumber5 = userDetails.getString("call_number_5", null);			
		} catch (Exception e) {
			Log("!Error loading Settings: "+e.getMessage());
		}
	}

	// Save the user's settings
	private void saveSettings() {
		Log("saveSettings");
		//get the values from the view		
		strCallNumber1 = ((EditText) findViewById(R.id.call_number_phone_number_1_text)).getText().toString();
		// Runs only from the save button, after setContentView, so each lookup finds its EditText.
		strCallNumber2 = ((EditText) findViewById(R.id.call_number_phone_number_2_text)).getText().toString();
		strCallNumber3 = ((EditText) findViewById(R.id.call_number_phone_number_3_text)).getText().toString();
		strCallNumber4 = ((EditText) findViewById(R.id.call_number_phone_number_4_text)).getText().toString();
		strCallNumber5 = ((EditText) findViewById(R.id.call_number_phone_number_5_text)).getText().toString();		
        
		// remove values that we don't want saved, change to null.
		if (strCallNumber1.equalsIgnoreCase("") || strCallNumber1.equalsIgnoreCase("Phone Number")) {strCallNumber1 = null;}
		// An empty box, or one still holding "Phone Number" in any letter case such as "phone
		// number", becomes null. putString with null removes the key, so loadSettings later reads
		// it back as null.
		if (strCallNumber2.equalsIgnoreCase("") || strCallNumber2.equalsIgnoreCase("Phone Number")) {strCallNumber2 = null;}
		if (strCallNumber3.equalsIgnoreCase("") || strCallNumber3.equalsIgnoreCase("Phone Number")) {strCallNumber3 = null;}
		if (strCallNumber4.equalsIgnoreCase("") || strCallNumber4.equalsIgnoreCase("Phone Number")) {strCallNumber4 = null;}
		if (strCallNumber5.equalsIgnoreCase("") || strCallNumber5.equalsIgnoreCase("Phone Number")) {strCallNumber5 = null;}		
		
		//now we can save	
		Log("now saving...");
		try {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			// All five keys go through one editor and one commit, which writes them together and
			// blocks until written.
			SharedPreferences.Editor spe = settings.edit();			
			//store the variables in preferences
			spe.putString("call_number_1", strCallNumber1);
			spe.putString("call_number_2", strCallNumber2);
			spe.putString("call_number_3", strCallNumber3);
			spe.putString("call_number_4", strCallNumber4);
			spe.putString("call_number_5", strCallNumber5);

			//store the preferences
			spe.commit();
		} catch (Exception e) {
			// A failure is only logged, so the button handler still closes the screen with nothing
			// stored.
			Log("!Failed to save settings: "+e.getMessage());
		}
	}

	/**
	 * Needs the layout already set. Nulls become "" so setText always gets text, and the fields
	 * themselves keep the "" afterwards.
	 */
	private void setSettings() {
		Log("setSettings");
		try {
			if (strCallNumber1 == null) {strCallNumber1 = "";}
			if (strCallNumber2 == null) {strCallNumber2 = "";}			
			if (strCallNumber3 == null) {strCallNumber3 = "";}
			if (strCallNumber4 == null) {strCallNumber4 = "";}			
			if (strCallNumber5 == null) {strCallNumber5 = "";}			
			
			//set the values to the view
			EditText textView = (EditText) findViewById(R.id.call_number_phone_number_1_text);
			textView.setText(strCallNumber1);
			textView = (EditText) findViewById(R.id.call_number_phone_number_2_text);
			textView.setText(strCallNumber2);			
			textView = (EditText) findViewById(R.id.call_number_phone_number_3_text);
			textView.setText(strCallNumber3);
			textView = (EditText) findViewById(R.id.call_number_phone_number_4_text);
			textView.setText(strCallNumber4);			
			textView = (EditText) findViewById(R.id.call_number_phone_number_5_text);
			textView.setText(strCallNumber5);					
		} catch (Exception e) {
			Log("!Error setting loaded Settings: "+e.getMessage());
		}
	}	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadSettings touches only preferences, so it may run before setContentView; setSettings
        // needs the inflated views and must come after.
        loadSettings();
        
        setContentView(R.layout.call_number);
        
        setSettings();

        //save button
        //---event handler for the save button; save and close the activity---
        Button saveButton = (Button) findViewById(R.id.call_number_save_button);
        saveButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	//here we save the settings and exit
            	saveSettings();
            	// Closes only after saveSettings returns, whether or not its commit succeeded.
            	finish();
            }

        });
        //cancel button
 	    //---event handler for the cancel button; close the activity---
        Button cancelButton = (Button) findViewById(R.id.call_number_cancel_button);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            // The fields may hold values changed by setSettings, but nothing is written, so the
            // stored numbers stay as they were.
            public void onClick(View v) {
            	//just finish...discard any changes
            	finish();
            }

        });    
    }    
}
