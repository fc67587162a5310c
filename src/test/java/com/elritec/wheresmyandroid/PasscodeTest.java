/*
 * Drives the passcode screens through their keypad buttons: setting a passcode, the lock screen in
 * front of Main, and the lock screen when no passcode is saved. The statically imported MainTest
 * helpers start and step through Main. keys presses buttons by character, open checks which screen
 * an intent targets before building it, and awaitFinish waits for LockScreenOne's delayed answer.
 * Results from the lock screen are handed back to Main by hand, and the system clock is advanced
 * to cross the re-lock window.
 */
package com.elritec.wheresmyandroid;

import static com.elritec.wheresmyandroid.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elritec.wheresmyandroid")
public class PasscodeTest {
	/**
	 * The array is indexed by digit, so KEY[k - '0'] maps '0' to '9' onto their buttons.
	 */
	static final int[] KEY = { R.id.keypad_0, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4,
			R.id.keypad_5, R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9 };

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/** Presses the keypad: digits, C (clear), E (enter). */
	static void keys(Activity a, String keys) {
		// Any character other than a digit, 'E' or 'C' indexes past the array and throws; for
		// example 'A' gives index 17.
		for (char k : keys.toCharArray())
			a.findViewById(k == 'E' ? R.id.keypad_enter : k == 'C' ? R.id.keypad_clear : KEY[k - '0']).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checking the target first makes a wrong screen fail here. setup() runs create, start and
	 * resume.
	 */
	static <T extends Activity> T open(Class<T> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** LockScreenOne answers after its 4 second pause, from its own thread. */
	static void awaitFinish(Activity a) throws InterruptedException {
		// Polls every 100 ms, at most 100 times, which is about 10 s and covers the 4 s pause. It
		// uses real sleeps because the finish comes from another thread, not from the looper.
		for (int t = 0; t < 100 && !a.isFinishing(); t++) Thread.sleep(100);
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasscodeTakesFourDigits() {
		run();
		next();
		click("Change passcode");
		// Debug is turned on before the screen opens, so the entry is recorded in string_debug,
		// which is checked below.
		prefs().edit().putBoolean("enable_debug", true).commit();
		ChangePasscode cp = open(ChangePasscode.class, next());
		// Three digits followed by enter are rejected with the error text, and the screen stays
		// open.
		keys(cp, "123E");
		assertEquals(cp.getString(R.string.passcode_instructions_text_edit_error), text(cp, R.id.passcode_instructions));
		assertFalse(cp.isFinishing());
		// The field still holds "123". Adding "456" leaves "1234", so input stops at four digits
		// and the later presses are dropped.
		keys(cp, "456");
		assertEquals("1234", text(cp, R.id.passcode_edit));
		keys(cp, "E");
		assertTrue(cp.isFinishing());
		assertEquals("1234", prefs().getString("saved_passcode", null));
		// Reopening the screen exercises its loading path too, so the scan below also covers what
		// it logs.
		Robolectric.buildActivity(ChangePasscode.class).setup(); // shows the saved one
		String debug = prefs().getString("string_debug", "");
		assertTrue(debug.contains("ChangePasscode: Passcode entered"));
		// Logcat messages are appended to the debug text so one loop checks both.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) debug += "\n" + item.msg;
		for (String line : debug.split("\n")) // the passcode is in neither the log nor the debug text
			assertFalse(line, line.startsWith("ChangePasscode") && line.contains("1234"));
	}

	@Test
	public void lockScreenGuardsMain() throws Exception {
		run();
		next();
		click("Passcode lock");
		assertEquals(main.getString(R.string.set_passcode), ShadowToast.getTextOfLatestToast());
		click("Change passcode");
		keys(open(ChangePasscode.class, next()), "2468E");
		run();
		Intent lock = next();
		LockScreenOne ls = open(LockScreenOne.class, lock);
		// A code one digit off shows the wrong-code text and empties the field.
		keys(ls, "2469E");
		assertEquals("Wrong passcode...", text(ls, R.id.passcode_instructions));
		assertEquals("", text(ls, R.id.passcode_edit));
		keys(ls, "2468E");
		assertEquals(ls.getString(R.string.passcode_instructions_text_good_login), text(ls, R.id.passcode_instructions));
		// A good login does not finish at once; awaitFinish waits for the delayed answer.
		assertFalse(ls.isFinishing());
		awaitFinish(ls);
		assertEquals(Activity.RESULT_OK, shadowOf(ls).getResultCode());
		// Robolectric does not route activity results, so the lock screen's result is passed to
		// Main by hand.
		shadowOf(main).receiveResult(lock, Activity.RESULT_OK, null);
		assertFalse(main.isFinishing());
		run();
		assertNull(next()); // logged in under 10 minutes ago
		// Eleven minutes is past the 10-minute window, so the next run asks for the lock screen
		// again.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		run();
		lock = next();
		ls = open(LockScreenOne.class, lock);
		// Back cancels the lock screen, and Main finishes when it receives RESULT_CANCELED.
		ls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ls.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ls).getResultCode());
		shadowOf(main).receiveResult(lock, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void lockScreenWithoutSavedPasscodeLetsIn() throws Exception {
		// The lock is switched on directly, without a saved passcode.
		prefs().edit().putBoolean("passcode_enabled", true).commit();
		run();
		Intent lock = next();
		while (lock.getComponent().getShortClassName().startsWith("com.")) lock = next(); // the ad first
		LockScreenOne ls = open(LockScreenOne.class, lock);
		assertEquals(ls.getString(R.string.passcode_not_set_error), ShadowToast.getTextOfLatestToast());
		awaitFinish(ls);
		assertEquals(Activity.RESULT_OK, shadowOf(ls).getResultCode());
	}
}
