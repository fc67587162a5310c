/*
 * Robolectric tests of the SDK as an app calls it: registration data is checked, stored and read
 * back by a new instance; showAd starts the registration or offer screen; resources are installed
 * into the files directory; config goes through shared preferences; and the location cache chooses
 * between fixes. Each test starts and ends with Sdk.reset, so a test never sees instances or state
 * built by another test.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belmetix.mobile.webview.sdk.AdConfigFactory;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdConfig;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.sdk.IAdManager.RegistrationMode;
import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.belmetix.mobile.webview.utilities.HtmlPageRegistry;
import com.belmetix.mobile.webview.utilities.LocationHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLocationManager;

/** The AdManager as the app calls it, plus the SDK's config and location cache. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private Application app;

	/**
	 * The reset runs before the application is fetched, so no SDK instance from an earlier test is
	 * bound to it.
	 */
	@Before public void setUp() throws Exception {
		Sdk.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After public void tearDown() throws Exception {
		Sdk.reset(); // no singleton outlives this test's application
	}

	/**
	 * The address without '@' and the "nickname" key are both refused, while every entry in
	 * SdkScreensTest.TYPED is accepted.
	 */
	@Test public void registrationDataIsCheckedStoredEncryptedAndCleared() throws Exception {
		IAdManager ad = AdManagerFactory.createInstance(app);
		assertFalse(ad.setRegistrationData("email", "ann.example.com"));
		assertFalse(ad.setRegistrationData("nickname", "Ann"));
		for (String key : SdkScreensTest.TYPED.keySet()) {
			assertTrue(key, ad.setRegistrationData(key, SdkScreensTest.TYPED.get(key)));
		}
		assertEquals("US", ad.getRegistrationData("country")); // postal code without country
		assertTrue(ad.hasValidRegistrationData());
		// The stored file is read as raw text, and the assertion expects no readable "example" in
		// it, so the email must not be written as plain text.
		String file = new String(Files.readAllBytes(new File(app.getFilesDir(), "BelmetixRegistrationData").toPath()), "UTF-8");
		assertFalse(file, file.contains("example"));

		Sdk.reset(); // the next process reads it back
		ad = AdManagerFactory.createInstance(app);
		// The email comes back from the file through a fresh instance, so the stored data outlives
		// the singleton.
		assertEquals("ann@example.com", ad.getRegistrationData("email"));
		// After clearing, the validity check and the stored values are both gone.
		ad.clearRegistrationStorage();
		assertFalse(ad.hasValidRegistrationData());
		assertNull(ad.getRegistrationData("email"));
	}

	@Test public void showAdSchedulesRegistrationUntilRegisteredThenOffers() throws Exception {
		IAdManager ad = AdManagerFactory.createInstance(app);
		Sdk.idle();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ad.setRegistrationMode(RegistrationMode.RegistrationAtLaunch, host);
		// Idling the main looper for two seconds lets any delayed start run before the started
		// activities are inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(RegistrationActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(IAdManager.SHOW_AD_REQUEST, r.requestCode);

		for (String key : SdkScreensTest.TYPED.keySet()) {
			ad.setRegistrationData(key, SdkScreensTest.TYPED.get(key));
		}
		// With the registration data now complete, showAd returns true and starts the offer screen
		// instead of registration.
		assertTrue(ad.showAd(host));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MultiOfferActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test public void resourcesInstallFromTheAssetsIntoFilesPflxRes() throws Exception {
		IAdManager ad = AdManagerFactory.createInstance(app);
		Sdk.idle();
		File res = new File(app.getFilesDir(), "pflx_res");
		assertTrue(new File(res, "js-client.zip").isFile());
		assertTrue(new File(res, "js-client/html/registration.html").isFile());
		assertTrue(new File(res, "js-client/html/multioffer.html").isFile());
		String appInfo = new String(Files.readAllBytes(new File(res, "AppInfo.json").toPath()), "UTF-8");
		assertTrue(appInfo, appInfo.contains("\"postalcode\"")); // stored as AppInfo reads it
		assertEquals("1.0", ad.getSdkVersionName());
		assertEquals("file://" + new File(res, "js-client").getPath(), HtmlPageRegistry.getInstance(app).getBaseHtmlResourcesPath());
	}

	/**
	 * Both styles survive in order as a JSON array, and the empty map comes back as {}.
	 */
	@Test public void adConfigRoundTripsThroughSharedPreferences() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences("Belmetix", 0);
		IAdConfig config = AdConfigFactory.createInstance();
		config.setDefaultLocale("fr_CA");
		config.setRegistrationMode(RegistrationMode.RegistrationAfterIntervalInLaunches);
		config.setLaunchInterval(3);
		config.addStyle(Map.of("color", "#202020"));
		config.addStyle(Map.of());
		config.saveToSharedPreferences(prefs.edit());

		IAdConfig read = AdConfigFactory.createInstance();
		read.setFromSharedPreferences(prefs, prefs.edit());
		assertEquals("fr_CA", read.getDefaultLocale());
		assertEquals(RegistrationMode.RegistrationAfterIntervalInLaunches, read.getRegistrationMode());
		assertEquals(3, read.getLaunchInterval());
		assertEquals("[{\"color\":\"#202020\"},{}]", read.getStylesJson().toString());
	}

	/**
	 * The first network fix at 500 m is cached. The GPS fix at 20 m, one second later, replaces
	 * it. The next two fixes are both refused, so the 20 m fix stays.
	 */
	@Test public void locationCacheKeepsTheBetterFix() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationHelper helper = LocationHelper.getInstance(app);
		helper.startLocationListener();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
		long t = System.currentTimeMillis();
		lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 500, t));
		// Sdk.idle runs the pending work before each check.
		Sdk.idle();
		assertEquals(500f, helper.getCachedLocation().getAccuracy(), 0f);
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 20, t + 1000));
		Sdk.idle();
		assertEquals(LocationManager.GPS_PROVIDER, helper.getCachedLocation().getProvider());
		lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 5, t + 60000)); // gps has the lock
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 300, t + 2000)); // much less accurate
		Sdk.idle();
		assertEquals(20f, helper.getCachedLocation().getAccuracy(), 0f);
	}

	/**
	 * Every fix has the same coordinates, so only provider, accuracy and time can decide which fix
	 * the cache keeps.
	 */
	private static Location fix(String provider, float accuracy, long time) {
		Location l = new Location(provider);
		l.setLatitude(40.7);
		l.setLongitude(-74.0);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}
}
