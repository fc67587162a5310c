/*
 * Starts Main through a launcher intent, prints its title and preference tree to standard output,
 * then renders its window into a bitmap saved as a PNG. Nothing is asserted; a failure shows only
 * as an exception.
 */
package com.elritec.wheresmyandroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: launches Main as Android's launcher would, prints its rows and saves a picture of the window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.elritec.wheresmyandroid", Main.class.getName());
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// preference screen exists.
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		System.out.println("Title: " + main.getTitle());
		print(main.getPreferenceScreen(), "");

		View decor = main.getWindow().getDecorView();
		// Measuring and laying out by hand gives the window a fixed 480 by 1600 size, matching the
		// bitmap it is drawn into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png");
	}

	/**
	 * Walks the tree depth first, indenting each level by two more spaces; an untitled row prints
	 * its class name in brackets.
	 */
	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println(indent + (preference.getTitle() != null ? preference.getTitle() : "[" + preference.getClass().getSimpleName() + "]"));
			if (preference instanceof PreferenceGroup) {
				print((PreferenceGroup) preference, indent + "  ");
			}
		}
	}
}
