/*
 * Stand-in for AdView of the old AdMob SDK (com.google.ads), which no registry here serves.
 * Once given its request (or, as the real one, with ads:loadAdOnCreate="true" in its layout) it
 * shows a plain placeholder: a solid amber box with the word "Ad" in
 * black. It fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.google.ads", "loadAdOnCreate", false)) {
			loadAd(new AdRequest());
		}
	}

	/**
	 * Ignores adRequest; the real one fetches ads.
	 */
	public void loadAd(AdRequest adRequest) {
		GoogleAdView.showPlaceholder(this);
	}
}
