/*
 * Checks that the end of a phone call makes the app ring only for a recent missed call from a
 * saved number while calling is on. A stub provider stands in for the call log and answers every
 * query with one row that each scenario sets. setUp registers the stub and saves the preferences.
 * callEnds sets that row and broadcasts an idle phone state. It then drains the main looper so the
 * receiver runs, runs Responding with the service intent the receiver started, and returns the
 * activity Responding started, or null.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ring on missed call: PHONE_STATE to CallReceiver, the call log served as the device's provider. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

	/** The device's call log: newest call first. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * The one row every query returns, in the column order of the cursor below: number, type,
		 * date. It is static so callEnds can set it without holding the provider instance.
		 */
		static Object[] last;
		@Override public boolean onCreate() { return true; }
		/**
		 * Projection, selection, arguments and sort order are all ignored, so whatever the code
		 * under test asks for, it gets this single row as the newest call.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE});
			c.addRow(last);
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Registering under CallLog.AUTHORITY sends the app's call log queries to the stub. This
		// runs before each test.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		// ringOnMissedCall expects "+15551234567" to count as this saved "1-555-123-4567", so the
		// match must allow for the country prefix and the dashes.
		app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putBoolean("enable_call", true)
				.putString("call_number_3", "1-555-123-4567").commit();
	}

	/** A call ends: the log holds the given call, the service runs as the receiver started it. */
	Intent callEnds(String number, int type, long agoMs) {
		// DATE is now minus agoMs. For example, 20000 gives a call 20 s old and 120000 gives one 2
		// minutes old.
		CallLogProvider.last = new Object[] {number, type, System.currentTimeMillis() - agoMs};
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// The broadcast is only queued on the main looper. idle() delivers it, so the receiver has
		// started its service before the next line reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// A null intent here would fail the next line, so the receiver must start Responding for
		// every call end, including the ones that go on to ring nothing.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("<call>", start.getStringExtra("FROM"));
		// create() then startCommand(0, 1) run onCreate and onStartCommand synchronously, with
		// flags 0 and start id 1.
		Robolectric.buildService(Responding.class, start).create().startCommand(0, 1);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void ringOnMissedCall() {
		Intent ring = callEnds("+15551234567", CallLog.Calls.MISSED_TYPE, 20000);
		assertEquals(Ring.class.getName(), ring.getComponent().getClassName());
	}

	@Test
	public void noRingForOtherCalls() {
		// Each callEnds takes the next started service and activity, so one scenario never sees
		// the intents left by the one before it.
		assertNull(callEnds("+15559876543", CallLog.Calls.MISSED_TYPE, 20000));    // not a saved number
		assertNull(callEnds("+15551234567", CallLog.Calls.INCOMING_TYPE, 20000));  // answered
		assertNull(callEnds("+15551234567", CallLog.Calls.MISSED_TYPE, 120000));   // over a minute old
		// This comes last because the preference stays off for the rest of this test; setUp turns
		// it back on for the next test.
		app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putBoolean("enable_call", false).commit();
		assertNull(callEnds("+15551234567", CallLog.Calls.MISSED_TYPE, 20000));    // calling off
	}
}
