/*
 * Drives the SDK's registration, multi-offer and sample screens under Robolectric and checks the
 * calls their pages make on the JavaScript bridges. Each test starts from cleared SDK singletons
 * and a manager created over the test application, idling the main looper so its resources install
 * before any screen opens. A start call on the manager only queues an intent; started() checks
 * that intent's target, builds the activity from it and idles again so the page loads. Bridges are
 * looked up in the WebView shadow by their JavaScript names and invoked reflectively, and results
 * are read back from the manager, the WebView's last loaded URL and the installed files.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.IAdManager;
import com.belmetix.mobile.webview.sdk.activities.BelmetixWebviewSDKActivity;
import com.belmetix.mobile.webview.sdk.activities.MultiOfferActivity;
import com.belmetix.mobile.webview.sdk.activities.RegistrationActivity;
import com.elritec.wheresmyandroid.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

/** The SDK's screens as the AdManager starts them, and the calls their pages make on the bridges. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
	/**
	 * Values the page would take from the user, keyed by registration field name; they hold no
	 * country, so registration is complete only once the device's country is stored as well.
	 */
	static final Map<String, String> TYPED = Map.of("first_name", "Ann", "last_name", "Lee", "email", "ann@example.com", "postal_code", "10001");
	private Application app;
	private IAdManager ad;

	@Before public void setUp() throws Exception {
		// Cleared before the manager is created, so createInstance builds a new one over this
		// test's application instead of returning a singleton left by another test.
		Sdk.reset();
		app = RuntimeEnvironment.getApplication();
		ad = AdManagerFactory.createInstance(app);
		Sdk.idle(); // the resources install
	}

	@After public void tearDown() throws Exception {
		Sdk.reset(); // no singleton outlives this test's application
	}

	/**
	 * Pops the next started intent off the application shadow, so exactly one start call must come
	 * before it; with none queued the intent is null and the test fails on it. Setup then runs the
	 * activity through create, start and resume with that intent, as a system launch would.
	 */
	private <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		Sdk.idle(); // the page loads
		return c;
	}

	/**
	 * Returns the object the screen registered under that JavaScript name, or null when none was
	 * added, which is what the assertNotNull checks rely on.
	 */
	private static Object bridge(Activity a, String name) {
		return shadowOf(Sdk.webView(a)).getJavascriptInterface(name);
	}

	@Test public void registrationScreenLoadsThePageWhoseCallsRegisterAndFinishOk() throws Exception {
		ad.startRegistrationActivity();
		RegistrationActivity a = started(RegistrationActivity.class).get();
		// The page is loaded from the copy installed under the app's files directory, so the
		// install during setUp must have finished first.
		assertEquals("file://" + new File(app.getFilesDir(), "pflx_res/js-client/html/registration.html").getPath(),
				shadowOf(Sdk.webView(a)).getLastLoadedUrl());
		assertNotNull(bridge(a, "ActivityVersionHelper"));
		assertNotNull(bridge(a, "ResourceUpdate"));
		Object page = bridge(a, "Activity"), storage = bridge(a, "ActivityStorage");
		// The page asks the activity for its app info and reads the registrationFields object;
		// each of its keys is one field to fill.
		JSONObject fields = new JSONObject((String) Sdk.call(page, "getAppInfoJsonContent")).getJSONObject("registrationFields");
		for (Iterator<String> it = fields.keys(); it.hasNext();) {
			String name = it.next(); // typed, or prefilled from the device
			String value = TYPED.containsKey(name) ? TYPED.get(name) : (String) Sdk.call(bridge(a, "ActivityDevice"), "getDeviceData", name);
			Sdk.call(storage, "addRegistrationData", name, value);
		}
		// Finishing through the bridge sets RESULT_OK and finishes the activity; afterwards the
		// manager itself reports valid data, with the country "US" filled from the device rather
		// than from TYPED.
		Sdk.call(page, "finishActivity");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(ad.hasValidRegistrationData());
		assertEquals("US", ad.getRegistrationData("country"));
	}

	@Test public void offersScreenLoadsTheOffersPageWithTheBridges() throws Exception {
		for (String key : TYPED.keySet()) {
			// setRegistrationData returns true for each of the four keys, so the data is in place
			// before the offers screen starts.
			assertTrue(ad.setRegistrationData(key, TYPED.get(key)));
		}
		ad.startMultiOfferActivity();
		MultiOfferActivity a = started(MultiOfferActivity.class).get();
		ShadowWebView web = shadowOf(Sdk.webView(a));
		assertEquals("file://" + new File(app.getFilesDir(), "pflx_res/js-client/html/multioffer.html").getPath(), web.getLastLoadedUrl());
		for (String name : new String[] {"ActivityVersionHelper", "ActivityDevice", "ActivityStorage", "ResourceUpdate"}) {
			assertNotNull(name, bridge(a, name));
		}
		// Called on the test's thread, which is the main looper's, so the resulting javascript:
		// URL is visible at once without an idle, unlike the page-thread calls tested further
		// down.
		Sdk.call(bridge(a, "Activity"), "initializeData");
		assertEquals("javascript:PFLEX.AppInfo.eventHandler.fire('onSetConfig',{signUpRequired:false, showMultiAd:true});", web.getLastLoadedUrl());
		Sdk.call(bridge(a, "Activity"), "finishActivity");
		assertTrue(a.isFinishing());
	}

	@Test public void pageBridgesServeStateDeviceVersionAndResourceData() throws Exception {
		ad.startRegistrationActivity();
		ActivityController<RegistrationActivity> c = started(RegistrationActivity.class);
		RegistrationActivity a = c.get();
		Object storage = bridge(a, "ActivityStorage"), version = bridge(a, "ActivityVersionHelper"), resource = bridge(a, "ResourceUpdate");
		// Item storage: a removed key reads back as null, while additional data has its own getter
		// and is untouched by removeItem.
		Sdk.call(storage, "setItem", "email", "ann@");
		Sdk.call(storage, "setAdditionalData", "k", "v");
		assertEquals("ann@", Sdk.call(storage, "getItem", "email"));
		Sdk.call(storage, "removeItem", "email");
		assertNull(Sdk.call(storage, "getItem", "email"));
		assertEquals("v", Sdk.call(storage, "getAdditionalData", "k"));

		for (String key : TYPED.keySet()) {
			Sdk.call(storage, "addRegistrationData", key, TYPED.get(key));
		}
		assertFalse((Boolean) Sdk.call(storage, "hasValidRegistrationData")); // no country yet
		// The country comes from the device bridge, as the registration page does for fields not
		// typed; only after it is stored does the data count as valid.
		Sdk.call(storage, "addRegistrationData", "country", Sdk.call(bridge(a, "ActivityDevice"), "getDeviceData", "country"));
		assertTrue((Boolean) Sdk.call(storage, "hasValidRegistrationData"));
		// Postal code and country are joined into one string: postal code 10001 and country US
		// give "zip=10001;country=US".
		assertEquals("zip=10001;country=US", Sdk.call(version, "getPostalCode"));
		assertEquals("Ann", Sdk.call(storage, "getRegistrationData", "first_name"));
		// The bridge and the manager share one registration store, so clearing through the page
		// makes the manager report invalid data too.
		Sdk.call(storage, "clearRegistrationData");
		assertFalse(ad.hasValidRegistrationData());

		assertEquals(app.getString(R.string.app_name), Sdk.call(version, "getAppName"));
		// The user agent ends with the default locale, en_US under Robolectric's default
		// configuration.
		assertTrue(((String) Sdk.call(version, "getUserAgent")).endsWith("language=en_US"));
		Sdk.call(resource, "setResourceData", "PflxResourceData", "jsclient_lastUpdatedDate", "2026-01-01");
		assertEquals("2026-01-01", Sdk.call(resource, "getResourceData", "PflxResourceData", "jsclient_lastUpdatedDate"));
		// With "false" the path is read as a file under the resource area; the version file
		// installed during setup contains the version name key.
		assertTrue(((String) Sdk.call(resource, "getResourceContent", "pflx_res/js-client/pflx_version.xml", "false", null)).contains("PFLEX_SDK_VERSION_NAME"));
		// A path climbing out with "../" to the shared preferences file yields null rather than
		// that file's content.
		assertNull(Sdk.call(resource, "getResourceContent", "../shared_prefs/Belmetix.xml", "false", null));
		// With "true" and the key "appinfojson" the content of AppInfo.json is returned; the check
		// reads its pid field.
		assertEquals(1001, new JSONObject((String) Sdk.call(resource, "getResourceContent", "AppInfo.json", "true", "appinfojson")).getInt("pid"));

		ShadowWebView web = shadowOf(Sdk.webView(a));
		// Pausing and saving instance state makes the activity ask the page to save its state;
		// stopping and destroying the finished activity then asks the page to clear it.
		c.pause().saveInstanceState(new Bundle());
		assertEquals("javascript:PFLEX.StorageUtil.saveState()", web.getLastLoadedUrl());
		a.finish();
		c.stop().destroy();
		assertEquals("javascript:PFLEX.NativeStorage.clearState()", web.getLastLoadedUrl());
	}

	@Test public void bridgeCallsFromThePageThreadReachTheWebViewOnTheUiThread() throws Exception {
		ad.startRegistrationActivity();
		RegistrationActivity a = started(RegistrationActivity.class).get();
		ShadowWebView web = shadowOf(Sdk.webView(a));
		// Each row holds the bridge name, the method, the URL prefix the call should load, and
		// then any arguments for the method.
		Object[][] calls = {{"ActivityStorage", "clearState", "javascript:PFLEX.NativeStorage.clearState()"},
				{"ActivityStorage", "saveState", "javascript:PFLEX.StorageUtil.saveState()"},
				{"Activity", "initializeData", "javascript:PFLEX.AppInfo.eventHandler.fire('onSetConfig'"},
				{"ResourceUpdate", "updateResourceCallback", "javascript:PFLEX.UpdateResource.eventHandler", "jsclient", false}};
		for (Object[] call : calls) {
			Thread page = new Thread(() -> {
				try {
					// Elements from index 3 on are the method's arguments; for the first three
					// rows this is an empty array, so Sdk.call picks their zero-parameter methods.
					Sdk.call(bridge(a, (String) call[0]), (String) call[1], Arrays.copyOfRange(call, 3, call.length));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			page.start();
			// Joining guarantees the bridge call has returned before the URL is checked, so a
			// missing load is not a timing race.
			page.join();
			// The call only posts the load to the UI thread, so the URL stays unchanged until the
			// looper idles; this also needs each row's prefix to differ from the previous row's
			// URL.
			assertFalse((String) call[1], web.getLastLoadedUrl().startsWith((String) call[2]));
			Sdk.idle();
			assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith((String) call[2]));
		}
	}

	@Test public void updateResourceDownloadsChecksMovesExtractsAndCallsBack() throws Exception {
		ad.startRegistrationActivity();
		RegistrationActivity a = started(RegistrationActivity.class).get();
		ShadowWebView web = shadowOf(Sdk.webView(a));
		// The installed multi-offer page, which a successful update replaces with the archive's
		// copy.
		File page = new File(app.getFilesDir(), "pflx_res/js-client/html/multioffer.html");
		try (Sdk.Stats stats = new Sdk.Stats()) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(zip)) {
				// The archive holds a directory entry, a new multi-offer page and a version file
				// naming 2.0 as both version code and name.
				out.putNextEntry(new ZipEntry("html/"));
				out.putNextEntry(new ZipEntry("html/multioffer.html"));
				out.write("<p>updated</p>".getBytes("UTF-8"));
				out.putNextEntry(new ZipEntry("pflx_version.xml"));
				out.write("<resources><string name=\"PFLEX_SDK_VERSION_CODE\">2.0</string><string name=\"PFLEX_SDK_VERSION_NAME\">2.0</string></resources>".getBytes("UTF-8"));
			}
			stats.body = zip.toByteArray();
			// Lower-case hex MD5 of the served bytes; BigInteger(1, ...) keeps the digest positive
			// and %032x pads leading zeros so the string always has 32 digits.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(stats.body)));
			// The wrong checksum runs first: the archive is still downloaded, but the callback
			// reports failure and the page stays as installed; only then does the matching
			// checksum install it.
			for (String checksum : new String[] {"bad", md5}) {
				Sdk.call(bridge(a, "ResourceUpdate"), "updateResource", "jsclient", stats.url() + "/res/js-client.zip",
						"pflx_res/js-client.zip", "pflx_res_temp/js-client.zip", "pflx_res_old/js-client.zip", "{}", "true", checksum);
				// Waits up to 20 seconds for the server's record; a timeout gives null and fails
				// the comparison.
				assertEquals("GET /res/js-client.zip", stats.next());
				boolean ok = checksum.equals(md5);
				String done = "javascript:PFLEX.UpdateResource.eventHandler.fire('onUpdateOfResource',{resourceKey:'jsclient', updateSuccessful:" + ok + "});";
				// The download and check run off the main thread, so the test polls up to 200
				// times at 50 ms, ten seconds in all, idling the looper each round until the
				// completion URL appears.
				for (int i = 0; i < 200 && !done.equals(web.getLastLoadedUrl()); i++) {
					Thread.sleep(50);
					Sdk.idle(); // the callback reaches the page on the UI thread
				}
				assertEquals(done, web.getLastLoadedUrl());
				// The page file holds the archive's content exactly when the checksum matched.
				assertEquals(ok, "<p>updated</p>".equals(new String(Files.readAllBytes(page.toPath()), "UTF-8")));
			}
			// The activity bridge sends a POST to the given URL, and the server records its method
			// and path.
			Sdk.call(bridge(a, "Activity"), "asyncHttpRequest", stats.url() + "/post", true, "{}");
			assertEquals("POST /post", stats.next());
		}
		// Records the new version code and update date the way the page would after an update, so
		// the next start sees them.
		Sdk.call(bridge(a, "ResourceUpdate"), "setResourceData", "PflxResourceData", "jsclient_versionCode", "2.0");
		Sdk.call(bridge(a, "ResourceUpdate"), "setResourceData", "PflxResourceData", "jsclient_lastUpdatedDate", "2026-12-12");
		Sdk.reset(); // the app's next start keeps the update and its version
		ad = AdManagerFactory.createInstance(app);
		Sdk.idle();
		assertEquals("<p>updated</p>", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		// The extracted version file and the stored version code both name 2.0, and a fresh
		// manager reports it while keeping the updated page.
		assertEquals("2.0", ad.getSdkVersionName());
	}

	@Test public void sampleScreenButtonsStartRegistrationAndOffersAndClear() throws Exception {
		// Built without any manager start call; its setup prefills first_name, which the manager
		// reads back.
		BelmetixWebviewSDKActivity a = Robolectric.buildActivity(BelmetixWebviewSDKActivity.class).setup().get();
		assertEquals("John", ad.getRegistrationData("first_name"));
		// The view with this id starts the registration screen for result with the manager's
		// request code.
		a.findViewById(R.array.entries_list_preference).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegistrationActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(IAdManager.SHOW_AD_REQUEST, r.requestCode);
		a.findViewById(R.array.entryvalues_list_preference).performClick();
		assertEquals(MultiOfferActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The clear button removes the stored registration data.
		a.findViewById(R.id.main_button_clear).performClick();
		assertNull(ad.getRegistrationData("first_name"));
	}
}
