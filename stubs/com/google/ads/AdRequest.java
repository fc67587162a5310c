/*
 * Stand-in for AdRequest of the old AdMob SDK (com.google.ads), which no registry here serves.
 * It only holds the test devices the app names; nothing is fetched.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "emulator";

	private final Set<String> mTestDevices = new HashSet<String>();

	public AdRequest addTestDevice(String testDevice) {
		mTestDevices.add(testDevice);
		return this;
	}
}
