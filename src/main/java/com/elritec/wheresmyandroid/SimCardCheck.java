package com.elritec.wheresmyandroid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Background check that compares the current SIM serial and line number against the stored ones.
 * On a change it sends one alert to the send-to address, then stops itself.
 */
public class SimCardCheck extends Service { 

	private static final String PREF_FILE_NAME = "PrefFile";

	//debug variables
	private Boolean enableDebug = false;
	private String strDebug = "";

	//get settings
	private int VERSION = 0;
	//sim card settings
    private boolean simEnabled;
    private String simNumber;
    private String phoneNumber;
	private String sendToAddress;

	//add stored card data
	private String currentSimNumber;
	private String currentPhoneNumber;
	
	private String network;
	
	//private variables
    boolean smsSent = false;

	//Debug function
	private void Log(String strLog) {

		//send debug to android console
		Log.d((String) getText(R.string.app_name), "SimCardCheck: " + strLog);

		//get debug settings if called using "load"
		if (strLog.equals("load")) {
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			this.enableDebug = prefs.getBoolean("enable_debug", false);
			this.strDebug = prefs.getString("string_debug", "");
		}

		//save debug settings if called using "save"
		if (strLog.equals("save")) {
			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("enable_debug", this.enableDebug);
			prefsEditor.putString("string_debug", this.strDebug);
			prefsEditor.commit();
		}

		//send to debug string for display on screen
		if (this.enableDebug) {
			this.strDebug = this.strDebug + "SimCardCheck: " + strLog + "\n";
		}

		}
	
	private void compareSimCardData() {
		
		//debug for logcat
		Log("compareSimCardData");
		
		//compare values
        boolean mismatch = false;
        // A null serial, with no card read, counts as unchanged, so a missing card alone never
        // raises an alert.
        if (currentSimNumber != null) {
        
        	//debug for logcat
            Log("checking sim card");
        	
            // With a present card and no stored serial, equalsIgnoreCase(null) is false, so this
            // counts as a change.
            if (currentSimNumber.equalsIgnoreCase(simNumber)) {
            	//debug for logcat
                Log("sim card has not changed");
            } else {
            	//debug for logcat
                Log("!sim card has changed");
                mismatch = true;
            }
        } else {
            //debug for logcat
        	Log("sim null - proly no card");
            mismatch = false;
        }
        
        if (currentPhoneNumber != null) {
        	
        	//debug for logcat
        	Log("checking phone number");

            if (currentPhoneNumber.equalsIgnoreCase(phoneNumber)) {
            	
            	//debug for logcat
            	Log("phone number has not changed");
                
            } else {
            	
            	//debug for logcat
            	Log("!phone number has changed");
                // A changed number alone is enough to alert, even if the serial matches.
                mismatch = true;
            }
        } else {
            //debug for logcat
        	Log("phone number null.. proly no card");
        }

        // Both checks share one flag, so a single alert covers either change.
        if (mismatch) {
        	
            Log("match failed");
            // Sent at most once per start, after both values have been compared.
            matchFail();
        }
		
        //close the service
        stopService();
		
	}
	
	private void getSimCardData() {
		
		//debug for logcat
		Log("getSimCardData");
		
		//Get network details and location
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		currentSimNumber = tm.getSimSerialNumber();
		currentPhoneNumber = tm.getLine1Number();
		
		//debug
		Log("currentSimNumber=" + currentSimNumber);
        Log("currentPhoneNumber=" + currentPhoneNumber);
		
	}

	private void loadSettings() {

		//debug for logcat
		Log("Start loadSettings");

		//load preferences
		try {

			SharedPreferences prefs = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			VERSION = prefs.getInt("version", VERSION);
			simEnabled = prefs.getBoolean("sim_card_sim_enabled", false);
			simNumber = prefs.getString("sim_card_sim_number", null);
			phoneNumber = prefs.getString("sim_card_phone_number", null);
			sendToAddress = prefs.getString("sim_card_send_to_adress", null);
			network = prefs.getString("sim_card_network", null);
			
			//debug
			Log("Settings loaded and are as follows: \n" +
					"  version=" + Integer.toString(VERSION) + "\n" +
					"  simEnabled=" + Boolean.toString(simEnabled) + "\n" +
					"  simNumber=" + simNumber + "\n" +
					"  phoneNumber=" + phoneNumber + "\n" +
					"  sendToAddress=" + sendToAddress + "\n" +
					"  network=" + network);

		} catch (Exception e) {

			//Log problem
			Log("!Error loading Settings: " + e.getMessage());

		}
	}
	
	/**
	 * The message carries both current values, and either may print as "null".
	 */
	private void matchFail() {
		
		//Debug
		Log("matchFail");
		
		//create sms message
		String messageBody = "New simcard number = " + currentSimNumber + " New phone number = " + currentPhoneNumber;
		
		//is the sent to an email or phone number
		if (sendToAddress.contains("@")) {
			
			//Debug
			Log("sentTo is and email");
			
			//send email
			sendEmailSMS(sendToAddress, messageBody);
			
		} else {
		
			//Debug
			Log("sendTo is a phone");
			
			//send sms
			sendSMS(sendToAddress, messageBody);
		}

	}

	private void sendEmailSMS(String sendto, String textMsg) {
		
		//Debug
		Log("Sending Email SMS to: " + sendto + " Message: " + textMsg);
		
		try {
			
			//set up sms manager
			SmsManager sm = SmsManager.getDefault();
			
			//send network specific messages
			String messageText = "Where's My Droid";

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

		} catch (Exception e) {

			//Log problem
			Log("Failed to send: " + e.getMessage());
			
		}
	}


	private void sendSMS(String sendto, String textMsg) {
		
		//Debug
		Log("Sending SMS to: " + sendto + " Message: " + textMsg);
		
		try {
			
			//set up sms manager
			SmsManager sm = SmsManager.getDefault();

			//send an sms with the message
			sm.sendTextMessage(sendto, null, textMsg, null, null);

		} catch (Exception e) {

			//Log problem
			Log("Failed to send: " + e.getMessage());

		}
		
	}
	private void stopService() {
		
		//Debug
		Log("Stopping service");
		// Writes the debug text gathered during this run back to preferences before stopping.
		Log("save");
		
		//stop this service
		stopSelf();
		
	}	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not offered.
		return null;
	}
	
	@Override
    public void onCreate() {

		//Initialize the service
		super.onCreate();        
    }

	/**
	 * Each start reloads settings, so changes made on the settings screen apply to the next check.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		//Initialize the service
		super.onStart(intent, startId);        

		//Debug
		Log("load");
		Log("start sim card check");
		
		//get settings
		loadSettings();
		
		//check sim enabled
		if (simEnabled == true) {
			
		//Debug
		Log("simEnabled is true");
			
		//continue
		getSimCardData();
		// getSimCardData must run first, because the comparison reads the fields it fills.
		compareSimCardData();
		} else {
			
			//Debug
			Log("simEnabled is false - kill service");
			
			//close the service
            stopService();
            
		}
		
	}
	
}
