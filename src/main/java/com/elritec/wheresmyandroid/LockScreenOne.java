/*
 * Shows a numeric keypad that builds a typed passcode and compares it with the one stored in the
 * app's preferences, then ends the screen with a result. onCreate restores debug state, loads the
 * saved passcode and wires one listener per key. Digit keys change the shared passcodeString, and
 * enter compares it with savedPasscodeString. goodLogin records the login time and finishes after
 * a 4-second wait on a worker thread. The back key finishes at once through badLogin, and Log also
 * carries the "load" and "save" debug commands.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keypad screen that checks typed digits against the passcode stored in PrefFile and reports the
 * outcome to the caller through setResult: RESULT_OK on a match, RESULT_CANCELED on back.
 */
public class LockScreenOne extends Activity {
	/**
	 * Digits typed so far. Digit keys append to it, while enter (on a mismatch) and clear reset it
	 * to empty.
	 */
	private String passcodeString = "";
	/**
	 * Stays null when "saved_passcode" is absent from the preferences, and onCreate branches on
	 * that null.
	 */
	private String savedPasscodeString;
	/**
	 * Checked before each append, so pressing a fifth digit after "1234" leaves "1234" and only
	 * redisplays it.
	 */
	private int maxPasscodeLength = 4;
	private static final String PREF_FILE_NAME = "PrefFile";

