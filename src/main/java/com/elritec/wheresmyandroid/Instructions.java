/*
 * Shows a help screen whose layout depends on a stored version number, then loads a remote help
 * page into its web view.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

public class Instructions extends Activity {
	private int VERSION = 0;
	private static final String PREF_FILE_NAME = "PrefFile";

	private void loadSettings() {
		SharedPreferences settings; 
		settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		
		// If no "version" key is stored, the field keeps its initial 0, so the basic layout is
		// chosen.
		VERSION = settings.getInt("version", VERSION);			

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSettings();

		if(VERSION == 0)
			setContentView(R.layout.help);
		else
			setContentView(R.layout.help_pro);
		// Both layouts must contain help_web_view, or this lookup returns null and the next line
		// fails.
		WebView webview = (WebView) findViewById(R.id.help_web_view);
		webview.loadUrl("http://app-help.example");
	}
}
