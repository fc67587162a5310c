package com.belmetix.mobile.webview.utilities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * Knows where the SDK pages are: the html files that PackageHelper finds in the installed
 * resources, turned into the URLs that the WebView loads.
 */
public class HtmlPageRegistry {
	private static final String RegistrationHtmlName = "registration.html";
	private static final String MultiOfferHtmlName = "multioffer.html";
	/**
	 * Lazily created with no synchronization; the Context given first is the one used for the
	 * initial scan.
	 */
	private static HtmlPageRegistry instance = null;

	private List<String> htmlPaths = null;
	private String baseHtmlResourcesPath = null;

	private HtmlPageRegistry(Context context) {
		loadHtmlPaths(context);
	}

	public static HtmlPageRegistry createInstance(Context context) {
		if (instance == null) {
			instance = new HtmlPageRegistry(context);
		}
		return instance;
	}

	/**
	 * Same as createInstance; the context is ignored once an instance exists.
	 */
	public static HtmlPageRegistry getInstance(Context context) {
		if (instance == null) {
			instance = createInstance(context);
		}
		return instance;
	}

	public String getBaseHtmlResourcesPath() {
		return baseHtmlResourcesPath;
	}

	/**
	 * The paths are scanned again when reload is set, or while no page has been found yet (the
	 * resources may not have been installed when the registry was made).
	 * 
	 * @return the URL of the page, or null if the resources hold no page of that name
	 */
	private String getHtmlPath(Context context, String htmlName, boolean reload) {
		if (reload || htmlPaths == null || htmlPaths.isEmpty()) {
			loadHtmlPaths(context);
		}
		if (htmlPaths != null) {
			for (String path : htmlPaths) {
				// The separator before the name keeps "oldregistration.html" from matching
				// "registration.html"; the first match in scan order wins.
				if (path.endsWith(File.separator + htmlName)) {
					// For example, "html/registration.html" gives the base path followed by
					// "/html/registration.html".
					return baseHtmlResourcesPath + "/" + path;
				}
			}
		}
		Log.e("Belmetix SDK", "Html page not found: " + htmlName);
		return null;
	}

	public String getMultiOfferHtmlPath(Activity activity, boolean reload) {
		return getHtmlPath(activity, MultiOfferHtmlName, reload);
	}

	public String getRegistrationHtmlPath(Activity activity, boolean reload) {
		return getHtmlPath(activity, RegistrationHtmlName, reload);
	}

	private void loadHtmlPaths(Context context) {
		PackageHelper helper = PackageHelper.getInstance(context);
		// getHtmlPaths sets the base path it found the pages under, so both are read together.
		htmlPaths = helper.getHtmlPaths(context);
		baseHtmlResourcesPath = helper.getBaseHtmlResourcesPath();
	}
}
