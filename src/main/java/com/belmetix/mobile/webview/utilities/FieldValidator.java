package com.belmetix.mobile.webview.utilities;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Checks a registration value against the validations that AppInfo lists for its field:
 * required, email, postalcode and country.
 */
public class FieldValidator {
	private static final String DefaultCountry = "US";
	/**
	 * Five digits with an optional four-digit suffix, as in "12345" or "12345-6789"; the whole
	 * value must match.
	 */
	private static final String UsPostalCodePattern = "\\d{5}(-\\d{4})?";
	/**
	 * Two to ten characters: a letter or digit first, then letters, digits, spaces or hyphens, as
	 * in "SW1A 1AA".
	 */
	private static final String PostalCodePattern = "[A-Za-z0-9][A-Za-z0-9 -]{1,9}";

	/**
	 * An empty value fails only "required"; the other validations check a value that is present.
	 * Unknown validation names are logged and pass.
	 * 
	 * @param otherValues the other registration values, read for the country of a postal code;
	 *            may be null
	 * @return true if the value passes every validation
	 */
	public static boolean validate(String field, String value, String[] validations,
			Map<String, String> otherValues, Context context) {
		if (validations == null) {
			return true;
		}
		// A value of only whitespace counts as empty.
		boolean isEmpty = (value == null) || (value.trim().length() == 0);
		
		// Validations run in the listed order and the first failure ends the check.
		for (String validation : validations) {
			boolean isValid = true;
			if ("required".equalsIgnoreCase(validation)) {
				isValid = !isEmpty;
			} else if (isEmpty) {
				continue;
			} else if ("email".equalsIgnoreCase(validation)) {
				isValid = Patterns.EMAIL_ADDRESS.matcher(value).matches();
			} else if ("postalcode".equalsIgnoreCase(validation)) {
				String country = getCountry(otherValues, context);
				if (DefaultCountry.equalsIgnoreCase(country)) {
					isValid = value.matches(UsPostalCodePattern);
				} else {
					isValid = value.matches(PostalCodePattern);
				}
			} else if ("country".equalsIgnoreCase(validation)) {
				// Upper-casing with Locale.US lets "us" pass; the ISO list holds two-letter codes,
				// so "USA" fails.
				isValid = Arrays.asList(Locale.getISOCountries()).contains(value.toUpperCase(Locale.US));
			} else {
				Log.i("Belmetix SDK", "Unknown validation " + validation + " for " + field);
			}
			
			if (!isValid) {
				Log.i("Belmetix SDK", field + " failed validation " + validation);
				return false;
			}
		}
		return true;
	}

	/**
	 * The country is the value of AppInfo's country field among the other values, US when there
	 * is none.
	 */
	private static String getCountry(Map<String, String> otherValues, Context context) {
		String country = null;
		if (otherValues != null && context != null) {
			AdManager adManager = AdManager
					.getAdManagerInstance((Application) context
							.getApplicationContext());
			String countryFieldName = adManager.getAppInfo().getCountryFieldName();
			if (countryFieldName != null) {
				country = otherValues.get(countryFieldName);
			}
		}
		// An empty country value falls back to US just as a missing one does.
		if (country == null || country.length() == 0) {
			return DefaultCountry;
		}
		return country;
	}
}
