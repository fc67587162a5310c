/*
 * Lets the user set a four-digit passcode on a keypad, reusing the unlock layout with edit
 * instructions. onCreate restores debug state, loads the saved passcode (empty if none) and shows
 * it. Digit keys append to passcodeString up to maxPasscodeLength and redisplay it, and Clear
 * empties it. Enter saves and closes only when the length is at least four; otherwise it swaps the
 * instructions for an error text. passcodeString is the single state shared by every handler and
 * by the save.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ChangePasscode extends Activity {
	
	private static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Digit keys stop appending once passcodeString reaches this length; Enter checks its own
	 * literal of 4.
	 */
	private int maxPasscodeLength = 4;
	/**
	 * Starts as the saved passcode, so opening the screen and pressing Enter at once re-saves it
	 * unchanged.
	 */
	private String passcodeString = "";
	private Boolean enableDebug = false;
	private String strDebug = "";
	
	//log testing routine
	private void Log(String str) {
		// Besides writing to logcat, the exact strings "load" and "save" read or write
		// enable_debug and string_debug in the preference file, and any line is appended to
		// strDebug while enableDebug is true.
		android.util.Log.d((String) getText(R.string.app_name),"ChangePasscode: "+str );
		//save/load preferences
		if (str.equals("load")) {
			SharedPreferences settings = ChangePasscode.this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			enableDebug = settings.getBoolean("enable_debug", false);
			strDebug = settings.getString("string_debug", "");
		}		
		if (str.equals("save")) {
			// The store happens before this "save" line is appended, so the stored text lacks it.
			SharedPreferences settings = ChangePasscode.this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
			SharedPreferences.Editor spe = settings.edit();			
			//store the variables in preferences
			spe.putBoolean("enable_debug", enableDebug);
			spe.putString("string_debug", strDebug);
			//store the preferences
			spe.commit();
		}
		//save line to the debug string
		if (enableDebug) {strDebug = strDebug + "ChangePasscode: "+str+"\n";}		
	}	
	
	// display the current passcode.
	private void displayCurrentPasscode() {
		try {
			// The passcode is shown as plain digits; an exception here is caught and its message
			// logged.
			TextView passcodeEdit = (TextView)findViewById(R.id.passcode_edit);
			passcodeEdit.setText(passcodeString);
		} catch (Exception e) {
			Log(e.getMessage());
		}
	}

	
	// Load the saved passcode, empty if none is saved.
	private void loadSettings() {
		Log("loadSettings");
		SharedPreferences userDetails = ChangePasscode.this.getSharedPreferences(PREF_FILE_NAME,MODE_PRIVATE);
		// A missing key gives null, replaced by "" so the key handlers can call length() and
		// append without a null check.
		passcodeString = userDetails.getString("saved_passcode", null);
		if (passcodeString == null) {
			passcodeString = "";
		}
		Log("saved passcode length="+passcodeString.length());
	}
	
	// Save the user's settings
	private void saveSettings() {
		// We need an Editor object to make changes
		SharedPreferences settings = ChangePasscode.this.getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
		// commit writes synchronously, so the new passcode is stored before finish runs in the
		// Enter handler.
		SharedPreferences.Editor spe = settings.edit();		
		spe.putString("saved_passcode", passcodeString);
		spe.commit();
	}	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//load preferences
		Log("load");
		
		// Log("load") has already run, so this line is captured in strDebug whenever the stored
		// flag is on.
		Log("onCreate");

		setContentView(R.layout.passcode_unlock);
		
		//change the message
		TextView tv = (TextView)findViewById(R.id.passcode_instructions);
		// Swaps the unlock wording for the edit instructions; Enter later replaces it with the
		// error text when too short.
		tv.setText(R.string.passcode_instructions_text_edit);
		
		//load the current passcode
		loadSettings();

		//display the current passcode
		displayCurrentPasscode();
		
		//for the key pad buttons
		Button oneKey = (Button) findViewById(R.id.keypad_1);
		// Each digit key appends only while under the cap. For example, with "1234" shown,
		// pressing 1 leaves "1234" and just redisplays it.
		oneKey .setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 1 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "1";
				}
				displayCurrentPasscode();
			}
		});
		Button twoKey = (Button) findViewById(R.id.keypad_2);
		twoKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 2 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "2";
				}
				displayCurrentPasscode();
			}
		});
		Button threeKey = (Button) findViewById(R.id.keypad_3);
		threeKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 3 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "3";
				}
				displayCurrentPasscode();
			}
		});
		Button fourKey = (Button)findViewById(R.id.keypad_4);
		fourKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 4 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "4";
				}
				displayCurrentPasscode();
			}
		});
		Button fiveKey = (Button)findViewById(R.id.keypad_5);
		fiveKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 5 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "5";
				}
				displayCurrentPasscode();
			}
		});
		Button sixKey = (Button)findViewById(R.id.keypad_6);
		sixKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 6 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "6";
				}
				displayCurrentPasscode();
			}
		});
		Button sevenKey = (Button) findViewById (R.id.keypad_7);
		sevenKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 7 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "7";
				}
				displayCurrentPasscode();
			}
		});
		Button eightKey = (Button) findViewById (R.id.keypad_8);
		eightKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 8 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "8";
				}
				displayCurrentPasscode();	
			}
		});
		Button nineKey = (Button) findViewById (R.id.keypad_9);
		nineKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 9 clicked");
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "9";
				}
				displayCurrentPasscode();
			}
		});
		Button zeroKey = (Button) findViewById (R.id.keypad_0);
		zeroKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button 0 clicked");
				// Zero is appended like any other digit, so "0000" is a valid passcode.
				if (passcodeString.length() < maxPasscodeLength) { 
					passcodeString = passcodeString + "0";
				}
				displayCurrentPasscode();
			}
		});	
		Button enterKey = (Button) findViewById (R.id.keypad_enter);
		enterKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("Button enter clicked");
				Log("Passcode entered length="+passcodeString.length());
				// Fewer than four digits, e.g. "12", shows the error and keeps the screen open.
				// The keys never go past four, so a typed passcode that passes has exactly four
				// digits; a longer saved one loaded unchanged would also pass.
				if (passcodeString.length() < 4) { 
					TextView tm = (TextView)findViewById(R.id.passcode_instructions);
					tm.setText(R.string.passcode_instructions_text_edit_error);
				} else {
					// Order matters: the passcode is committed first, Log("save") then stores the
					// debug flag and text, and only then is the screen closed.
					saveSettings();
					Log("save");
					finish();
				}	
			}
		});	

		Button clearKey = (Button) findViewById (R.id.keypad_clear);
		clearKey.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Log("clear button clicked");
				//clear the passcode number
				passcodeString = "";
				// Clearing changes only the in-memory value and leaves any error text in place;
				// the stored passcode changes only when Enter saves.
				displayCurrentPasscode();
			}
		});			
	}
}
