/*
 * Drives the app's SMS commands end to end: each test builds a real SMS-DELIVER PDU, broadcasts it
 * as SMS_RECEIVED, takes the service start the receiver asked for and runs Responding with it.
 * Results are read from three places: the activities Responding started, the texts caught by the
 * Sms shadow, and the "PrefFile" preferences it reads and writes. Settings such as the attention
 * word and the remote wipe switches are written to the same preferences before the message is
 * sent.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ring and remote wipe by SMS: SMS_RECEIVED with real deliver PDUs to SMSReceiver, then Responding as started. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {
	static final String ME = "+15551234567";

	/**
	 * The radio: keeps every text the app sends, in order. SmsManager's default instance keeps the shadow
	 * it was made with, so this one is set for every test class in robolectric.properties.
	 */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		/**
		 * Static, so it outlives a single test; clear() empties it before each one.
		 */
		static final List<String> sent = new ArrayList<>();
		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent s, PendingIntent d) {
			sent.add(to + ": " + text);
			// Passing the call on keeps ShadowSmsManager's own record of the last text as well.
			super.sendTextMessage(to, sc, text, s, d);
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);

	@Before
	public void clear() {
		// Without this, texts sent in an earlier test would show up in the next test's assertions.
		Sms.sent.clear();
	}

	/** An SMS-DELIVER PDU (UCS2 body) as the radio hands it over. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The address is written as semi-octets, low digit first, padded with F when odd:
		// "+15551234567" gives 11 digits, then bytes 0x51, 0x55, 0x21, 0x43, 0x65, 0xF7.
		String d = from.replace("+", "");
		// The address length counts digits, not bytes, and the type byte depends only on whether
		// the sender starts with a plus.
		o.write(0); o.write(4); o.write(d.length()); o.write(from.startsWith("+") ? 0x91 : 0x81);
		if (d.length() % 2 == 1) d += "F";
		for (int i = 0; i < d.length(); i += 2) o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		// The 8 goes with the UTF-16BE body; the seven fixed bytes are the same for every message
		// built here.
		o.write(0); o.write(8); o.write(new byte[] {0x21, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
		// The length byte counts body bytes: "Ring my phone" is 13 chars, so 26.
		o.write(ud.length); o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	/** Android's part: broadcasts the SMS, returns the service start the receiver asked for. */
	static Intent receive(String from, String body) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu(from, body)}).putExtra("format", "3gpp"));
		// Runs the queued broadcast so SMSReceiver has handled it before the started service is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	static Responding sms(String from, String body) {
		// Hands the intent to onStartCommand with flags 0 and start id 1, as the system would.
		return Robolectric.buildService(Responding.class, receive(from, body)).create().startCommand(0, 1).get();
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void ringOnSms() {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Silent and volume 2 are set first so the test can tell the old settings, passed on to
		// Ring, from the ones the service sets.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		Intent start = receive(ME, "Ring my phone");
		assertEquals(Responding.class.getName(), start.getComponent().getClassName());
		assertEquals(ME, start.getStringExtra("FROM"));
		assertEquals("Ring my phone", start.getStringExtra("MESSAGE"));
		Responding r = Robolectric.buildService(Responding.class, start).create().startCommand(0, 1).get();

		Intent ring = nextActivity();
		assertEquals(Ring.class.getName(), ring.getComponent().getClassName());
		assertEquals(AudioManager.RINGER_MODE_SILENT, ring.getIntExtra("ring_mode", -1));
		assertEquals(2, ring.getIntExtra("volume", -1));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		// Responding stops itself once the command is handled.
		assertTrue(shadowOf(r).isStoppedBySelf());
		assertTrue(Sms.sent.isEmpty());
	}

	@Test
	public void attentionWordForms() {
		prefs.edit().putString("attention_string", "Find Me").commit();
		// The word matches without regard to case, after a sender-name prefix.
		sms(ME, "Bob - find me");                         // voice number form
		assertEquals(Ring.class.getName(), nextActivity().getComponent().getClassName());
		sms("6245", "me@example.com (x) FIND ME please");  // e-mail gateway form
		assertEquals(Ring.class.getName(), nextActivity().getComponent().getClassName());
		// Setting attention_string replaces the default word, so this must not ring.
		sms(ME, "ring my phone");                          // the old word no longer rings
		sms(ME, "Bob - hello");
		sms("6245", "me@example.com hello");
		// The two Ring starts were taken at 118 and 120, so null shows that none of the last three
		// messages started one.
		assertNull(nextActivity());
		assertTrue(Sms.sent.isEmpty());
	}

	@Test
	public void remoteWipeBySms() throws Exception {
		prefs.edit().putBoolean("remote_wipe_enabled", true).putBoolean("remote_wipe_device", true)
				.putBoolean("remote_wipe_card", true).commit();
		File card = Environment.getExternalStorageDirectory();
		new File(card, "DCIM").mkdirs();
		assertTrue(new File(card, "DCIM/a.jpg").createNewFile() && new File(card, "b.txt").createNewFile());
		DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
		// With the device admin active, the wipe can reach DevicePolicyManager.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, RemoteWipe.DeviceAdminWMDReceiver.class));

		// The first step only asks for confirmation: one reply, stage one set, no activity yet.
		sms(ME, "WipeMyPhone");
		assertEquals(Arrays.asList(ME + ": " + app.getString(R.string.remote_wipe_confirm_sms_both)), Sms.sent);
		assertTrue(prefs.getBoolean("remote_wipe_stage_one", false));
		assertNull(nextActivity());

		sms(ME, "Confirm remote wipe");
		assertEquals(ME + ": " + app.getString(R.string.remote_wipe_done_sms_both), Sms.sent.get(1));
		Intent wipe = nextActivity();
		assertEquals(RemoteWipe.class.getName(), wipe.getComponent().getClassName());
		// Read before the wipe so the check holds whatever count earlier code left.
		long wipes = shadowOf(dpm).getWipeCalledTimes();
		RemoteWipe activity = Robolectric.buildActivity(RemoteWipe.class, wipe).create().get();
		assertEquals(0, card.listFiles().length);
		assertEquals(wipes + 1, shadowOf(dpm).getWipeCalledTimes());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wipeStagesNoAndDisabled() {
		// Only the card is chosen, so the confirmation text is the card variant.
		prefs.edit().putBoolean("remote_wipe_enabled", true).putBoolean("remote_wipe_card", true).commit();
		// Confirming before the wipe word has been sent sends no text; Sms.sent ends with just two
		// entries.
		sms(ME, "Confirm remote wipe");   // before the word: nothing
		sms(ME, "wipe my phone");
		assertTrue(prefs.getBoolean("remote_wipe_stage_one", false));
		sms(ME, "No");
		assertEquals(Arrays.asList(ME + ": " + app.getString(R.string.remote_wipe_confirm_sms_card),
				ME + ": " + app.getString(R.string.remote_wipe_sms_cancel)), Sms.sent);
		// Default true here, so a missing key would fail too: "No" must store false.
		assertFalse(prefs.getBoolean("remote_wipe_stage_one", true));

		// With remote wipe disabled, even a stage already set must lead to no text and no
		// activity.
		prefs.edit().putBoolean("remote_wipe_enabled", false).putBoolean("remote_wipe_stage_one", true).commit();
		sms(ME, "WipeMyPhone");
		sms(ME, "Confirm remote wipe");
		sms(ME, "no");
		assertEquals(2, Sms.sent.size());
		assertNull(nextActivity());
	}
}
