/*
 * Robolectric checks of smaller SDK rules: the FieldValidator cases, the field list AppInfo
 * builds, showAd's interval in launches, start methods that do nothing, locale checks in the
 * config, and version comparison of resources. A reset before and after each test keeps the counts
 * of launches and the singletons from passing between tests.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.belmetix.mobile.webview.sdk.AdConfigFactory;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.utilities.AppInfo;
import com.belmetix.mobile.webview.utilities.FieldValidator;
import com.belmetix.mobile.webview.utilities.UpdateResourceUtil;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the SDK rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private Application app;

	@Before public void setUp() throws Exception {
		Sdk.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After public void tearDown() throws Exception {
		Sdk.reset(); // no singleton outlives this test's application
	}

	/**
	 * Runs a single validation under the fixed field name "field". The "others" map stands for the
	 * other registration values, read only for a postal code's country.
	 */
	private boolean valid(String value, String validation, Map<String, String> others) {
		return FieldValidator.validate("field", value, new String[] {validation}, others, app);
	}

	@Test public void fieldValidatorChecksEachValidation() {
		assertFalse(valid(" ", "required", null));
		assertTrue(valid("", "email", null)); // only "required" rejects an empty value
		assertTrue(valid("ann@example.com", "email", null));
		assertFalse(valid("ann.example.com", "email", null));
		// A null map yields no country, so FieldValidator uses US and its pattern of five digits
		// with an optional four-digit suffix; an empty map does the same, and "1000" has only four
		// digits.
		assertTrue(valid("10001", "postalcode", null)); // no country: US
		assertTrue(valid("10001-1234", "postalcode", Map.of()));
		assertFalse(valid("1000", "postalcode", null));
		// Under US the Canadian code fails the digit pattern. Under CA the general pattern applies
		// and matches: "K", then six letters, digits or spaces, within its limit of one to nine.
		assertFalse(valid("K1A 0B1", "postalcode", Map.of("country", "US")));
		assertTrue(valid("K1A 0B1", "postalcode", Map.of("country", "CA")));
		// The value is upper-cased before it is looked up among the ISO codes, so "ca" passes;
		// "XX" is not an ISO code.
		assertTrue(valid("ca", "country", null));
		assertFalse(valid("XX", "country", null));
		// An unknown validation name is logged and passes.
		assertTrue(valid("x", "unknown", null));
	}

	/**
	 * AppInfo adds a required country field just before the postal code, and FieldValidator reads
	 * the postal code's country from that field.
	 */
	@Test public void appInfoAddsARequiredCountryFieldBesideThePostalCode() {
		AppInfo info = AppInfo.createAppInfo(app);
		assertEquals("postal_code", info.getPostalCodeFieldName());
		assertEquals("country", info.getCountryFieldName());
		assertEquals(Arrays.asList("required", "postalcode"), Arrays.asList(info.getValidationsForFieldNamed("postal_code")));
		assertEquals(Arrays.asList("required", "country"), Arrays.asList(info.getValidationsForFieldNamed("country")));
		assertEquals(Arrays.asList("first_name", "last_name", "email", "country", "postal_code"), Arrays.asList(info.getOrderedFieldNames().toArray()));
	}

	@Test public void appInfoWithoutFieldsOrOfferGivesNull() {
		AppInfo info = AppInfo.createAppInfo(app, "missing.json");
		assertNull(info.getField("email"));
		assertNull(info.getOfferString("title"));
	}

	/**
	 * One pass per launch, with three calls per pass. With interval 3, the first call shows on
	 * launches 3 and 6 and the call with the flag set shows on launches 1 and 4. Interval 0 shows
	 * on every launch after the first.
	 */
	@Test public void showAdLaunchesOnTheIntervalOfLaunches() {
		IAdManager ad = AdManagerFactory.createInstance(app);
		StringBuilder seen = new StringBuilder();
		for (int launch = 1; launch <= 6; launch++) {
			if (launch > 1) {
				AdManagerFactory.createInstance(app); // each creation counts one launch
			}
			seen.append(ad.showAd(3, false, false) ? "A" : "-").append(ad.showAd(3, true, false) ? "B" : "-")
					.append(ad.showAd(0, false, false) ? "C" : "-").append(' ');
		}
		assertEquals("-B- --C A-C -BC --C A-C ", seen.toString());
	}

	/**
	 * A complete registration keeps the registration screen from starting, and a null network
	 * keeps the offer screen from starting; nothing is recorded as started.
	 */
	@Test public void startMethodsSkipWhenRegisteredOrOffline() {
		IAdManager ad = AdManagerFactory.createInstance(app);
		for (String key : SdkScreensTest.TYPED.keySet()) {
			ad.setRegistrationData(key, SdkScreensTest.TYPED.get(key));
		}
		ad.startRegistrationActivity();
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ad.startMultiOfferActivity();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test public void adConfigAcceptsOnlyIsoLocales() {
		IAdConfig config = AdConfigFactory.createInstance();
		// Refused in turn: null, a bare language, an unknown country, an unknown language, and too
		// many parts.
		for (String locale : new String[] {null, "en", "en_XX", "xx_US", "en_US_POSIX_X"}) {
			try {
				config.setDefaultLocale(locale);
				fail(locale);
			} catch (IllegalArgumentException expected) {
			}
		}
		config.setDefaultLocale("en_GB");
		assertEquals("en_GB", config.getDefaultLocale());
	}

	/**
	 * Returns true only when the first version is newer. The parts compare as numbers, so 10 beats
	 * 9, and equal versions give false.
	 */
	@Test public void resourceVersionIsNewerOnlyByItsFirstDifferingPart() {
		assertTrue(UpdateResourceUtil.compareVersion("1.10", "1.9"));
		assertFalse(UpdateResourceUtil.compareVersion("1.5", "2.0"));
		assertFalse(UpdateResourceUtil.compareVersion("1.0", "1.0"));
	}
}
