/*
 * Stand-in for AdSenseSpec of the old AdSense for Mobile Apps SDK (com.google.ads), which no
 * registry here serves. It only holds the settings the app gives; nothing is fetched.
 */
package com.google.ads;

public class AdSenseSpec {
	public enum AdType {
		TEXT
	}

	private final String mClientId;
	private String mCompanyName;
	private String mAppName;
	private String mChannel;
	private AdType mAdType;
	private boolean mAdTestEnabled;

	public AdSenseSpec(String clientId) {
		mClientId = clientId;
	}

	public AdSenseSpec setCompanyName(String companyName) {
		mCompanyName = companyName;
		return this;
	}

	public AdSenseSpec setAppName(String appName) {
		mAppName = appName;
		return this;
	}

	public AdSenseSpec setChannel(String channel) {
		mChannel = channel;
		return this;
	}

	public AdSenseSpec setAdType(AdType adType) {
		mAdType = adType;
		return this;
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		mAdTestEnabled = adTestEnabled;
		return this;
	}
}
