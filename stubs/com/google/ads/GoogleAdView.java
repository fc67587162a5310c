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

	public void showAds(AdSenseSpec adSenseSpec) {
		setBackgroundColor(Color.rgb(255, 193, 7));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setMinHeight(48);
		setText("Ad");
	}
}
