/*
 * Robolectric tests of the install-tracking events. Each test points the static
 * ProductionCPIStatsUrlString at a local Sdk.Stats server and puts it back afterwards. Each call
 * to stats.next returns the next request line the server got, in order, so every assertion also
 * checks the order of the events and that no other event came in between.
 */
package com.belmetix.mobile.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belmetix.mobile.webview.cpi.PflexAnalyticsUtils;
import com.belmetix.mobile.webview.cpi.PflexCPIManager;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;
import com.belmetix.mobile.webview.sdk.activities.NotificationProcessorActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install-tracking events, fired to a stats server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CpiTest {
	/**
	 * Saved because the URL is a static field that outlives this test; tearDown restores it.
	 */
	private final String production = PflexCPIManager.ProductionCPIStatsUrlString;
	private Application app;
	private Sdk.Stats stats;

	@Before public void setUp() throws Exception {
		Sdk.reset();
		app = RuntimeEnvironment.getApplication();
		stats = new Sdk.Stats();
		// The URL is swapped before the SDK instance is created.
		PflexCPIManager.ProductionCPIStatsUrlString = stats.url() + "/stats";
		AdManagerFactory.createInstance(app);
	}

	@After public void tearDown() throws Exception {
		Sdk.reset();
		PflexCPIManager.ProductionCPIStatsUrlString = production;
		stats.close();
	}

	/**
	 * A notification click fires clksdk with the offer list and its oids, then opens the intent's
	 * appurl with ACTION_VIEW. The install of an unrelated package fires nothing, because the next
	 * line the server gets is already the inspub for the clicked package.
	 */
	@Test public void notificationClickFiresClksdkOpensMarketAndFiresInspubOnInstall() throws Exception {
		Intent click = new Intent(app, NotificationProcessorActivity.class).putExtra("packageName", "com.example.game")
				.putExtra("displayedoffers", "[{\"oid\":\"7\"}]").putExtra("oid", "7").putExtra("appurl", "market://details?id=com.example.game");
		NotificationProcessorActivity a = Robolectric.buildActivity(NotificationProcessorActivity.class, click).create().get();
		assertEquals("GET /stats/event/clksdk/{\"etype\":\"clksdk\",\"srctype\":\"notification\",\"appid\":\"com.example.game\",\"eparent\":\"install\","
				+ "\"ssid\":\"1\",\"pid\":1001}/[{\"oid\":\"7\"}]/{\"oids\":[\"7\"]}", stats.next());
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.game", market.getDataString());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		Sdk.idle();
		assertTrue(stats.next().startsWith("GET /stats/event/inspub/{\"etype\":\"inspub\",\"srctype\":\"notification\",\"appid\":\"com.example.game\""));
	}

	/**
	 * Every referrer is reported as a referrer event, but only the second also fires ins. In that
	 * event ssid and pid stay the strings taken from the referrer, and appid is the host app's
	 * package, not the offer's.
	 */
	@Test public void trackInstallLogsTheReferrerAndFiresInsForBelmetixOnly() throws Exception {
		PflexAnalyticsUtils utils = new PflexAnalyticsUtils();
		utils.trackInstall(URLEncoder.encode("utm_source={\"ref\":\"other\"}", "UTF-8"), app);
		String referrer = "utm_source={\"ref\":\"belmetix\",\"srcid\":\"5\",\"srctype\":\"cpi\",\"ssid\":\"1\",\"pid\":\"1001\",\"oid\":\"5\"}&utm_medium=cpi";
		utils.trackInstall(URLEncoder.encode(referrer, "UTF-8"), app);
		assertEquals("GET /stats/event/referrer/" + URLEncoder.encode("utm_source={\"ref\":\"other\"}", "UTF-8"), stats.next());
		assertEquals("GET /stats/event/referrer/" + URLEncoder.encode(referrer, "UTF-8"), stats.next());
		assertEquals("GET /stats/event/ins/{\"etype\":\"ins\",\"srctype\":\"cpi\",\"appid\":\"com.elritec.wheresmyandroid\",\"eparent\":\"install\","
				+ "\"ssid\":\"1\",\"pid\":\"1001\"}/[{\"oid\":\"5\"}]/{\"oids\":[\"5\"]}", stats.next());
		// The referrer carries no oid, so the oids list falls back to srcid "5" and ends the URL
		// in encoded form.
		String noOid = utils.getStatsUrl(new JSONObject("{\"ref\":\"belmetix\",\"srcid\":\"5\",\"srctype\":\"cpi\"}"), app);
		assertTrue(noOid, noOid.endsWith("/" + URLEncoder.encode("{\"oids\":[\"5\"]}", "UTF-8")));
	}
}
