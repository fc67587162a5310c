/*
 * Settings screen for the SIM-change alert: it shows and edits whether the alert is on, the stored
 * SIM serial and phone number, and the address the alert goes to. These values are kept in the
 * shared "PrefFile" preferences that the SimCardCheck service reads. onCreate picks a layout by
 * the stored version and wires the buttons, onResume reloads preferences into the views, and
 * onStop and the network button write the views back. The carrier used for email-style alerts is
 * chosen on the SimCardNetworkSelect screen and is only read here. A test button sends a message
 * by plain SMS, or through the carrier route when the address holds "@".
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimCard extends Activity {

	/**
	 * Preferences file shared with the other screens and the check service; the sim_card_ keys
	 * written here are the ones they read.
	 */
	private static final String PREF_FILE_NAME = "PrefFile";
	
	//debug variables
	private Boolean enableDebug = false;
	/**
	 * Debug text built up by Log while enableDebug is set; it is read from and written to
	 * preferences only on the "load" and "save" commands.
	 */
	private String strDebug = "";

	//get settings
	private int VERSION;
	//sim card settings
	private boolean simEnabled;
	/**
	 * These hold the last values loaded from or saved to preferences; saveSettings refreshes them
	 * from the views before writing.
	 */
	private String simNumber;
	private String phoneNumber;
	private String sendToAddress;

	/**
	 * Carrier name saved by SimCardNetworkSelect ("att", "tmobile", "sprint", "verizon" or null);
	 * this screen only reads it, and saveSettings never writes it, so a choice made there is not
	 * overwritten.
	 */
	private String network;
	
	//text views
	TextView simNumberText;
	TextView phoneNumberText;
	TextView sendToAddressText;
	
	//check boxes
	CheckBox simCheckBoxEnabled;

	//Debug function
	private void Log(String strLog) {
		
		//send debug to android console
		Log.d((String) getText(R.string.app_name), "SimCard: " + strLog);

		//get debug settings if called using "load"
		if (strLog.equals("load")) {
			// The exact text "load" makes this call restore the debug flag and buffer from
			// preferences; onCreate and onResume send it first, so later messages are appended to
			// the stored buffer.
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			this.enableDebug = prefs.getBoolean("enable_debug", false);
			this.strDebug = prefs.getString("string_debug", "");
		}

		//save debug settings if called using "save"
		if (strLog.equals("save")) {
			// The exact text "save" writes flag and buffer back; onStop sends it after
			// saveSettings, so the buffer includes that method's messages.
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("enable_debug", this.enableDebug);
			prefsEditor.putString("string_debug", this.strDebug);
			prefsEditor.commit();
		}

		//send to debug string for display on screen
		if (this.enableDebug) {
			// This runs after the load branch, so once the flag has been restored as true, the
			// "load" message itself is appended too.
			this.strDebug = this.strDebug + "SimCard: " + strLog + "\n";
		}

	}

	/**
	 * Only the three fields are blanked; preferences keep the old values until saveSettings runs
	 * from onStop or the network button.
	 */
	private void clearData() {
	
		//Debug
		Log("clearData");

		//clear data from various text views
		simNumberText.setText("");
		phoneNumberText.setText("");
		sendToAddressText.setText("");
		
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and returns it as one string, or null for a
	 * null stream; the stream is not closed here.
	 */
	public static String getContent(final InputStream content) throws IOException {
        if (content == null) {
            return null;
        }
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        while (true) {
            int nRead = content.read(buffer);
            if (nRead < 0) {
                break;
            }
            // Only nRead bytes are copied, so a short last chunk adds no leftover bytes from the
            // previous read.
            result.write(buffer, 0, nRead);
        }
        // decoded once, so a character split between two chunks stays whole
        return result.toString();
    }	

	private void getSimCardData() {
		
		//Debug
		Log("getSimCardData");
		
		//Get network details and location
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		String newSimNumber = tm.getSimSerialNumber();
		String newPhonenumber = tm.getLine1Number();
		
		//debug
		Log("Sim card number = " + newSimNumber);
        Log("Phone number = " + newPhonenumber);
        
		//set the card info
		simNumberText.setText(newSimNumber);
		phoneNumberText.setText(newPhonenumber);
		
	}

	private void loadSettings() {

		//Debug
		Log("loadSettings");

		//load preferences
		try {
		
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			// The current VERSION is the default, so a missing key leaves it unchanged: 0 on the
			// first load, which selects the free layout in onCreate.
			VERSION = prefs.getInt("version", VERSION);
			simEnabled = prefs.getBoolean("sim_card_sim_enabled", false);
			simNumber = prefs.getString("sim_card_sim_number", null);
			phoneNumber = prefs.getString("sim_card_phone_number", null);
			sendToAddress = prefs.getString("sim_card_send_to_adress", null);
			network = prefs.getString("sim_card_network", null);
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Error loading Settings: " + e.getMessage());
			
		}
		
		//debug
		Log("Settings were saved and are as follows: \n" +
				"  version=" + Integer.toString(VERSION) + "\n" +
				"  simEnabled=" + Boolean.toString(simEnabled) + "\n" +
				"  simNumber=" + simNumber + "\n" +
				"  phoneNumber=" + phoneNumber + "\n" +
				"  sendToAddress=" + sendToAddress + "\n" +
				"  network=" + network);
		
	}

	/**
	 * The typed fields are saved before the carrier screen opens, so when this screen returns and
	 * onResume refills the views from preferences, the edits are not replaced by older stored
	 * values.
	 */
	private void networkSelect() {
		
		//debug
		Log("networkSelect");
		
		//save settings
		saveSettings();
		
		//debug
		Log("settings saved now fire up sim card newtwork select activity");
		
		//launch network select activity
		Intent networkSelectActivity = new Intent(this, SimCardNetworkSelect.class);
		startActivity(networkSelectActivity);
		
	}
	
	/**
	 * Copies the checkbox and fields into the member variables and commits them; the network key
	 * is left out, so the carrier stays as SimCardNetworkSelect saved it.
	 */
	private void saveSettings() {

		//debug
		Log("saveSettings");
		
		//set vars from view
		simEnabled = simCheckBoxEnabled.isChecked();
		Log("simEnabled = " + Boolean.toString(simEnabled));
		simNumber = simNumberText.getText().toString();
		Log("simNumber = " + simNumber);
		phoneNumber = phoneNumberText.getText().toString();
		Log("phoneNumber = " + phoneNumber);
		sendToAddress = sendToAddressText.getText().toString();
		Log("sendToAddress = " + sendToAddress);
		
		if (simNumber == "") {
			simNumber = null;
		}
		if (simNumber == " ") {
			simNumber = null;
		}
		if (phoneNumber == "") {
			phoneNumber = null;
		}
		if (phoneNumber == " ") {
			phoneNumber = null;
		}
		if (sendToAddress == "") {
			sendToAddress = null;
		}
		if (sendToAddress == " ") {
			sendToAddress = null;
		}
		
		//save to preferences
		Log("now saving...");
		try {
		
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("sim_card_sim_enabled", simEnabled);
			prefsEditor.putString("sim_card_sim_number", simNumber);
			prefsEditor.putString("sim_card_phone_number", phoneNumber);
			prefsEditor.putString("sim_card_send_to_adress", sendToAddress);
			// commit writes synchronously, so the values are in storage by the time this method
			// returns.
			prefsEditor.commit();
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Failed to save settings: " + e.getMessage());
			
		}
		
		//Debug
		Log("Settings were saved and are as follows: \n" +
				"  simEnabled=" + Boolean.toString(simEnabled) + "\n" +
				"  simNumber=" + simNumber + "\n" +
				"  phoneNumber=" + phoneNumber + "\n" +
				"  sendToAddress=" + sendToAddress);
		
	}

	/**
	 * Sends the alert as an SMS routed by the saved carrier. For att the text goes to the fixed
	 * number 111 as sendto + "(Where's My Droid)" + message, and for tmobile it goes to 500 with
	 * '#' around the title. For sprint and verizon it goes straight to the address with the title
	 * on its own line. Any exception is caught, logged and shown as a long failure toast.
	 */
	private void sendEmailSMS(String sendto, String textMsg) {
		
		//Debug
		Log("Sending Email SMS to: " + sendto + " Message: " + textMsg);

		try {

			//set up sms manager
			SmsManager sm = SmsManager.getDefault();

			//send network specific messages
			String messageText = "Where's My Droid";

			// Comparisons ignore case, so a stored "ATT" still takes this branch.
			if (network.equalsIgnoreCase("att")) {
				sm.sendTextMessage("111", null, sendto + "(Where's My Droid)"+ textMsg, null, null);
			}

			if (network.equalsIgnoreCase("tmobile")) {
				sm.sendTextMessage("500", null, sendto + "#Where's My Droid#"+ textMsg, null, null);
			}

			if (network.equalsIgnoreCase("sprint")) {
				sm.sendTextMessage(sendto, null, messageText+"\n" + textMsg, null, null);
			}

			if (network.equalsIgnoreCase("verizon")) {
				sm.sendTextMessage(sendto, null, messageText+"\n" + textMsg, null, null);
			}

			//toast for debug
			Toast.makeText(getBaseContext(), R.string.sim_card_test_email_sms_good, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {

			//Log problem
			Log("Failed to send: " + e.getMessage());
			
			//toast for debug
			Toast.makeText(getBaseContext(), R.string.sim_card_test_email_sms_fail, Toast.LENGTH_LONG).show();

		}
	}


	/**
	 * Sends textMsg as one plain SMS; no sent or delivery intents are passed, so the success toast
	 * means only that the send call returned without throwing.
	 */
	private void sendSMS(String sendto, String textMsg) {

		//Debug
		Log("Sending SMS to: " + sendto + " Message: " + textMsg);
		
		try {

			//set up sms manager
			SmsManager sm = SmsManager.getDefault();

			//send the message
			sm.sendTextMessage(sendto, null, textMsg, null, null);

			//toast for debug
			Toast.makeText(getBaseContext(), R.string.sim_card_test_sms_good, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {

			//Log problem
			Log("Failed to send: " + e.getMessage());

			//toast for debug
			Toast.makeText(getBaseContext(), R.string.sim_card_test_sms_fail, Toast.LENGTH_SHORT).show();

		}

	}
	
	/**
	 * Pushes the loaded values into the views; a failure is logged rather than ending the screen.
	 */
	private void setSettings() {
		
		//debug
		Log("setSettings");
		
		//add settings to view
		try {
		
			simCheckBoxEnabled.setChecked(simEnabled);
			simNumberText.setText(simNumber);
			phoneNumberText.setText(phoneNumber);
			sendToAddressText.setText(sendToAddress);
			
		} catch (Exception e) {
			
			//Log problem
			Log("!Error setting loaded Settings: " + e.getMessage());
			
		}		

	}
	
	/**
	 * The address is read straight from the field, not from saved settings, so an unsaved edit can
	 * be tested. Text containing "@" takes the carrier route; anything else, such as a bare
	 * number, is sent as a plain SMS.
	 */
	private void testSend() {
		
		//get sendto address
		Log("testSend");
		String sendto = sendToAddressText.getText().toString();
		Log("sendto = " + sendto);

		//use sms of email sms
		if (sendto.contains("@")) {
			sendEmailSMS(sendto, (String) getText(R.string.sim_card_test_send));
		} else {
			sendSMS(sendto, (String) getText(R.string.sim_card_test_send));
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
		
		//load pro or free layout
		if (VERSION == 0) {
			// loadSettings ran first because the layout depends on the stored version: 0 gives the
			// free layout, 1 the pro layout, and any other value, such as 2, the dev layout.
			Log("free version layout");
			setContentView(R.layout.sim_card);
		} else if (VERSION == 1) {
			Log("pro version layout");
			setContentView(R.layout.sim_card_pro);
		} else {
			Log("dev version layout");
			setContentView(R.layout.sim_card_dev);
		}

		//set up the view
		//check boxes
		simCheckBoxEnabled = (CheckBox) findViewById(R.id.sim_card_enable_sim_card_notify);
		//text views
		simNumberText = (TextView) findViewById(R.id.sim_card_number_text);
		// These lookups must follow setContentView, and each of the three layouts has to define
		// these ids, since the later methods use the fields directly.
		phoneNumberText = (TextView) findViewById(R.id.phone_number_text);
		sendToAddressText = (TextView) findViewById(R.id.send_to_address);
		
		// Look up the AdView as a resource and load a request.
		if (VERSION == 0) {
		    // Only the free layout loads an ad; requests from the emulator and the listed devices
		    // are marked as test requests.
		    AdView adView = (AdView)this.findViewById(R.id.ad_mob_view);
		    AdRequest adRequest = new AdRequest();
		    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);		// Emulator
		    adRequest.addTestDevice("358279015661549");
		    adRequest.addTestDevice("358355021486366");
		    adView.loadAd(adRequest);
		}
	    
		//handle "Get Data" button click
		Button getDataButton = (Button) findViewById(R.id.get_info_button); 	
		// Get Data only fills the fields; the values reach preferences when saveSettings runs
		// later.
		getDataButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("getDataButton");
				getSimCardData();
			}
		});

		//handle "Done" button click
		Button doneButton = (Button) findViewById(R.id.sim_card_done_button); 	
		// Done only finishes the activity; onStop then saves the fields, so Done keeps the edits.
		doneButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("doneButton");
				finish();
			}
		});

		//handle "Clear" button click
		Button clearButton = (Button) findViewById(R.id.sim_card_clear_button); 	
		clearButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("clearButton");
				clearData();
			}
		});

		//handle "Test send" button click
		Button testSendButton = (Button) findViewById(R.id.sim_card_test_send_button); 	
		testSendButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("testSendButton");
				testSend();
			}
		});

		//handle "Network select" button click
		Button networkSelectButton = (Button) findViewById(R.id.sim_card_network_select_button); 	
		networkSelectButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("networkSelectButton");
				networkSelect();
			}
		});
		
	}


	/**
	 * Runs on every return to the front, including after SimCardNetworkSelect closes, so the views
	 * are refilled from what is stored in preferences.
	 */
	@Override
	public void onResume() {
		
		//Initialize
		super.onResume();

		//Debug
		Log("load");
		Log("onResume");

		//get settings
		loadSettings();
		setSettings();
		
		//Set soft keyboard state
		Window window = getWindow();
		// Keeps the soft keyboard hidden when the screen shows, even though the text fields can
		// take focus.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	

	/**
	 * Writes the views back, then sends "save" last so the stored debug buffer includes the save
	 * messages.
	 */
	@Override
	public void onStop() {
		
		//Initialize
		super.onStop();
		
		//Debug
		Log("onStop");
		
		//set settings
		saveSettings();

		//Debug
		Log("save");
		
	}
	
}
