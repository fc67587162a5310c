/*
 * Sends locate commands over SMS through SmsCommandTest's helpers and checks the replies the
 * Responding service sends into the shared sent list. Locations come from Robolectric's location
 * manager shadow through simulated fixes, provider switches and last known fixes, while the Geo
 * shadow gives the geocoder one address. Timeouts are reached by running the service's timer task
 * directly.
 */
package com.elritec.wheresmyandroid;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static com.elritec.wheresmyandroid.SmsCommandTest.ME;
import static com.elritec.wheresmyandroid.SmsCommandTest.Sms.sent;
import static com.elritec.wheresmyandroid.SmsCommandTest.sms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/** Locate on SMS: the GPS word, fixes from the location shadow, the address from the geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocateTest.Geo.class)
public class LocateTest {
	/**
	 * The address as the reply prints Geo's fields: feature name and thoroughfare, locality, then
	 * a comma, admin area and postal code.
	 */
	static final String ADDRESS = "12 Main St Springfield,IL 62701";

	/** The device's geocoder service: one address for any point. */
	@Implements(Geocoder.class)
	public static class Geo {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			a.setFeatureName("12"); a.setThoroughfare("Main St"); a.setLocality("Springfield");
			a.setAdminArea("IL"); a.setPostalCode("62701");
			return Collections.singletonList(a);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	LocationManager lm = app.getSystemService(LocationManager.class);
	ShadowLocationManager slm = shadowOf(lm);

	@Before
	public void clear() {
		// sent is a static list shared with SmsCommandTest, so it is emptied before each test.
		sent.clear();
	}

	String text(int id) {
		return app.getString(id);
	}

	/**
	 * Every fix has the same point and the current time, so replies differ only in status,
	 * accuracy, speed and bearing.
	 */
	static Location loc(String provider, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(37.4220001); l.setLongitude(-122.0840001); l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	void fix(String provider, float accuracy) {
		slm.simulateLocation(loc(provider, accuracy));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void providers(boolean gps, boolean net) {
		slm.setProviderEnabled(GPS_PROVIDER, gps);
		slm.setProviderEnabled(NETWORK_PROVIDER, net);
	}

	/**
	 * The reply for a fallback fix: status line, accuracy printed as a float such as "500.0
	 * Meters", then latitude and longitude.
	 */
	String position(int status, String acc) {
		return ME + ": " + text(status) + "\n" + text(R.string.gps_accuracy) + acc + " Meters\n"
				+ text(R.string.gps_lat) + "37.4220001\n" + text(R.string.gps_long) + "-122.0840001";
	}

	/**
	 * A full answer is four messages in order: the start notice, the position, the geocoded
	 * address and a map link for the same point.
	 */
	List<String> answer(String first) {
		return Arrays.asList(ME + ": " + text(R.string.gps_starting), first, ME + ": " + ADDRESS,
				ME + ": http://maps.google.com/maps?q=loc:37.4220001,-122.0840001");
	}

	@Test
	public void locateByGps() {
		providers(true, true);
		Responding r = sms(ME, "Locate my phone");
		assertEquals(Arrays.asList(ME + ": " + text(R.string.gps_starting)), sent);
		fix(GPS_PROVIDER, 50);
		fix(GPS_PROVIDER, 50);   // equal, but not within 30 m
		fix(GPS_PROVIDER, 20);
		// Three stationary fixes, the last at 20 m, have produced no reply beyond the start
		// notice.
		assertEquals(1, sent.size());
		Location moving = loc(GPS_PROVIDER, 20);
		moving.setSpeed(10); moving.setBearing(90);
		// 10 m/s is about 22.4 mph, printed as "22 MPH", and a bearing of 90 degrees prints as
		// East; this fix completes the answer, after which the service stops and drops its
		// listeners.
		slm.simulateLocation(moving);
		shadowOf(Looper.getMainLooper()).idle();
		String fix = ME + ": " + text(R.string.gps_current_location) + "\n" + text(R.string.gps_accuracy) + "20.0 Meters\n"
				+ text(R.string.gps_lat) + "37.4220001\n" + text(R.string.gps_long) + "-122.0840001\n"
				+ text(R.string.gps_speed) + "22 MPH\n" + text(R.string.gps_bearing) + "East";
		assertEquals(answer(fix), sent);
		assertTrue(shadowOf(r).isStoppedBySelf());
		assertTrue(slm.getRequestLocationUpdateListeners().isEmpty());
	}

	/** The service's timer runs out: its task runs on a timer thread (the real 300 s timer is cancelled). */
	static void timeout(Responding r) throws Exception {
		Field f = Responding.class.getDeclaredField("timer");
		f.setAccessible(true);
		((Timer) f.get(r)).cancel();
		Thread t = new Thread(r.new ToDoTask());
		t.start();
		t.join();
	}

	@Test
	public void fallbacks() throws Exception {
		providers(true, true);    // no GPS fix in time: the network provider answers
		timeout(sms(ME, "LocateMyPhone"));
		fix(NETWORK_PROVIDER, 500);
		fix(NETWORK_PROVIDER, 500);
		assertEquals(answer(position(R.string.gps_part_fail, "500.0")), sent);

		sent.clear();             // GPS off, no network fix in time: the better last known fix
		providers(false, true);
		// GPS is off, but its last known fix has 40 m accuracy against the network's 900 m, and
		// the reply uses the 40 m one.
		slm.setLastKnownLocation(GPS_PROVIDER, loc(GPS_PROVIDER, 40));
		slm.setLastKnownLocation(NETWORK_PROVIDER, loc(NETWORK_PROVIDER, 900));
		Responding r = sms(ME, "LocateMyPhone");
		timeout(r);
		assertEquals(answer(position(R.string.net_off_fail, "40.0")), sent);
		assertTrue(shadowOf(r).isStoppedBySelf());

		sent.clear();             // both providers off
		providers(false, false);
		r = sms(ME, "LocateMyPhone");
		// With both providers off the failure reply follows the start notice at once, without any
		// timeout.
		assertEquals(Arrays.asList(ME + ": " + text(R.string.gps_starting), ME + ": " + text(R.string.gps_total_fail)), sent);
		assertTrue(shadowOf(r).isStoppedBySelf());
	}

	@Test
	public void emailGatewayPerCarrier() {
		providers(false, false);
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// Each row is the SIM operator name and the destination prefix expected on the first
		// reply; the command comes from 6245 and names an e-mail address in its text.
		String[][] carriers = {{"T-Mobile", "500"}, {"Verizon", "6245"}, {"Sprint", "me@example.com"},
				{"Virgin Mobile", "6245"}, {"AT&T", "111"}, {"Other", "6245"}};
		for (String[] c : carriers) {
			sent.clear();
			shadowOf(tm).setSimOperatorName(c[0]);
			sms("6245", "me@example.com(Find) LocateMyPhone");
			assertEquals(c[0], 2, sent.size());
			assertTrue(c[0], sent.get(0).startsWith(c[1] + ": ") && sent.get(0).endsWith(text(R.string.gps_starting)));
			assertTrue(c[0], sent.get(1).endsWith(text(R.string.gps_total_fail)));
			// For every operator except Sprint the second reply goes to the row's destination and
			// starts with the e-mail address; Sprint's is not checked for that.
			assertTrue(c[0], c[0].equals("Sprint") || sent.get(1).startsWith(c[1] + ": me@example.com"));
		}
	}
}
