/*
 * Stand-in for AdView of the old AdMob SDK (com.google.ads), which no registry here serves.
 * Once given its request (or, as the real one, with ads:loadAdOnCreate="true" in its layout) it
 * shows a plain placeholder: a solid amber box with the word "Ad" in
 * black. It fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.google.ads", "loadAdOnCreate", false)) {
			loadAd(new AdRequest());
		}
	}

	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(Color.rgb(255, 193, 7));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setMinHeight(48);
		setText("Ad");
	}
}
