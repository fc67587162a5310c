/*
 * Supplies a preferences-screen entry whose row is the admob_preference layout instead of the
 * standard preference row, inflated fresh each time the screen asks for a view.
 */
package com.elritec.wheresmyandroid;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdMobPreference extends Preference {

	public AdMobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdMobPreference(Context context) {
		super(context, null);
	}

	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// A null parent means the layout root's own layout parameters are not applied against the
		// list.
		View view = inflater.inflate(R.layout.admob_preference, null);
		return view;
	}
}