	//debug
	private Boolean enableDebug = false;
	/**
	 * In-memory debug trace, grown only while enableDebug is true and written to the preferences
	 * only when Log receives "save".
	 */
	private String strDebug = "";
	/**
	 * Every message goes to logcat under the app name. The exact texts "load" and "save" also read
	 * or write enable_debug and string_debug. The append runs after either command, so a freshly
	 * loaded true flag records the "load" line itself. It is synchronized, and both the UI thread
	 * and goodLogin's worker thread call it.
	 */
	private synchronized void Log(String text) {
		android.util.Log.d((String) getText(R.string.app_name), "LockScreenOne: " + text);
		if (text.equals("load")) {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	        enableDebug = settings.getBoolean("enable_debug",false);
	        strDebug = settings.getString("string_debug","");
		}
		if (text.equals("save")){
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("enable_debug", enableDebug);
			editor.putString("string_debug", strDebug);
			editor.commit();
		}
		if(enableDebug) strDebug += "LockScreenOne: " + text + "\n";
	}
	private void displayCurrentPasscode() {
		//fill the text box edit with the current passcode string
		try {
			// A failure here, for instance a missing view, is caught and only its message is
			// logged.
			TextView passcodeTextView = (TextView)findViewById(R.id.passcode_edit);
			passcodeTextView.setText(passcodeString);

		}
		catch (Exception e) {
			Log(e.getMessage());
		}
	}
	private void loadSettings(){
		Log("loadSettings");
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        // Logs only whether a passcode exists, never its value.
        savedPasscodeString = settings.getString("saved_passcode", null);
        Log("saved passcode set=" + (savedPasscodeString != null));
	}
	private void saveSettings(){
		// Milliseconds since the epoch, committed synchronously under "last_login_time" before
		// goodLogin continues.
		long last_login_time = java.lang.System.currentTimeMillis();
		//settings saved to shared preference file
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("last_login_time", last_login_time);
		editor.commit();
	}
	private void waitSec(long time){
		Log("Waiting " + time + " seconds");
		try {
			Thread thr = Thread.currentThread();
			// Thread.sleep is static, so this blocks whichever thread calls waitSec. The argument
			// is in seconds, so 4 becomes 4000 ms, and an interruption ends the wait early and is
			// only logged.
			thr.sleep(1000*time);
		}
		catch (InterruptedException e) {
    		Log("!Failed: " +e.getMessage());
    	}
	}
	public void badLogin() {
		// Called on the back key, and finishes with no delay.
		Intent resultIntent = new Intent();
		// The caller sees a cancelled unlock.
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
	public void goodLogin() {
		// The login time is saved and the success text set on the calling thread, while the wait
		// runs separately so that thread is not blocked.
		saveSettings();
		TextView passcode_instructions = (TextView)findViewById(R.id.passcode_instructions);
		// the layout is not set yet when no passcode is saved
		if (passcode_instructions != null)
			passcode_instructions.setText(R.string.passcode_instructions_text_good_login);
		//wait 4 seconds before closing...
		//launch a new thread, de-lay to the program
		Thread thread = new Thread() {
			public void run(){
				try{
					Log("Thread created and running");
					waitSec(4);
					Intent resultIntent = new Intent();
					// setResult and finish are called from the worker thread after the wait.
					setResult(Activity.RESULT_OK, resultIntent);
					// Persists the debug flag and trace just before the screen closes.
					Log("save");
					finish();
				}
				catch (Exception e) {
		    		Log("!Failed to new thread: " +e.getMessage());
		    	}
			}//run
		};//thread
		//start the new thread
		thread.start();
		return;
	}
	//on create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "load" must come first so enableDebug is read before any later message is appended.
		Log("load");
		Log("onCreate");
		loadSettings();
		// Without a saved passcode the toast explains why, and goodLogin starts the delayed
		// RESULT_OK. Execution still continues below and builds the keypad.
		if (savedPasscodeString == null) {
			Log("save");
			Context context = getBaseContext();
			int resid = R.string.passcode_not_set_error;
			Toast msg = Toast.makeText(context, resid , Toast.LENGTH_LONG); 
			msg.show();
			goodLogin();
		}
		// All of the keypad and text view lookups below depend on this layout.
		setContentView(R.layout.passcode_unlock);
		Button one_button = (Button) findViewById(R.id.keypad_1);
		// Each digit key follows the same pattern: append its digit while under the cap, then
		// redisplay, so "12" followed by 3 gives "123".
		one_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 1 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "1";
    			displayCurrentPasscode();
			}
		});
		Button two_button = (Button) findViewById(R.id.keypad_2);
		two_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 2 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "2";
    			displayCurrentPasscode();
			}
		});
		Button three_button = (Button) findViewById(R.id.keypad_3);
		three_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 3 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "3";
    			displayCurrentPasscode();
			}
		});
		Button four_button = (Button) findViewById(R.id.keypad_4);
		four_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 4 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "4";
    			displayCurrentPasscode();
			}
		});
		Button five_button = (Button) findViewById(R.id.keypad_5);
		five_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 5 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "5";
    			displayCurrentPasscode();
			}
		});
		Button six_button = (Button) findViewById(R.id.keypad_6);
		six_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 6 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "6";
    			displayCurrentPasscode();
			}
		});
		Button seven_button = (Button) findViewById(R.id.keypad_7);
		seven_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 7 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "7";
    			displayCurrentPasscode();
			}
		});
		Button eight_button = (Button) findViewById(R.id.keypad_8);
		eight_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 8 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "8";
    			displayCurrentPasscode();
			}
		});
		Button nine_button = (Button) findViewById(R.id.keypad_9);
		nine_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 9 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "9";
    			displayCurrentPasscode();
			}
		});
		Button zero_button = (Button) findViewById(R.id.keypad_0);
		zero_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button 0 clicked");
    			if (passcodeString.length() < maxPasscodeLength)
    				passcodeString = passcodeString + "0";
    			displayCurrentPasscode();
			}
		});
		Button enter_button = (Button) findViewById(R.id.keypad_enter);
		enter_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("Button enter clicked");
    			Log("Passcode entered length=" + passcodeString.length());
    			Log("Saved Passcode set=" + (savedPasscodeString != null));
    			//checking the saved password
    			if (passcodeString.equalsIgnoreCase(savedPasscodeString)){
    				Log("got the thing right");
    				goodLogin();
    			}
    			else {
    				// A wrong attempt clears the entry and shows the error text, so the next
    				// attempt starts from empty.
    				passcodeString = "";
                	displayCurrentPasscode();
                	TextView passcode_instructions = (TextView)findViewById(R.id.passcode_instructions);
                	passcode_instructions.setText("Wrong passcode...");
    			}
			}
		});
		Button clear_button = (Button) findViewById(R.id.keypad_clear);
		clear_button.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				Log("clear button clicked");
				// Clears only the typed digits and leaves the instruction text as it is.
				passcodeString = "";
				displayCurrentPasscode();
			}
		});
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed by returning true after badLogin, and every other key returns false.
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    	    Log("Back button pushed");
        	badLogin();
        	return true;
    	}
    	return false;
	}
}
