/*
 * Checks the ring screen in the state Responding leaves it: ringer in normal mode at full ring
 * volume, with extras holding the mode and volume to put back. ring() writes the given
 * preferences, applies that audio state and builds Ring. Playback starts on another thread, so a
 * create listener collects every media player shadow and startedPlayer polls them. The tests cover
 * the default ringtone with vibration and a wake lock, the ring time, volume restore, white noise,
 * the found and pro buttons, the fallback from a custom ringtone that fails to load, and pressing
 * found before the ring starts.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The ring screen as Responding starts it: ring mode and volume extras, after it raised the ringer. */
@RunWith(RobolectricTestRunner.class)
public class RingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Filled by the create listener, which can run on a player thread, so every access is
	 * synchronized on the list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void device() {
		// the device plays whatever it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// The list collects players from every Ring built in a test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { synchronized (players) { players.add(shadow); } });
	}

	/**
	 * Takes alternating keys and values. A Boolean goes to putBoolean and anything else is cast to
	 * String. A null value passes through putString, which removes the key. An odd count or a
	 * value of another type throws.
	 */
	private ActivityController<Ring> ring(Object... prefs) {
		android.content.SharedPreferences.Editor e = app.getSharedPreferences("PrefFile", 0).edit();
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else e.putString((String) prefs[i], (String) prefs[i + 1]);
		}
		e.commit();
		// what Responding does before it starts Ring
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Full ring volume makes the later restore to 2 visible.
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
		// The extras give the mode and volume Ring should restore: VIBRATE and 2.
		Intent intent = new Intent(app, Ring.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("ring_mode", AudioManager.RINGER_MODE_VIBRATE).putExtra("volume", 2);
		return Robolectric.buildActivity(Ring.class, intent).setup();
	}

	private ShadowMediaPlayer startedPlayer(long waitMs) throws InterruptedException {
		// Checks every 100 ms until waitMs runs out and returns the first player in STARTED, or
		// null on timeout.
		for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(100)) {
			synchronized (players) {
				for (ShadowMediaPlayer p : players) if (p.getState() == ShadowMediaPlayer.State.STARTED) return p;
			}
		}
		return null;
	}

	/**
	 * Waits at most 40 s and returns the elapsed time.
	 */
	private static long finishedAfter(Ring ring) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!ring.isFinishing() && System.currentTimeMillis() - start < 40000) Thread.sleep(100);
		return System.currentTimeMillis() - start;
	}

	@Test
	public void ringsVibratesUnderWakeLockUntilRingTimeThenRestoresVolume() throws Exception {
		long start = System.currentTimeMillis();
		ActivityController<Ring> c = ring("enable_vibrate", true, "reset_volume", true);
		Ring ring = c.get();
		// The newest wake lock is Ring's, and it must be held while ringing.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("Ad", ((TextView) ring.findViewById(R.id.adview)).getText().toString());
		ShadowMediaPlayer player = startedPlayer(10000);
		assertNotNull("ringtone not playing", player);
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, player.getSourceUri());
		assertEquals(AudioManager.STREAM_RING, player.getTheAudioStreamType());
		// The last vibration asked for lasted 750 ms.
		assertEquals(750, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
		// Timing starts before ring(), so setup counts toward the total. Requiring 29000 ms allows
		// 1 s under the default 30 s. If Ring never finishes, the loop gives up at 40 s and
		// isFinishing fails the check.
		long rang = System.currentTimeMillis() - start + finishedAfter(ring); // default ring time: 30 s
		assertTrue(rang + " ms", rang >= 29000 && ring.isFinishing());
		c.pause().stop();
		// Pausing and stopping releases the wake lock and ends the player.
		assertFalse(lock.isHeld());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		// With reset_volume on, the mode and volume come back from the extras.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void whiteNoiseFoundButtonWithCustomTextAndProButton() throws Exception {
		// Ring is off and white noise is on, so the only player is the white noise.
		ActivityController<Ring> c = ring("enable_ring", false, "enable_white_noise", true, "custom_button_string", "Got it");
		Ring ring = c.get();
		ShadowMediaPlayer noise = startedPlayer(5000);
		// White noise plays from a raw resource, not a URI.
		assertEquals(R.raw.whitenoiseringtone, noise.getSourceResId());
		Button found = ring.findViewById(R.id.found);
		assertEquals("Got it", found.getText().toString());
		found.performClick();
		assertTrue(ring.isFinishing());
		c.pause().stop();
		// volume not restored unless set
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// A second Ring with default preferences: the pro button starts GoPro and finishes the
		// ring screen.
		ActivityController<Ring> c2 = ring();
		c2.get().findViewById(R.id.ring_pro).performClick();
		assertEquals(GoPro.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c2.get().isFinishing());
		c2.pause().stop();
	}

	@Test
	public void missingCustomRingtoneFallsBackToTheDefaultAndFoundBeforeTheRingStartsLeavesItSilent() throws Exception {
		Uri missing = Uri.parse("content://media/external/audio/media/404");
		// addException makes loading this URI throw an IOException, like a deleted file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), new IOException("No such file"));
		ActivityController<Ring> c = ring("custom_ringtone", missing.toString());
		ShadowMediaPlayer player = startedPlayer(10000);
		assertNotNull("no ringtone playing", player);
		// The failed custom ringtone falls back to the default one.
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, player.getSourceUri());
		c.get().findViewById(R.id.found).performClick();
		c.pause().stop();
		// Passing null removes custom_ringtone, so this Ring uses the default.
		c = ring("custom_ringtone", null);
		c.get().findViewById(R.id.found).performClick(); // within the three seconds before the ringtone
		c.pause().stop();
		// The list still holds the first player, so this relies on stopping having taken it out of
		// STARTED.
		assertNull("rings after the screen closed", startedPlayer(5000));
	}
}
