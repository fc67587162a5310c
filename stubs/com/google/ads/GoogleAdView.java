/*
 * Stand-in for GoogleAdView of the old AdSense for Mobile Apps SDK (com.google.ads), which no
 * registry here serves. Once given its spec it shows a plain placeholder: a solid amber box with
 * the word "Ad" in black. It fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class GoogleAdView extends TextView {
	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the spec; the real one fetches ads.
	 */
	public void showAds(AdSenseSpec adSenseSpec) {
		showPlaceholder(this);
	}

	// The placeholder of both ad stand-ins (this and AdView)
	static void showPlaceholder(TextView view) {
		view.setBackgroundColor(Color.rgb(255, 193, 7));
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(48);
		view.setText("Ad");
	}
}
