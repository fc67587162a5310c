/*
 * Gathers device facts for the SDK and returns them as JSON strings. Getting the email, phone or
 * country means first fetching the AdManager singleton through the application context. The email
 * and phone readers then ask it whether device data may be read, and check the matching
 * permission, before touching account or telephony services. Screen facts (density, width, height,
 * size class and orientation) come from the activity's display and configuration, and
 * getDeviceConfig combines them. The screen readers catch exceptions, log them under the SDK tag
 * and return a fallback number instead of throwing.
 */
package com.belmetix.mobile.webview.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.belmetix.mobile.webview.sdk.AdManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {

	/**
	 * Adds email and phone only when their readers return non-null, and adds country in every
	 * case. The email reader returns "" rather than null when reading is not allowed, so an empty
	 * email key can still appear. A JSONException yields the text "null" instead of partial data.
	 */
	public static String getAllDeviceData(Context context) {
		JSONObject deviceData = new JSONObject();

		try {
			String deviceEmail = getDeviceSetupEmail(context);
			if (deviceEmail != null) {
				deviceData.put("email", deviceEmail);
			}

			String devicePhone = getDeviceSetupPhone(context);
			if (devicePhone != null) {
				deviceData.put("phone", devicePhone);
			}

			String country = getDeviceCountry(context);
			deviceData.put("country", country);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error fetching Device Data");
			return JSONObject.NULL.toString();
		}

		return deviceData.toString();
	}

	/**
	 * Matching ignores case. "email" and "phone" go straight to their readers. Any other name is
	 * compared with the country field name from the AdManager app info, so the key that selects
	 * the country is set by the app. Names that match nothing give "", and the phone reader itself
	 * may return null.
	 */
	public static String getDeviceData(Context context, String field) {

		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}

		if (field == null) {
			throw new IllegalArgumentException("field is null");
		}

		if ("email".equalsIgnoreCase(field)) {
			return getDeviceSetupEmail(context);
		} else if ("phone".equalsIgnoreCase(field)) {
			return getDeviceSetupPhone(context);
		} else {
			// The cast expects the application context to be an Application; any other type throws
			// ClassCastException here.
			AdManager adManager = AdManager
					.getAdManagerInstance((Application) context
							.getApplicationContext());
			String countryFieldName = adManager.getAppInfo().getCountryFieldName();

			if (countryFieldName != null
					&& countryFieldName.equalsIgnoreCase(field)) {
				return getDeviceCountry(context);
			}
		}

		return "";
	}

	/**
	 * Returns null when reading is not allowed, when the permission is absent and when no number
	 * is known, so callers cannot tell these cases apart.
	 */
	private static String getDeviceSetupPhone(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		AdManager adManager = AdManager
				.getAdManagerInstance((Application) context
						.getApplicationContext());
		if (!adManager.isAllowReadDeviceData()) {
			return null;
		}

		int permissionStatus = context.getPackageManager().checkPermission(
				android.Manifest.permission.READ_PHONE_STATE,
				context.getPackageName());

		// if permission is their to read go ahead - It is possible that
		// permission may have dropped
		if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The line number may come back as null or as the literal text "null", and both count
			// as no number. Otherwise the value is trimmed, so " 123 " becomes "123".
			String telephoneNumber = telMgr.getLine1Number();
			if (telephoneNumber != null
					&& !"null".equalsIgnoreCase(telephoneNumber.trim())) {
				return telephoneNumber.trim();
			}
		}
		return null;
	}

	/**
	 * Walks the device accounts by reflection and returns the name of the first account that
	 * passes the app's "email" validation rules. It returns "" when reading is not allowed, the
	 * permission is absent, no account qualifies or the accounts API cannot be reached.
	 */
	public static String getDeviceSetupEmail(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		AdManager adManager = AdManager
				.getAdManagerInstance((Application) context
						.getApplicationContext());
		if (!adManager.isAllowReadDeviceData()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();

		// Check for permissions
		int permissionStatus = context.getPackageManager().checkPermission(
				android.Manifest.permission.GET_ACCOUNTS,
				context.getPackageName());
		// if permission is their to read go ahead - It is possible that
		// permission may have dropped
		if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
			Class accountManager = null;
			try {
				// Loading the class by name turns a platform without it into
				// ClassNotFoundException or LinkageError, which are caught below, rather than a
				// failure when this class is loaded.
				accountManager = Class.forName("android.accounts.AccountManager");
				if (accountManager == null) {
					return builder.toString();
				}
				Class[] parameterTypes = { Context.class };
				Method getMethod = accountManager.getMethod("get",
						parameterTypes);
				// get is a static method, so the receiver passed to invoke is ignored; only the
				// Context argument is used.
				Object objectAccountManager = getMethod.invoke(accountManager,
						context);

				if (objectAccountManager == null) {
					return builder.toString();
				}
				Method getAccountsMethod = objectAccountManager.getClass()
						.getMethod("getAccounts");
				Object objectAccounts = getAccountsMethod
						.invoke(objectAccountManager);

				if (objectAccounts == null) {
					return builder.toString();
				}

				if (objectAccounts.getClass().isArray()) {
					Object[] accounts = (Object[]) objectAccounts;

					// The public type and name fields are read by reflection. Joining them with ""
					// turns a null value into the text "null" rather than throwing.
					for (Object accountObject : accounts) {
						Field typeField = accountObject.getClass().getField(
								"type");
						String typeValue = "" + typeField.get(accountObject);
						// Accounts whose type contains this marker are skipped, and their names
						// are never validated.
						if (!typeValue.contains("MOTHER_USER_CREDS_TYPE")) {
							Field nameField = accountObject.getClass()
									.getField("name");
							String value = "" + nameField.get(accountObject);
							// The candidate is checked against the validation rules the app info
							// holds for the "email" field. The loop stops at the first pass, so at
							// most one name is appended.
							if (FieldValidator.validate("email", value,
									adManager.getAppInfo()
											.getValidationsForFieldNamed(
													"email"), null, context)) {
								builder.append(value);
								break; // first valid email is enough
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				// Every reflective failure is logged and swallowed, leaving the builder empty, so
				// the method returns "" rather than throwing.
				Log.i("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			} catch (LinkageError e) {
				Log.e("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			} catch (NoSuchMethodException e) {
				Log.i("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			} catch (NoSuchFieldException e) {
				Log.i("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			} catch (InvocationTargetException e) {
				Log.e("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			} catch (IllegalAccessException e) {
				Log.e("Belmetix SDK",
						"Current version of android doesn't support Accounts apis ",
						e);
			}
		}
		return builder.toString();

	}

	/**
	 * Uses the country of the configuration locale. Only when that locale is null does it fall
	 * back to the AdManager default locale string, parsed by parseLocale.
	 */
	public static String getDeviceCountry(Context context) {
		Locale deviceLocale = context.getResources().getConfiguration().locale;
		if (deviceLocale == null) {
			AdManager adMgr = AdManager
					.getAdManagerInstance((Application) context
							.getApplicationContext());
			String defaultLocaleStr = adMgr.getDefaultLocale();
			Locale defaultLocale = parseLocale(defaultLocaleStr);
			return defaultLocale.getCountry();
		} else {
			return deviceLocale.getCountry();
		}
	}

	/**
	 * Splits on underscores into one to three parts, so "en_US" gives language en and country US.
	 * Four or more parts throw IllegalArgumentException, and a null string throws
	 * NullPointerException at split.
	 */
	private static Locale parseLocale(String locale) {
		String[] parts = locale.split("_");
		switch (parts.length) {
		case 1:
			return new Locale(parts[0]);
		case 2:
			return new Locale(parts[0], parts[1]);
		case 3:
			return new Locale(parts[0], parts[1], parts[2]);
		default:
			throw new IllegalArgumentException("Invalid locale: " + locale);
		}
	}

	/**
	 * Returns the configuration orientation. When that is undefined, it compares the display width
	 * and height instead: 480 by 800 gives portrait, 800 by 480 gives landscape, and equal sides
	 * give square. Any exception returns 0.
	 */
	public static int getScreenOrientation(Activity activity) {

		try {
			Display display = activity.getWindowManager().getDefaultDisplay();

			int result = 0;
			if (result == 0) {
				Configuration config = activity.getApplicationContext()
						.getResources().getConfiguration();
				result = config.orientation; // 1: portrait; 2: landscape

				if (result == Configuration.ORIENTATION_UNDEFINED) // 0
				{
					if (display.getWidth() == display.getHeight()) {
						// Square orientation
						result = Configuration.ORIENTATION_SQUARE;
					} else {
						if (display.getWidth() < display.getHeight())
							result = Configuration.ORIENTATION_PORTRAIT;
						else
							result = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}

			return result;
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen orientation", ex);
			return 0;
		}
	}

	/**
	 * Returns the default display width in pixels from Display.getWidth, or -1 if anything throws,
	 * for example with a null activity.
	 */
	public static int getScreenWidth(Activity activity) {
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			return width;
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen width", ex);
			return -1;
		}
	}

	/**
	 * Same as the width reader, but returns the display height, with -1 on any exception.
	 */
	public static int getScreenHeight(Activity activity) {
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int height = display.getHeight();
			return height;
		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Error in detrmining screen height", ex);
			return -1;
		}

	}

	/**
	 * Returns densityDpi from the application display metrics. The value stays 0 when the field
	 * cannot be read or any exception occurs.
	 */
	public static int getScreenDensity(Activity activity) {
		int density = 0;

		try {
			DisplayMetrics dm = activity.getApplicationContext().getResources()
					.getDisplayMetrics();

			// densityDpi is read by reflection as it may be missing on
			// older platforms
			Field densityDpi = dm.getClass().getField("densityDpi");
			density = densityDpi.getInt(dm);
		} catch (NoSuchFieldException ex) {
			Log.i("Belmetix SDK", "Screen density not available.");

		} catch (IllegalAccessException ex) {
			Log.e("Belmetix SDK", "Not able to to get Screen density", ex);

		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Not able to to get Screen density", ex);

		}

		return density;
	}

	/**
	 * Returns -1 when the field cannot be read, which is distinct from every masked value from 0
	 * to 15.
	 */
	public static int getScreenSize(Activity activity) {
		int screensize = -1;
		final int SCREENLAYOUT_SIZE_MASK = 0x0000000f;

		try {
			Configuration config = activity.getApplicationContext()
					.getResources().getConfiguration();

			// screenLayout is read by reflection as it may be missing on
			// older platforms
			Field screenLayout = config.getClass().getField("screenLayout");
			// Keeps only the low four bits of screenLayout, which hold the screen size class. A
			// layout value of 0x12 gives 2.
			screensize = screenLayout.getInt(config)
					& SCREENLAYOUT_SIZE_MASK;

		} catch (NoSuchFieldException ex) {
			Log.i("Belmetix SDK", "Screen size not available.");

		} catch (IllegalAccessException ex) {
			Log.e("Belmetix SDK", "Not able to to get Screen size", ex);

		} catch (Exception ex) {
			Log.e("Belmetix SDK", "Not able to to get Screen size", ex);

		}

		return screensize;
	}

	/**
	 * Packs the five screen readers into one JSON object. Fallback values such as -1 or 0 are
	 * stored as given, and a JSONException keeps the keys already added.
	 */
	public static String getDeviceConfig(Activity activity) {
		JSONObject deviceConfig = new JSONObject();

		try {
			deviceConfig.put("density", getScreenDensity(activity));
			deviceConfig.put("height", getScreenHeight(activity));
			deviceConfig.put("width", getScreenWidth(activity));
			deviceConfig.put("size", getScreenSize(activity));
			deviceConfig.put("orientation", getScreenOrientation(activity));
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Exception in creating device config");
		}

		return deviceConfig.toString();
	}

}
