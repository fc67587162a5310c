/*
 * Builds and runs the app's settings screen as a preference activity. On each resume it loads
 * values from a private preferences file, rebuilds the preference tree in code with items gated by
 * a stored version level, and copies the loaded values into the widgets. Only after that does it
 * register for change callbacks, which enforce rules between widgets and act on codes typed into a
 * text item. On pause and stop the widget states are read back into fields and written to the
 * file. Around this sit an in-memory debug log, a throttled ad or registration screen for version
 * 0, a reminder counter, and a passcode lock screen.
 */
package com.elritec.wheresmyandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Main extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// settings
	private static final String PREF_FILE_NAME = "PrefFile";
	/**
	 * Dialog ids for showDialog and onCreateDialog. They share one number space with the activity
	 * request codes below, so a new id must not reuse 5 or 6, and 7 is taken by the email warning
	 * dialog.
	 */
	private static final int ONETIMEMESSAGE = 2;
	/**
	 * Reset value for nagCount. nagCount() counts down from it, so with 2 the upgrade screen opens
	 * on every third qualifying resume.
	 */
	private int nagCountStartVal = 2;
	private static final int FIRSTTIMEMESSAGE = 1;
	private Boolean firsttimemessage = true;
	/**
	 * Feature level loaded from the "version" key. 0 shows ads and the reminder counter, 1 or more
	 * adds the call, remote wipe and button-text items, and 2 also adds the developer category and
	 * forces debug logging to be allowed.
	 */
	private int VERSION = 0;
	private String attentionString;
	private String attentionGPSString;
	private Boolean bolEnableCall = false;
	private Boolean bolEnableRing = true;
	private Boolean bolEnableVibrate = false;
	private Boolean bolEnableWhiteNoise = false;
	private String customRingtone;
	/**
	 * One of 30, 60 or 300, mirrored by the three ring-time checkboxes.
	 */
	private int ringTime;
	private Boolean bolRingProblem = false;
	private Boolean bolResetVolume = false;
	private Boolean passcodeEnabled = false;
	/**
	 * Countdown used by nagCount(). Value -1 marks that the thanks dialog has already been shown
	 * at level 1 or above.
	 */
	private int nagCount;
	/**
	 * Time in milliseconds loaded from "last_login_time". onResume compares it to the clock to
	 * decide whether the lock screen is needed.
	 */
	private long lastLoginTime;
	/**
	 * Counts early resumes: 0 means the ad path runs next, 1 means the first-time message shows
	 * next, and higher values run the ad and reminder paths on every resume.
	 */
	private int runCount = 0;
	private String customButtonString;
	/**
	 * Whether the debug checkbox and send item may be enabled. Set by a typed code or forced at
	 * level 2, and persisted as "allow_debug".
	 */
	private Boolean allowDebug = false;

	// dialogs
	private static final int THANKSFORPRO = 3;
	private static final int ABOUT = 4;
	private static final int PASSCODE_ENTER = 5;
	private static final int SMS_REPLACEMENT = 8;
	private static final int STOREMESSAGE = 9;

	// activites
	private static final int RINGTONE_PICKER = 6;

	// menu
	private static final int ABOUT_ID = Menu.FIRST;
	private static final int GO_PRO_ID = Menu.FIRST + 1;

	// preferences
	private EditTextPreference editAttentionString;
	private EditTextPreference editAttentionGPSString;
	private EditTextPreference editCustomButtonString;
	private CheckBoxPreference enableCall;
	private CheckBoxPreference enableRing;
	private CheckBoxPreference enableVibrate;
	private CheckBoxPreference enableWhiteNoise;
	private CheckBoxPreference ring30;
	private CheckBoxPreference ring60;
	private CheckBoxPreference ring300;
	private CheckBoxPreference ringProblem;
	private CheckBoxPreference resetVolume;
	private CheckBoxPreference enablePasscode;
	private EditTextPreference enterCode;
	private ListPreference videoListPref;
	private String strCallNumber;
	/**
	 * Whether Log() appends messages to strDebug. Persisted separately from other settings through
	 * the "load" and "save" messages.
	 */
	private Boolean enableDebug = false;
	private PreferenceScreen debugsendPref;
	private CheckBoxPreference enableDebugCheck;
	/**
	 * Accumulated debug text, one "Main: " line per logged message while debugging is on. Sent by
	 * the debug send item.
	 */
	private String strDebug = "";
	private Boolean shownStore = false;

	/**
	 * Writes every message to the platform log under the app name. The messages "load" and "save"
	 * are also commands: "load" reads the debug flag and text from the file, and "save" writes
	 * them back. The append step runs after these, so a "load" immediately uses the freshly loaded
	 * flag, while the saved text never contains its own "save" line.
	 */
	private void Log(String message) {

		Log.d((String) getText(R.string.app_name), "Main: " + message);

		if (message.equals("load")) {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME,
					MODE_PRIVATE);
			this.enableDebug = settings.getBoolean("enable_debug", false);
			this.strDebug = settings.getString("string_debug", "");
		}

		if (message.equals("save")) {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("enable_debug", this.enableDebug);
			editor.putString("string_debug", this.strDebug);
			editor.commit(); // don't forget this line!
		}

		// Appending only while enabled keeps strDebug empty for users who never turn debugging on.
		if (enableDebug) {
			this.strDebug = this.strDebug + "Main: " + message + "\n";
		}

	}

	/**
	 * Shows an ad or registration screen only at level 0, and at most once per ten minutes. The
	 * check and the time stamp both use the key "belmetix_last_ad_time", which defaults to 0, so
	 * the first call always passes.
	 */
	private void adsBelmetix(){
		Log("adsBelmetix");
		if ( VERSION == 0 ) {
			final IAdManager adManager = AdManagerFactory.createInstance(getApplication());
			long timeNow,lastTimeShown;
			timeNow = System.currentTimeMillis();
			Log("load last ad time");
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			lastTimeShown = settings.getLong("belmetix_last_ad_time", 0);
			Log("last ad shown = " + lastTimeShown);
			Log("current  time = " + timeNow);
			
			Log("check last time vs last ad shown");
			// 600000 ms is ten minutes. Example: last shown 1,000,000 and now 1,500,000 gives
			// 1,500,000 <= 1,600,000, so the ad is skipped; at 1,600,001 it runs.
			if (( timeNow <= (lastTimeShown + 600000)) ) //if last ad show was less than 10mins ago
			{
				Log("last ad was shown recently.. skip it");
			}
			else //it has been a set or more since last ad show
			{
				Log("Last ad was more that 10mins ago, show ad/reg now");
				// Only devices whose locale country matches the US get a screen. A valid
				// registration leads to offers, and a missing one leads to the registration
				// screen.
				if (isUSLocale(this) == true) //check if user is in US
				{
					Log("phone is a US phone");
					if ( adManager.hasValidRegistrationData() == true ) //check if already reg
					{
						Log("already reg so show ad");
						adManager.startMultiOfferActivity(); //just show ad
					}
					else //has not registered 
					{
						Log("has not reg so show reg page");
						adManager.startRegistrationActivity(); //show reg page
					}
				}
				else
				{
					Log("phone is not in US");
				}
				// The time is stored even when the locale check failed, so a non-US device also
				// waits ten minutes before being checked again.
				Log("ad shown, save time we showed it");
				SharedPreferences settings2 = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings2.edit();
				editor.putLong("belmetix_last_ad_time", timeNow);
				editor.commit();
			}
		}
		
	}
		
	/**
	 * Restores defaults, pushes them into the widgets, and then saves. The order matters because
	 * saveSettings reads the widgets back into the fields; calling it before setSettings would
	 * overwrite the defaults with the old checkbox states.
	 */
	private void clearSettings() {

		Log("clearSettings");

		Log("setting the defaults...");

		// default values
		firsttimemessage = true;
		nagCount = nagCountStartVal;
		attentionString = (String) getText(R.string.default_attention_word);
		attentionGPSString = (String) getText(R.string.default_attention_word_gps);
		bolEnableCall = false;
		bolEnableRing = true;
		bolEnableVibrate = false;
		bolEnableWhiteNoise = false;
		customRingtone = null;
		ringTime = 30;
		bolRingProblem = false;
		bolResetVolume = false;
		passcodeEnabled = false;
		customButtonString = (String) getText(R.string.found_button);
		allowDebug = false;
		enableDebug = false;
		strDebug = "";

		// setting settings
		setSettings();

		// save settings
		saveSettings();
		
		// These keys belong to other screens (passcode, call numbers, SIM card). They are written
		// after saveSettings, so "enable_call" ends up false even though saveSettings wrote the
		// field value just before.
		Log("now saving other settings not in this activity...");
		try {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("saved_passcode", null);
			editor.putBoolean("enable_call", false);
			editor.putString("call_number_1", null);
			editor.putString("call_number_2", null);
			editor.putString("call_number_3", null);
			editor.putString("call_number_4", null);
			editor.putString("call_number_5", null);
			editor.putBoolean("sim_card_sim_enabled", false);
			editor.putString("sim_card_sim_number", null);
			editor.putString("sim_card_phone_number", null);
			editor.putString("sim_card_send_to_adress", null);
			editor.putString("sim_card_network", null);		
			editor.commit(); 
		}catch( Exception e ) {
			Log("!Failed to save settings: " + e.getMessage());
		}


		Log("clear settings done");

	}

	/**
	 * Builds the whole settings tree in code and stores the widget references in fields that
	 * setSettings, saveSettings and the change listener use later. Items given a key persist their
	 * value in the screen's shared preferences, which is what triggers onSharedPreferenceChanged.
	 * Items without a key are only read directly from the widget in saveSettings. Parts of the
	 * tree depend on VERSION, so loadSettings must run first.
	 */
	private PreferenceScreen createPreferenceHierarchy() {

		Log("preference screen creating...");

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// Category one
		PreferenceCategory smsCat = new PreferenceCategory(this);
		smsCat.setTitle(R.string.sms_pref_title);
		root.addPreference(smsCat);

		// edit attention string
		editAttentionString = new EditTextPreference(this);
		editAttentionString.setDialogTitle(R.string.edit_attention_string_dialog_title);
		editAttentionString.setTitle(R.string.edit_attention_string_title);
		editAttentionString.setSummary(R.string.edit_attention_string_summary);
		// The key doubles as the event name that onSharedPreferenceChanged checks to validate the
		// new word.
		editAttentionString.setKey("clickEditAttentionString");
		smsCat.addPreference(editAttentionString);

		// edit attention gps string
		editAttentionGPSString = new EditTextPreference(this);
		editAttentionGPSString.setDialogTitle(R.string.edit_attention_gps_string_dialog_title);
		editAttentionGPSString.setTitle(R.string.edit_attention_gps_string_title);
		editAttentionGPSString.setSummary(R.string.edit_attention_gps_string_summary);
		editAttentionGPSString.setKey("clickEditAttentionGPSString");
		smsCat.addPreference(editAttentionGPSString);

		// sms replacement help test
		PreferenceScreen smsHelpPref = getPreferenceManager()
				.createPreferenceScreen(this);
		smsHelpPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log("smsHelpPref");
						showDialog(SMS_REPLACEMENT);
						return true;
					}
				});
		smsHelpPref.setTitle(R.string.sms_replacement_help_title);
		smsHelpPref.setSummary(R.string.sms_replacement_help_summary);
		smsCat.addPreference(smsHelpPref);

		// At level 0 enableCall stays null, so setSettings and saveSettings touch it only when
		// VERSION is 1 or more.
		if (VERSION >= 1) {
			
			// Category
			PreferenceCategory callCat = new PreferenceCategory(this);
			callCat.setTitle(R.string.call_pref_title);
			root.addPreference(callCat);

			// enable call
			enableCall = new CheckBoxPreference(this);
			enableCall.setTitle(R.string.enable_call_title);
			enableCall.setSummary(R.string.enable_call_summary);
			callCat.addPreference(enableCall);

			// call number
			PreferenceScreen editCallNum = getPreferenceManager()
					.createPreferenceScreen(this);
			editCallNum
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Log("edit call number Pref");
							editCallNumber();
							return true;
						}
					});
			editCallNum.setTitle(R.string.edit_call_number_title);
			editCallNum.setSummary(R.string.edit_call_number_summary);
			callCat.addPreference(editCallNum);

		}

		// Category
		PreferenceCategory ringCat = new PreferenceCategory(this);
		ringCat.setTitle(R.string.ring_pref_title);
		root.addPreference(ringCat);

		// ringMe
		enableRing = new CheckBoxPreference(this);
		enableRing.setTitle(R.string.enable_ring_title);
		enableRing.setSummary(R.string.enable_ring_summary);
		enableRing.setKey("onEnableRing");
		ringCat.addPreference(enableRing);

		// vibrateMe
		enableVibrate = new CheckBoxPreference(this);
		enableVibrate.setTitle(R.string.enable_vibrate_title);
		enableVibrate.setSummary(R.string.enable_vibrate_summary);
		enableVibrate.setKey("onEnableVibrate");
		ringCat.addPreference(enableVibrate);

		// white noise
		enableWhiteNoise = new CheckBoxPreference(this);
		enableWhiteNoise.setTitle(R.string.enable_white_noise_title);
		enableWhiteNoise.setSummary(R.string.enable_white_noise_summary);
		enableWhiteNoise.setKey("onEnableWhiteNoise");
		ringCat.addPreference(enableWhiteNoise);

		// intent for custom ring tone
		PreferenceScreen customRingtonePref = getPreferenceManager()
				.createPreferenceScreen(this);
		customRingtonePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log("Pref clicked");
						ringtonePicker();
						return false;
					}
				});
		customRingtonePref.setTitle(R.string.intent_pref_title);
		customRingtonePref.setSummary(R.string.intent_pref_summary);

		// custom ringtone
		Boolean registered = false;
		
		if(this.VERSION >= 1) {
			Log("pro version add ringtone");
			registered = true;
		}


		final IAdManager adManager = AdManagerFactory.createInstance(getApplication());
		if (adManager.hasValidRegistrationData() == true) {
			Log("User has registarted.. add ringtone");
			registered = true;
		}

		if (registered == true) {
			ringCat.addPreference(customRingtonePref);
		}

		// ring 30
		ring30 = new CheckBoxPreference(this);
		ring30.setTitle(R.string.ring30_title);
		ring30.setKey("onClick1");
		ringCat.addPreference(ring30);

		// ring 60s
		ring60 = new CheckBoxPreference(this);
		ring60.setTitle(R.string.ring60_title);
		ring60.setKey("onClick2");
		ringCat.addPreference(ring60);

		// ring 300s
		ring300 = new CheckBoxPreference(this);
		ring300.setTitle(R.string.ring300_title);
		ring300.setKey("onClick3");
		ringCat.addPreference(ring300);

		// alternate ring method if we have found problem
		ringProblem = new CheckBoxPreference(this);
		ringProblem.setTitle(R.string.ring_problem_title);
		ringProblem.setSummary(R.string.ring_problem_summary);
		ringCat.addPreference(ringProblem);

		// resets the ring volume to full
		resetVolume = new CheckBoxPreference(this);
		resetVolume.setTitle(R.string.reset_volume_title);
		resetVolume.setSummary(R.string.reset_volume_summary);
		ringCat.addPreference(resetVolume);

		// Category
		PreferenceCategory securityCat = new PreferenceCategory(this);
		securityCat.setTitle(R.string.security_pref_title);
		root.addPreference(securityCat);

		// enable passcode
		enablePasscode = new CheckBoxPreference(this);
		enablePasscode.setTitle(R.string.edit_security_passcode_enable_title);
		enablePasscode
				.setSummary(R.string.edit_security_passcode_enable_summary);
		enablePasscode.setKey("onEnablePasscode");
		securityCat.addPreference(enablePasscode);

		// change passcode
		PreferenceScreen passcodePref = getPreferenceManager()
				.createPreferenceScreen(this);
		passcodePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log("change passcode Pref");
						launchPasscodeChange();
						return true;
					}
				});
		passcodePref.setTitle(R.string.edit_security_passcode_title);
		passcodePref.setSummary(R.string.edit_security_passcode_summary);
		securityCat.addPreference(passcodePref);

		// sim card
		PreferenceScreen simCardPref = getPreferenceManager()
				.createPreferenceScreen(this);
		simCardPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log("sim card Pref");
						launchSimCardChange();
						return true;
					}
				});
		simCardPref.setTitle(R.string.edit_security_sim_card_title);
		simCardPref.setSummary(R.string.edit_security_sim_card_summary);
		securityCat.addPreference(simCardPref);

		if (VERSION >= 1) {
			// remote wipe
			PreferenceScreen remoteWipePref = getPreferenceManager()
					.createPreferenceScreen(this);
			remoteWipePref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							Log("remote wipe Pref");
							launchRemoteWipeMenu();
							return true;
						}
					});
			remoteWipePref.setTitle(R.string.remote_wipe_menu_title);
			remoteWipePref.setSummary(R.string.remote_wipe_menu_summary);
			securityCat.addPreference(remoteWipePref);

		}

		// Category
		PreferenceCategory otherCat = new PreferenceCategory(this);
		otherCat.setTitle(R.string.other_pref_title);
		root.addPreference(otherCat);

		// edit button text
		if ( VERSION>=1 ) {
			editCustomButtonString = new EditTextPreference(this);
			editCustomButtonString.setDialogTitle(R.string.edit_custom_button_string_dialog_title);
			editCustomButtonString.setTitle(R.string.edit_custom_button_string_title);
			editCustomButtonString.setSummary(R.string.edit_custom_button_string_summary);
			otherCat.addPreference(editCustomButtonString);
		}
		
		// instructions
		PreferenceScreen instructions = getPreferenceManager().createPreferenceScreen(this);
		instructions.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Log("instructionsPref");
				launchInstructions();
				return true;
			}
			});
		instructions.setTitle(R.string.instructions_title);
		instructions.setSummary(R.string.instructions_summary);
		otherCat.addPreference(instructions);
		
		// launchVideo
		videoListPref = new ListPreference(this);
		videoListPref.setEntries(R.array.entries_list_preference);
		videoListPref.setEntryValues(R.array.entryvalues_list_preference);
		videoListPref.setDialogTitle(R.string.video_dialog);
		videoListPref.setKey("video_preference");
		videoListPref.setTitle(R.string.video_title);
		videoListPref.setSummary(R.string.video_summary);
		otherCat.addPreference(videoListPref);

		// email help
		PreferenceScreen emailHelp = getPreferenceManager().createPreferenceScreen(this);
		emailHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Log("emailPref");
				// At level 1 or above the help email opens directly; otherwise dialog 7 first
				// warns, and its two buttons lead to the email or to the instructions.
				if ( VERSION >= 1) {
					emailHelp();
				} else {
					showDialog(7);
				}
				return true;
			}
		});
		emailHelp.setTitle(R.string.email_title);
		emailHelp.setSummary(R.string.email_summary);
		otherCat.addPreference(emailHelp);

		// store link
		PreferenceScreen storeLink = getPreferenceManager().createPreferenceScreen(this);
		storeLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Log("storePref");
				showDialog(STOREMESSAGE);
				return true;
			}
		});
		storeLink.setTitle(R.string.store_title);
		storeLink.setSummary(R.string.store_summary);
		otherCat.addPreference(storeLink);
		
		// enable debugging log
		enableDebugCheck = new CheckBoxPreference(this);
		enableDebugCheck.setTitle(R.string.enable_debug_title);
		enableDebugCheck.setSummary(R.string.enable_debug_summary);
		enableDebugCheck.setKey("onClickDebugLog");
		otherCat.addPreference(enableDebugCheck);

		// send debugging log
		debugsendPref = getPreferenceManager()
				.createPreferenceScreen(this);
		debugsendPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log("debug log send clicked");
						// Persists the current debug text before the email is built, so the log
						// survives even if the send screen is abandoned.
						Log("save");
						TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String networkOperatorName = telephony.getSimOperatorName();
						// Build product and OS release identify the device in the mail body, along
						// with the SIM operator name and the version string resource.
						String phoneID = android.os.Build.PRODUCT + " "
								+ android.os.Build.VERSION.RELEASE;
						if (VERSION == 0) {
							sendEmail("developer@mail.example",
									"Where's My Android Debug Log", "WMD " + getText(R.string.version_number) + "\n"
											+ networkOperatorName + "\n"
											+ phoneID + "\n"
											+ strDebug);
						} else {
							sendEmail("developer@mail.example",
									"Where's My Android Debug Log (Pro)", "WMD " + getText(R.string.version_number) + "\n"
											+ networkOperatorName + "\n"
											+ phoneID + "\n"
											+ strDebug);
						}

						return true;
					}
				});
		debugsendPref.setTitle(R.string.send_debug_title);
		debugsendPref.setSummary(R.string.send_debug_summary);
		otherCat.addPreference(debugsendPref);

		// hidden options
		enterCode = new EditTextPreference(this);
		enterCode.setDialogTitle(R.string.enter_code_dialog_title);
		enterCode.setTitle(R.string.enter_code_title);
		enterCode.setSummary(R.string.enter_code_summary);
		enterCode.setKey("onClickEnterCode");

		otherCat.addPreference(enterCode);
		
		
		// The developer category exists only at level 2, which only the matching code in
		// onSharedPreferenceChanged sets.
		if(VERSION == 2) {
			
			// Developers
			PreferenceCategory devCat = new PreferenceCategory(this);
			devCat.setTitle(R.string.dev_pref_title);
			root.addPreference(devCat);		
		
			// force override ring
			PreferenceScreen devForcePref = getPreferenceManager().createPreferenceScreen(this);
			devForcePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log("devForceRingPref");
					devForceRing();
					return true;
				}
			});
			devForcePref.setTitle(R.string.dev_force_ring_title);
			devForcePref.setSummary(R.string.dev_force_ring_summary);
			devCat.addPreference(devForcePref);
			
			// force override gps
			PreferenceScreen devForceGPSPref = getPreferenceManager().createPreferenceScreen(this);
			devForceGPSPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Log("devForceGPSPref");
					devForceGPS();
					return true;
				}
			});
			devForceGPSPref.setTitle(R.string.dev_force_gps_title);
			devForceGPSPref.setSummary(R.string.dev_force_gps_summary);
			devCat.addPreference(devForceGPSPref);
			
		}
		
		
		Log("preference screen created");

		return root;
	}

	/**
	 * Starts the Responding service with an extras bundle naming the sender as "self" and carrying
	 * a message string; what that message triggers is decided by the service.
	 */
	private void devForceGPS() {
		
		Log("launch dev force ring");

		// launch service with flag set
		Intent newService = new Intent(this, Responding.class);
		Bundle extras = new Bundle();
		extras.putString("FROM", "self");
		extras.putString("MESSAGE", "-WMDforceattentionwordoverridegps");
		newService.putExtras(extras);
		startService(newService);
	}
	

	/**
	 * Same as devForceGPS but with a different message string in the MESSAGE extra.
	 */
	private void devForceRing() {
		
		Log("launch dev force ring");

		// launch service with flag set
		Intent newService = new Intent(this, Responding.class);
		Bundle extras = new Bundle();
		extras.putString("FROM", "self");
		extras.putString("MESSAGE", "-WMDforceattentionwordoverride");
		newService.putExtras(extras);
		startService(newService);
	}
	
	private void editCallNumber() {

		// launch the call number edit activity
		Intent callNumberIntent = new Intent(Main.this, CallNumberEdit.class);
		startActivity(callNumberIntent);

	}

	/**
	 * Builds the help email body from blank lines for the user's text, followed by the version
	 * string resource, SIM operator name and device build. Only the subject differs between level
	 * 0 and the higher levels.
	 */
	private void emailHelp() {

		if (VERSION == 0) {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperatorName = telephony.getSimOperatorName();
			String phoneID = android.os.Build.PRODUCT + " "
					+ android.os.Build.VERSION.RELEASE;
			sendEmail("help@app.example", "Where's My Droid Help", "\n\n\n\nWMD " + getText(R.string.version_number) + "\n"
							+ networkOperatorName + "\n" + phoneID + "\n");
		} else {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperatorName = telephony.getSimOperatorName();
			String phoneID = android.os.Build.PRODUCT + " "
					+ android.os.Build.VERSION.RELEASE;
			sendEmail("help@app.example",
					"Where's My Droid Help (Pro)", "\n\n\n\nWMD "
							+ getText(R.string.version_number) + "\n"
							+ networkOperatorName + "\n" + phoneID + "\n");
		}
	}

	/**
	 * Shows the first-time dialog only while the flag is true and then clears it. saveSettings
	 * persists the cleared flag, so it appears once per install or clear.
	 */
	private void firstTimeMessgeBox() {
		Log("firsttimemessagebox");

		if (this.firsttimemessage) {
			showDialog(FIRSTTIMEMESSAGE);
			this.firsttimemessage = false;
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns the bytes decoded with the
	 * platform default charset. A null stream gives null, an empty stream gives an empty string,
	 * and the stream is not closed here, so the caller keeps ownership of it.
	 */
	public static String getContent(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		byte[] bytes = new byte[1024];
		ByteArrayOutputStream content = new ByteArrayOutputStream();

		while (true) {
			int count = is.read(bytes);
			// read returns -1 at end of stream, and 0 only for a zero-length buffer, so a negative
			// count is the only exit.
			if (count < 0) {
				break;
			}
			content.write(bytes, 0, count);
		}
		return content.toString();
	}

	private void launchInstructions() {
			
		// launch the instructions activity
		Intent i = new Intent(this, Instructions.class);
		startActivity(i);

	}

	private void launchPasscodeChange() {
		Intent changePasscodeIntent = new Intent(Main.this, ChangePasscode.class);

		startActivity(changePasscodeIntent);
	}

	private void launchRemoteWipeMenu() {

		Log("launch remote wipe menu");

		// launch the remote wipe menu activity
		Intent remoteWipeMenuIntent = new Intent(Main.this, RemoteWipeMenu.class);
		startActivity(remoteWipeMenuIntent);

	}

	private void launchSimCardChange() {
		Log("launch sim card change");
		Intent simCardScreenIntent = new Intent(Main.this, SimCard.class);
		startActivity(simCardScreenIntent);
	}

	
	/**
	 * Maps the selected list index to a video page. Any value outside 0 to 6 opens nothing.
	 */
	private void launchVideo(int selection) {

		// video
		if (selection == 0) {
			launchWebsite("http://www.youtube.com/watch?v=9OnPjhw45FQ");
		}

		if (selection == 1) {
			launchWebsite("http://www.youtube.com/watch?v=If9ZfFsXnIc");
		}

		if (selection == 2) {
			launchWebsite("http://www.youtube.com/watch?v=R7mVEyqq26c");
		}

		if (selection == 3) {
			launchWebsite("http://www.youtube.com/watch?v=kErdfNDivpo");
		}

		if (selection == 4) {
			launchWebsite("http://www.youtube.com/watch?v=RKYpqiMr_M8");
		}

		if (selection == 5) {
			launchWebsite("http://www.youtube.com/watch?v=QtzSNfJrZjY");
		}

		if (selection == 6) {
			launchWebsite("http://www.youtube.com/watch?v=QtzSNfJrZjY");
		}
		
	}

	private void launchWebsite(String address) {
		Intent browserIntent = new Intent();
		browserIntent.setAction(android.content.Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(address));
		startActivity(browserIntent);
	}

	/**
	 * Copies every stored setting into fields, using each key's default when absent. VERSION and
	 * firsttimemessage fall back to their current field values. If any read throws, the fields
	 * after it keep their previous values and only a log line records the failure.
	 */
	private void loadSettings() {

		Log("Start loadSettings");

		// loading settings
		try {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME,
					MODE_PRIVATE);
			VERSION = settings.getInt("version", VERSION);
			firsttimemessage = settings.getBoolean("firsttimemessage",firsttimemessage);
			attentionString = settings.getString("attention_string",
					(String) getText(R.string.default_attention_word));
			attentionGPSString = settings.getString("attention_gps_string",
					(String) getText(R.string.default_attention_word_gps));
			bolEnableCall = settings.getBoolean("enable_call", false);
			strCallNumber = settings.getString("call_number", null);
			bolEnableRing = settings.getBoolean("enable_ring", true);
			bolEnableVibrate = settings.getBoolean("enable_vibrate", false);
			bolEnableWhiteNoise = settings
					.getBoolean("enable_white_noise", false);
			customRingtone = settings.getString("custom_ringtone", null);
			ringTime = settings.getInt("ring_time", 30);
			bolRingProblem = settings.getBoolean("ring_problem", false);
			bolResetVolume = settings.getBoolean("reset_volume", false);
			passcodeEnabled = settings.getBoolean("passcode_enabled", false);
			lastLoginTime = settings.getLong("last_login_time", 0);
			customButtonString = settings.getString("custom_button_string",
					(String) getText(R.string.found_button));
			allowDebug = settings.getBoolean("allow_debug", false);
			nagCount = settings.getInt("nag_count", nagCountStartVal);
			runCount = settings.getInt("run_count", 0);
			shownStore=settings.getBoolean("shown_store", false);


			// move the old single call number into the first call number slot
			if (strCallNumber != null) {
				String TempCallNo = strCallNumber;
				strCallNumber = null;

				SharedPreferences settings2 = getSharedPreferences(
						PREF_FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor2 = settings2.edit();
				editor2.putString("call_number", strCallNumber);
				editor2.putString("call_number_1", TempCallNo);
				editor2.commit(); // don't forget this line!
			}

			Log("Settings loaded and are as follows: "
					+ "\n  version=" + Integer.toString(VERSION) + "\n"
					+ "  firstimemessage="
					+ Boolean.toString(firsttimemessage) + "\n"
					+ "  attentionString=" + attentionString + "\n"
					+ "  attentionStringGPS=" + attentionGPSString + "\n"
					+ "  enableCall=" + Boolean.toString(bolEnableCall) + "\n"
					+ "  callNumber=" + strCallNumber + "\n"
					+ "  bolEnableRing=" + Boolean.toString(bolEnableRing)
					+ "\n" + "  bolEnableVibrate="
					+ Boolean.toString(bolEnableVibrate) + "\n"
					+ "  bolEnableWhiteNoise="
					+ Boolean.toString(bolEnableWhiteNoise) + "\n"
					+ "  customRingtone=" + customRingtone + "\n"
					+ "  ringTime=" + Integer.toString(ringTime) + "\n"
					+ "  bolRingProblem=" + Boolean.toString(bolRingProblem)
					+ "\n" + "  bolResetVolume="
					+ Boolean.toString(bolResetVolume) + "\n"
					+ "  customButtonString=" + customButtonString + "\n"
					+ "  passcodeEnabled=" + Boolean.toString(passcodeEnabled)
					+ "\n" + "  lastLoginTime=" + Long.toString(lastLoginTime)
					+ "\n" + "  allowDebug=" + Boolean.toString(allowDebug)
					+ "\n" + "  nagCount=" + Integer.toString(nagCount) + "\n"
					+ "  runCount=" + Integer.toString(runCount));

		} catch (Exception e) {
			Log("!Error loading Settings: " + e.getMessage());
		}

	}

	/**
	 * At level 0 each call counts nagCount down; the call that finds it at 0 resets it and opens
	 * the upgrade screen. With a start value of 2, calls see 2, 1, 0, so every third call opens
	 * it. Above level 0 only a count of exactly 0 (set when the level is raised) shows the thanks
	 * dialog, and -1 stops it from showing again.
	 */
	private void nagCount() {

		Log("nagCount");

		if ( VERSION == 0 ) {
			if ( nagCount > 0 ) { //if nag count is more that 0
				nagCount--;
			}
			else { //nag count has hit 0
				Log("nag counter hit 0");
				nagCount = nagCountStartVal;
				Intent goProIntent = new Intent(Main.this, GoPro.class);
				startActivity(goProIntent);
			}	
		} else if ( nagCount == 0 ){ // is pro user
			nagCount = -1;
			showDialog(THANKSFORPRO);
		}

	}

	/**
	 * Opens the system ringtone picker with the current tone preselected when one is set. The
	 * result comes back through onActivityResult under RINGTONE_PICKER.
	 */
	private void ringtonePicker() {

		Intent ringtonePickerIntent = new Intent();
		ringtonePickerIntent.setAction(RingtoneManager.ACTION_RINGTONE_PICKER);
		if (this.customRingtone != null) { // default is not empty, send it to
											// the picker
			ringtonePickerIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,Uri.parse(this.customRingtone));
		}
		startActivityForResult(ringtonePickerIntent, RINGTONE_PICKER);
	}

	/**
	 * Reads the widgets into the fields, then writes the fields to the preferences file. Each
	 * stage has its own try, so if reading the widgets fails, the fields still saved are the
	 * previous values.
	 */
	private void saveSettings() {

		Log("saveSettings");

		// getting settings
		try {

			this.bolEnableRing = enableRing.isChecked();
			this.bolEnableVibrate = enableVibrate.isChecked();
			this.bolEnableWhiteNoise = enableWhiteNoise.isChecked();

			// Later checks override earlier ones, so if several boxes are checked the largest time
			// wins: 60 and 300 both checked saves 300, and none checked saves 30.
			this.ringTime = 30;
			if (ring30.isChecked() == true) {
				this.ringTime = 30;
			}
			if (ring60.isChecked() == true) {
				this.ringTime = 60;
			}
			if (ring300.isChecked() == true) {
				this.ringTime = 300;
			}

			this.bolRingProblem = ringProblem.isChecked();
			this.bolResetVolume = resetVolume.isChecked();
			this.passcodeEnabled = enablePasscode.isChecked();
			this.attentionString = editAttentionString.getText().toString();
			this.attentionGPSString = editAttentionGPSString.getText().toString();


			// The call box and button text widgets exist only at level 1 or above, so they are
			// read only then; below that the stored values pass through unchanged.
			if (this.VERSION >= 1) {
				this.bolEnableCall = enableCall.isChecked();
				this.customButtonString = editCustomButtonString.getText().toString();
			}

		} catch (Exception e) {
			Log("!Failed to get settings: " + e.getMessage());
		}

		// saving settings
		Log("now saving...");
		try {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME,MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("version", this.VERSION);
			editor.putBoolean("firsttimemessage", firsttimemessage);
			editor.putString("attention_string", this.attentionString);
			editor.putString("attention_gps_string", this.attentionGPSString);
			editor.putBoolean("enable_call", this.bolEnableCall);
			editor.putString("call_number", this.strCallNumber);
			editor.putBoolean("enable_ring", this.bolEnableRing);
			editor.putBoolean("enable_vibrate", this.bolEnableVibrate);
			editor.putBoolean("enable_white_noise", this.bolEnableWhiteNoise);
			editor.putString("custom_ringtone", this.customRingtone);
			editor.putInt("ring_time", this.ringTime);

			editor.putBoolean("ring_problem", this.bolRingProblem);
			editor.putBoolean("reset_volume", this.bolResetVolume);
			editor.putBoolean("passcode_enabled", this.passcodeEnabled);

			editor.putString("custom_button_string", this.customButtonString);

			editor.putBoolean("allow_debug", this.allowDebug);
			editor.putInt("nag_count", this.nagCount);
			editor.putInt("run_count", this.runCount);

			editor.commit();
			
		} catch (Exception e) {
			Log("!Failed to save settings: " + e.getMessage());
		}

		Log("Settings were saved and are as follows: "
				+ "\n  version=" + Integer.toString(VERSION) + "\n"
				+ "  firsttimemessage="
				+ Boolean.toString(this.firsttimemessage) + "\n"
				+ "  attentionString=" + this.attentionString + "\n"
				+ "  attentionStringGPS=" + this.attentionGPSString + "\n"
				+ "  enableCall=" + Boolean.toString(this.bolEnableCall) + "\n"
				+ "  callNumber=" + this.strCallNumber + "\n"
				+ "  bolEnableRing=" + Boolean.toString(this.bolEnableRing)
				+ "\n" + "  bolEnableVibrate="
				+ Boolean.toString(this.bolEnableVibrate) + "\n"
				+ "  bolEnableWhiteNoise="
				+ Boolean.toString(this.bolEnableWhiteNoise) + "\n"
				+ "  customRingtone=" + this.customRingtone + "\n"
				+ "  ringTime=" + Integer.toString(this.ringTime) + "\n"
				+ "  bolRingProblem=" + Boolean.toString(this.bolRingProblem)
				+ "\n" + "  bolResetVolume="
				+ Boolean.toString(this.bolResetVolume) + "\n"
				+ "  passcodeEnabled=" + Boolean.toString(this.passcodeEnabled)
				+ "\n" + "  customButtonString=" + this.customButtonString
				+ "\n" + "  allowDebug=" + Boolean.toString(this.allowDebug)
				+ "\n" + "  nag count=" + Integer.toString(this.nagCount)
				+ "\n" + "  run count=" + Integer.toString(this.runCount));
	}

	/**
	 * Sends a plain-text mail intent through the system chooser so the user picks the mail app.
	 * Any failure, such as no activity to handle it, is only logged.
	 */
	private void sendEmail(String To, String Subject, String Text) {

		// send the help email
		try {
			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { To });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Text);
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (Exception e) {
			Log("!Failed to send email: " + e.getMessage());
		}
	}

	/**
	 * Copies the fields into the widgets after the tree is built. In onResume it runs before the
	 * change listener is registered, so these programmatic changes do not trigger the rules in
	 * onSharedPreferenceChanged.
	 */
	private void setSettings() {

		Log("setSettings");

		// setting settings

		try {
			editAttentionString.setText(attentionString);
			editAttentionGPSString.setText(attentionGPSString);

			if ( this.VERSION >= 1 ) {
				enableCall.setChecked(this.bolEnableCall);
				editCustomButtonString.setText(customButtonString);
			}
			
			enableRing.setChecked(this.bolEnableRing);
			enableVibrate.setChecked(this.bolEnableVibrate);
			enableWhiteNoise.setChecked(this.bolEnableWhiteNoise);
			// Only the box matching ringTime is checked here; none are cleared. A ringTime outside
			// 30, 60 and 300 checks no box.
			if (this.ringTime == 30) {
				ring30.setChecked(true);
			}
			if (this.ringTime == 60) {
				ring60.setChecked(true);
			}
			if (this.ringTime == 300) {
				ring300.setChecked(true);
			}
			ringProblem.setChecked(this.bolRingProblem);
			resetVolume.setChecked(this.bolResetVolume);

			// The ring-time choices are enabled only while at least one alert type (ring, vibrate
			// or white noise) is on, the same rule the change listener applies.
			if (enableRing.isChecked() == true || enableVibrate.isChecked() == true || enableWhiteNoise.isChecked() == true) {
				ring30.setEnabled(true);
				ring60.setEnabled(true);
				ring300.setEnabled(true);
			} else {
				ring30.setEnabled(false);
				ring60.setEnabled(false);
				ring300.setEnabled(false);
			}

			enablePasscode.setChecked(this.passcodeEnabled);
			
			// Level 2 always allows debugging. The value is not saved until the next saveSettings.
			if ( this.VERSION == 2) {
				this.allowDebug = true;
			}
			
			// When debugging is not allowed, the debug log is cleared and the empty state is
			// written through Log("save"), so it cannot survive to the next load.
			if (this.allowDebug == false) {
				enableDebugCheck.setEnabled(false);
				debugsendPref.setEnabled(false);
				this.enableDebugCheck.setChecked(false);
				this.enableDebug = false;
				strDebug = "";
				Log("save");
			} else {
				this.enableDebugCheck.setEnabled(true);
				debugsendPref.setEnabled(true);
			}
		} catch (Exception e) {
			Log("!Error setting loaded Settings: " + e.getMessage());
		}

	}

	private void storeClick() {
		launchWebsite("http://www.app.example/store.html");
	}
	
	/**
	 * Shows the store dialog only while shownStore is false and then sets it. This method writes
	 * nothing to the file.
	 */
	private void storeMessage() {
		if (this.shownStore == false) {
			showDialog(STOREMESSAGE);
			this.shownStore = true;
		}
	}
		
	
	/**
	 * Compares the three-letter country code of the current configuration locale with the US one.
	 * A null context, resources, configuration or locale returns false rather than throwing.
	 */
	public boolean isUSLocale(Context context) {
	    if (context != null &&
	            context.getResources() != null &&
	                context.getResources().getConfiguration() != null &&
	                    context.getResources().getConfiguration().locale != null) {
	        return context.getResources().getConfiguration().locale.getISO3Country().equals(
	            Locale.US.getISO3Country());
	    }
	    else {
	        return false;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Backing out of the lock screen closes the settings as well, so the screen is never
		// usable without passing the lock.
		case PASSCODE_ENTER:
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;

		case RINGTONE_PICKER:
			if (resultCode == RESULT_OK) {

				try {
					// get the ringtone
					Uri uri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					// A null picked URI means no tone was chosen, which clears the custom
					// ringtone.
					if (uri != null) {
						customRingtone = uri.toString();
						Log("Ring tone is: " + uri.toString());

					} else {
						customRingtone = null;
						Log("Ring tone is null");
					}
				} catch (Exception e) {
					Log("!Failed: " + e.getMessage());
				}

				// Saved right away because the ringtone has no widget; it lives only in the field.
				saveSettings();
			}

			break;

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The preference tree is built in onResume instead, so it reflects the level and settings
		// loaded on every return to the screen.
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the dialog for each id. The platform calls this the first time an id is shown and
	 * reuses the dialog afterward, so level checks inside a case apply as of that first showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case FIRSTTIMEMESSAGE:

			// now show
			Log("show first time message dialog");
			return new AlertDialog.Builder(Main.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.firsttimemessage)
					.setPositiveButton(R.string.copyright_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

		case ONETIMEMESSAGE:

			// now show
			Log("show one time message dialog");
			// The one-time dialog uses a different message for level 0 than for higher levels.
			if (VERSION == 0) {
				return new AlertDialog.Builder(Main.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.onetimemessage)
						.setPositiveButton(R.string.copyright_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
			} else {
				return new AlertDialog.Builder(Main.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.onetimemessagepro)
						.setPositiveButton(R.string.copyright_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
			}

		case SMS_REPLACEMENT:
			// now show
			Log("show sms help dialog");

			return new AlertDialog.Builder(Main.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.sms_replacment_help)
					.setPositiveButton(R.string.sms_replacment_help_ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									launchWebsite("http://m.app.example/troubleshooting.html");
								}
							})
					.setNegativeButton(
							R.string.sms_replacment_help_cancel_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

		case THANKSFORPRO:
			// Below level 1 this id falls through to building the SMS help dialog.
			if(VERSION >= 1) {
				Log("show thank you dialog");
				return new AlertDialog.Builder(Main.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.thanks_pro_message)
						.setPositiveButton(R.string.thanks_pro,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
			}
			// not pro: the sms help dialog is shown instead
			return onCreateDialog(SMS_REPLACEMENT);

		case ABOUT:
			Log("show about dialog");
			return new AlertDialog.Builder(Main.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.copyright)
					.setPositiveButton(R.string.copyright_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

		// Request codes used only for activity results; showing them as dialogs yields null.
		case RINGTONE_PICKER:
			break;
			
		case PASSCODE_ENTER:
			break;

		// Email warning shown to level-0 users before help mail: yes still sends the mail, no
		// opens the instructions.
		case 7:
			Log("show email warning message dialog");
			return new AlertDialog.Builder(Main.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.email_warning)
					.setPositiveButton(R.string.email_warning_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									emailHelp();
								}
							})
					.setNegativeButton(R.string.email_warning_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									launchInstructions();
								}
							}).create();
		case STOREMESSAGE:
			Log("show store message");
			return new AlertDialog.Builder(Main.this)
					.setTitle(R.string.store_popup_title)
					.setMessage(R.string.store_popup_message)
					.setPositiveButton(R.string.store_popup_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									storeClick();
								}
							})
					.setNegativeButton(R.string.store_popup_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
							}
							}).create();

		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, ABOUT_ID, 0, R.string.about_menu);
		menu.add(0, GO_PRO_ID, 0, R.string.go_pro_menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly. Other keys report not handled and skip the superclass
		// handling.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			Log("Back button pushed");
			finish();
			return true;

		}

		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case ABOUT_ID:
			showDialog(ABOUT);
			return true;

		case GO_PRO_ID:
			// start the pro activity
			Intent proActIntent = new Intent(Main.this, GoPro.class);
			startActivity(proActIntent);
			return true;
		}

		return super.onMenuItemSelected(featureId, item);

	}

	/**
	 * Saves while the listener is still registered, then unregisters it. This pairs with the
	 * registration in onResume so that callbacks never run while the screen is being rebuilt.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log("onPause");

		// save settings, then unregister the listener
		saveSettings();
		Log("save");

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	/**
	 * Order matters here. Log("load") first restores the debug state so later messages are
	 * captured. loadSettings must precede createPreferenceHierarchy because VERSION decides which
	 * items exist, and setSettings must follow it because it writes into those widgets.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log("load");
		Log("onResume");

		loadSettings(); // the pro status and nag count
		setPreferenceScreen(createPreferenceHierarchy());
		// Level 0 adds extra items from a layout resource under the tree built in code.
		if(VERSION == 0) {
			addPreferencesFromResource(R.layout.main);
		}

		setSettings(); // update ui
		
		// The first resume shows the ad path, the second shows the first-time message, and every
		// later resume runs both the ad throttle and the reminder counter. runCount is persisted
		// by saveSettings on pause.
		if ( this.runCount == 0) {
			adsBelmetix();
			this.runCount++;
		} else if ( this.runCount == 1 ) {
			firstTimeMessgeBox();
			this.runCount++;
		} else {
			adsBelmetix();
			nagCount();
		}

		// register listener
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// launch the lock screen if required
		if (System.currentTimeMillis() > (lastLoginTime + 600000)
				&& passcodeEnabled == true) {
			Intent lockScreenIntent = new Intent(Main.this, LockScreenOne.class);
			startActivityForResult(lockScreenIntent, PASSCODE_ENTER);
		}

		

	}

	/**
	 * Runs after a keyed preference changes its stored value. It validates the attention words,
	 * enforces the exclusive and enabling rules between checkboxes, opens tutorial videos, toggles
	 * the debug log, and acts on codes typed into the code item. Only the fields the rules need
	 * are changed here; everything else reaches the file on the next saveSettings.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// edit softkey onclick actions
		if (key.equals("clickEditAttentionString")) {
			String tmpString = editAttentionString.getText().toString()
					.toLowerCase();
			// The comparison is case-insensitive and rejects an empty word or one starting with
			// the other word. Example: with the other word "ring", typing "Ringloc" is lowered to
			// "ringloc", rejected, and the widget is reset to the last loaded or saved value held
			// in the field.
			if (tmpString.equals("")
					|| tmpString.startsWith(attentionGPSString.toLowerCase())) {
				Toast.makeText(this.getBaseContext(), R.string.attention_word_error, Toast.LENGTH_LONG).show();
				editAttentionString.setText(this.attentionString);
			}
		}

		if (key.equals("clickEditAttentionGPSString")) {
			String tmpString = editAttentionGPSString.getText().toString()
					.toLowerCase();
			if (tmpString.equals("")
					|| tmpString.startsWith(attentionString.toLowerCase())) {
				Toast.makeText(this.getBaseContext(), R.string.attention_word_error, Toast.LENGTH_LONG).show();
				editAttentionGPSString.setText(this.attentionGPSString);
			}
		}

		// ring and white noise exclude each other; the ring time options are
		// only enabled while ring, vibrate or white noise is on

		if (key.equals("onEnableRing")) {
			// Turning ring on turns white noise off. The rule below sets ring to the opposite of
			// white noise, so the two are never on together through these callbacks.
			if (enableRing.isChecked() == true) {
				enableWhiteNoise.setChecked(false);
			}
		}

		if (key.equals("onEnableRing") || key.equals("onEnableVibrate")
				|| key.equals("onEnableWhiteNoise")) {
			if (enableRing.isChecked() == true
					|| enableVibrate.isChecked() == true
					|| enableWhiteNoise.isChecked() == true) {
				ring30.setEnabled(true);
				ring60.setEnabled(true);
				ring300.setEnabled(true);
			} else {
				ring30.setEnabled(false);
				ring60.setEnabled(false);
				ring300.setEnabled(false);
			}
		}

		if (key.equals("onEnableWhiteNoise")) {
			if (enableWhiteNoise.isChecked() == true) {
				enableRing.setChecked(false);
			} else {
				enableRing.setChecked(true);
			}
		}

		// interval onclick actions
		if (key.equals("onClick1")) {
			if (ring30.isChecked() == true) {
				ring60.setChecked(false);
				ring300.setChecked(false);
			}
		}
		if (key.equals("onClick2")) {
			if (ring60.isChecked() == true) {
				ring30.setChecked(false);
				ring300.setChecked(false);
			}
		}
		if (key.equals("onClick3")) {
			if (ring300.isChecked() == true) {
				ring30.setChecked(false);
				ring60.setChecked(false);
			}
		}
		// Runs for every key: if the last checked ring-time box was just cleared, 30 is checked
		// again, so one choice always remains.
		if (ring30.isChecked() == false && ring60.isChecked() == false
				&& ring300.isChecked() == false) {
			ring30.setChecked(true);
			ring60.setChecked(false);
			ring300.setChecked(false);
		}

		// pin code click action
		if (key.equals("onEnablePasscode")) {
			if (enablePasscode.isChecked() == true) {
				Toast.makeText(this.getBaseContext(), R.string.set_passcode, Toast.LENGTH_LONG).show();
			}
		}

		if (key.equals("video_preference")) {
			Log("watch a video tutorial");
			// The list stores its entry value as a string, which must parse as an int.
			int intSelection = Integer.valueOf(videoListPref.getValue());
			Log(String.valueOf(intSelection));
			launchVideo(intSelection);
		}

		if (key.equals("onClickDebugLog")) {
			if (enableDebugCheck.isChecked() == true) {
				this.enableDebug = true;
				Toast.makeText(this.getBaseContext(), R.string.debug_mode_enabled, Toast.LENGTH_LONG).show();
			} else {
				// Turning debug off also wipes the collected text and saves the empty log at once.
				this.enableDebug = false;
				this.strDebug = "";
				Log("save");
				Toast.makeText(this.getBaseContext(), R.string.debug_mode_disabled, Toast.LENGTH_LONG).show();
			}
		}
		
		// enter code to unlock pro
		if (key.equals("onClickEnterCode")) {
			String temp = enterCode.getText().toString();
			// Each matched code sets the level and reminder count, saves, and closes the screen,
			// so the next open rebuilds the tree for the new level. Levels above 0 set nagCount to
			// 0 so that a later nagCount() shows the thanks dialog once.
			if (temp.equalsIgnoreCase("wmdlock")) {
				this.VERSION = 0;
				this.nagCount = nagCountStartVal;
				Log("Version changed back to none pro");
				Toast.makeText(this.getBaseContext(), R.string.wmd_lock, Toast.LENGTH_LONG).show();
				saveSettings();
				finish();
			}
			if (temp.equalsIgnoreCase("wmdoymxe")) {
				this.VERSION = 1;
				this.nagCount = 0;
				Log("Version changed to pro");
				Toast.makeText(this.getBaseContext(), R.string.wmd_unlock, Toast.LENGTH_LONG).show();
				saveSettings();
				finish();
			}
			if (temp.equals("Alex.Sample")) {
				this.VERSION = 2;
				this.nagCount = 0;
				Log("Version changed to dev mode");
				Toast.makeText(this.getBaseContext(), R.string.wmd_dev_mode, Toast.LENGTH_LONG).show();
				saveSettings();
				finish();
			}
			// Restores every default and then closes the screen.
			if (temp.equals("clear")) {
				Log("settings being cleared");
				Toast.makeText(this.getBaseContext(), R.string.wmd_clear_settings, Toast.LENGTH_LONG).show();
				clearSettings();
				finish();
			}
			if (temp.equalsIgnoreCase("robin")) {
				Log("robin know me");
				Toast.makeText(this.getBaseContext(), R.string.wmd_know_kyle_pt1, Toast.LENGTH_LONG).show();
				Toast.makeText(this.getBaseContext(), R.string.wmd_know_kyle_pt2, Toast.LENGTH_LONG).show();
			}
			// Enables the debug widgets for this session only; allowDebug reaches the file on the
			// next saveSettings.
			if (temp.equals("debug")) {
				this.allowDebug = true;
				this.enableDebugCheck.setEnabled(allowDebug);
				this.debugsendPref.setEnabled(allowDebug);
			}
		}

	}

	/**
	 * Saves a second time after onPause, so edits made while the screen was only paused are also
	 * written, and the debug log is persisted through Log("save").
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log("onStop");

		// save settings
		saveSettings();
		Log("save");

	}

}
