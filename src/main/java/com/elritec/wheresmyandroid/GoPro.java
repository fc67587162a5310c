/*
 * Shows an upgrade screen with a text ad, and sends the market button's purchase request to a
 * billing service whose results come back through an observer. onCreate restores the debug trace
 * and the saved version state, then creates the Handler, observer and billing service, registers
 * the observer and checks billing support. onStart and onStop register and unregister the same
 * observer. When the observer sees a PURCHASED state it sets VERSION to 1, zeroes nagCount, writes
 * both to the "PrefFile" preferences and closes the activity. The debug flag and trace live in
 * that same preferences file.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elritec.wheresmyandroid.Consts.PurchaseState;
import com.elritec.wheresmyandroid.Consts.ResponseCode;
import com.elritec.wheresmyandroid.GoProBillingService.RequestPurchase;
import com.elritec.wheresmyandroid.GoProBillingService.RestoreTransactions;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.util.Locale;

public class GoPro extends Activity {
	private String strDebug = "";
	private Boolean enableDebug = false;
	private int nagCount;
	private GoProBillingService mBillingService;
	private GoProPurchaseObserver mGoProPurchaseObserver;
	private Handler mHandler;
	private int VERSION;
    /* INITIALIZE THESE WITH INFO FROM YOUR AD SENSE SETUP */
    private static final String CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
    private static final String CHANNEL_ID = "YOUR_ADSENSE_CHANNEL_ID";
    private static final String COMPANY_NAME = "Acme Apps";
    private static final String APP_NAME = "Wheres My Droid";
	AdSenseSpec adSenseSpec;
	private static final String PREF_FILE_NAME = "PrefFile";
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private Boolean adsTestEnabled = false;

	/**
	 * Logs to logcat under the app-name tag and also persists the debug trace. The messages "load"
	 * and "save" read or commit enable_debug and string_debug. While debugging is enabled, every
	 * message, including those two, is appended as a line to strDebug.
	 */
	private void Log(String msg) {
		Log.d((String) getText(R.string.app_name), "GoPro: " + msg);
		if (msg.equals("load")) {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			enableDebug = settings.getBoolean("enable_debug", false);
			strDebug = settings.getString("string_debug", "");
		}
		if (msg.equals("save")) {
			SharedPreferences save = getSharedPreferences("PrefFile", MODE_PRIVATE);
	        SharedPreferences.Editor editor = save.edit();
			editor.putBoolean("enable_debug", enableDebug);
			editor.putString("string_debug", strDebug);
			editor.commit();
		}

		if (enableDebug) {
			strDebug = strDebug + "GoPro: " + msg + "\n";
		}
	}

	/**
	 * Builds a warning dialog that cannot be cancelled. OK only dismisses it, and the learn-more
	 * button opens the localized help URL, which is resolved once when the dialog is built.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		final String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	private void loadSettings() {
		Log("loadSettings");
		SharedPreferences progSettings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		// Restore preferences
		VERSION = progSettings.getInt("version", VERSION);
		nagCount = progSettings.getInt("nag_count", 10);
	}

	/**
	 * Tokens are replaced with the lowercased default-locale values, so "help/%lang%_%region%"
	 * becomes "help/en_us" under an English-US locale. Strings without either token come back
	 * unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage().toLowerCase();
			String region = locale.getCountry().toLowerCase();
			str = str.replace("%lang%", language).replace("%region%", region);
		}
		return str;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.go_pro);

		// Must come before the other Log calls so enableDebug is restored before they decide
		// whether to append to the trace.
		Log("load");
		loadSettings();
		Log("onCreate");
		mHandler = new Handler();
		mGoProPurchaseObserver = new GoProPurchaseObserver(mHandler);
		mBillingService = new GoProBillingService();
		mBillingService.setContext(this);
		// Registered before the support check so its callback can reach the observer. onStart,
		// which runs after onCreate, registers the same observer again.
		GoProResponseHandler.register(mGoProPurchaseObserver);

		// A false return means the billing service could not be reached, so the cannot-connect
		// dialog is shown.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		
		final GoogleAdView adView = (GoogleAdView) findViewById(R.id.adview);
	    adSenseSpec = new AdSenseSpec(CLIENT_ID)
	      .setCompanyName(COMPANY_NAME)
	      .setAppName(APP_NAME)
	      .setChannel(CHANNEL_ID)
	      .setAdType(AdSenseSpec.AdType.TEXT)
	      .setAdTestEnabled(adsTestEnabled);
	    adView.showAds(adSenseSpec);
	    Log("ad created");

	    // Add and set the onClick listener for "Market" button
		Button backMarketButton = (Button) findViewById(R.id.go_pro_market_button);
		backMarketButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log("marketButton");
				// A false return means the request was not sent, so the billing-not-supported
				// dialog is shown. Otherwise the outcome arrives later through
				// onRequestPurchaseResponse and onPurchaseStateChange.
				if (!mBillingService.requestPurchase("wmdpro001", null)) {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
			}
		});
		
		// Add and set the onClick listener for "Cancel" button
		Button backCancelButton = (Button) findViewById(R.id.go_pro_cancel_button);
		backCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log("cancelButton");
				finish();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than these two yields null, so no dialog is created for it.
		switch (id) {
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);

		case DIALOG_CANNOT_CONNECT_ID:
			return createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The billing service is unbound before Log("save") commits the debug trace.
		mBillingService.unbind();
		Log("save");
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoProResponseHandler.register(mGoProPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the observer is registered only between start
		// and stop.
		GoProResponseHandler.unregister(mGoProPurchaseObserver);
	}

	// Save settings to preferences
	private void saveSettings() {
		Log("saveSettings");
        SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", VERSION);
		editor.putInt("nag_count", nagCount);
		editor.commit();
		Log("save good");
	}

	/**
	 * Passes the activity and the UI-thread Handler to its base class. Its callbacks change the
	 * activity's fields and show its dialogs directly.
	 */
	private class GoProPurchaseObserver extends GoProPurchasingObserver {
		public GoProPurchaseObserver(Handler handler) {
			super(GoPro.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String productId, int quantity, long billingPurchaseTime,
				String developerPayload) {
			// Only PURCHASED acts; other states are ignored. The fields are set before
			// saveSettings so that the Pro values are the ones written, and finish comes last.
			if (purchaseState == PurchaseState.PURCHASED) {
				// Switch to Pro version
				VERSION = 1;
				nagCount = 0;
				Log("Version changed to Pro");
				Toast.makeText(getBaseContext(), R.string.wmd_unlock,
						Toast.LENGTH_LONG).show();
				saveSettings();
				finish();
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			// Response codes other than these two show nothing.
			if (responseCode == ResponseCode.RESULT_OK) {
				Toast.makeText(getBaseContext(), "Sending purchase request",
						Toast.LENGTH_LONG).show();
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				Toast.makeText(getBaseContext(), "Dismissed purchase",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				RestoreTransactions request, ResponseCode responseCode) {
		}
	}
}
