/*
 * Tests Main, the app's preference screen, launched as from the launcher with a fresh SDK manager
 * per test. run() closes the previous Main and launches a new one, standing for the user reopening
 * the app, so the launch counting behind the first-time dialog and the nag sees one launch per
 * call. Helpers find rows by title in the list adapter, click them through the list view, press
 * dialog buttons and read the next started intent, idling the main looper after each so dialogs,
 * toasts and launches have happened. Preferences are checked in "PrefFile", mostly after a pause,
 * when Main has written them.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.AdManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Main as the launcher starts it; the app's clock is Robolectric's, set well past 1970 as a device's is. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elritec.wheresmyandroid")
public class MainTest {
	/**
	 * Shared by the static helpers; the controller lets run() close the previous Main and lets
	 * tests pause it.
	 */
	static ActivityController<Main> c;
	static Main main;

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	static void fresh() throws Exception {
		// Dropped so run() does not try to close an activity from an earlier test.
		c = null;
		// one SDK per process on a device; each test here is a new process
		Field f = AdManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		ShadowSystemClock.advanceBy(Duration.ofDays(1000));
	}

	/** Opens Main from the launcher (closing the last one first), as a user starting the app again. */
	static Main run() {
		// A Main that is still alive is paused, stopped and destroyed first, as leaving the app
		// would; one already destroyed is left alone.
		if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
		c = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.elritec.wheresmyandroid", Main.class.getName())).setup();
		return main = c.get();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String nextClass() {
		Intent i = next();
		// Short class names are relative to the package, e.g. ".GoPro"; a null intent or one
		// without a component gives null.
		return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
	}

	static Preference row(String title) {
		ListAdapter a = main.getListView().getAdapter();
		// Category headers are skipped so only setting rows match a title.
		for (int i = 0; i < a.getCount(); i++)
			if (!(a.getItem(i) instanceof PreferenceCategory) && a.getItem(i) instanceof Preference && title.equals(String.valueOf(((Preference) a.getItem(i)).getTitle())))
				return (Preference) a.getItem(i);
		// Thrown as an AssertionError so hasRow can catch it for a missing row.
		throw new AssertionError("no row " + title);
	}

	/** Taps the row as a finger would: the list view's item click. */
	static Preference click(String title) {
		Preference p = row(title);
		ListView list = main.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
		idle();
		return p;
	}

	/**
	 * The latest dialog is taken as an AlertDialog; idling after the press runs its click handler.
	 */
	static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Taps a text row, types into its dialog and presses OK. */
	static void type(String title, String text) {
		((EditTextPreference) click(title)).getEditText().setText(text);
		button(DialogInterface.BUTTON_POSITIVE);
	}

	static boolean checked(String title) {
		return ((CheckBoxPreference) row(title)).isChecked();
	}

	static String dialogText() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void settingsScreenLoadsAndSaves() {
		// Written before run() so Main shows these stored values instead of defaults.
		prefs().edit().putString("attention_string", "FindIt").putInt("ring_time", 60).putBoolean("enable_vibrate", true).commit();
		run();
		assertEquals("SMS words", main.getPreferenceScreen().getPreference(0).getTitle());
		assertEquals("Other", main.getPreferenceScreen().getPreference(3).getTitle());
		Preference ad = main.getPreferenceScreen().getPreference(4); // free: the ad row
		assertNotNull(ad.getView(null, main.getListView()).findViewById(R.id.ad_mob_view));
		assertEquals("FindIt", ((EditTextPreference) row("Ring word")).getText());
		assertTrue(checked("Ring for 1 minute") && checked("Vibrate") && !checked("Ring for 30 seconds"));
		type("Ring word", "Beep");
		click("Ring for 5 minutes");
		click("Vibrate");
		// Settings reach the preferences on pause, so the checks come after it.
		c.pause();
		assertEquals("Beep", prefs().getString("attention_string", null));
		// The 5-minute choice is stored as 300 seconds.
		assertEquals(300, prefs().getInt("ring_time", 0));
		assertFalse(prefs().getBoolean("enable_vibrate", true));
	}

	@Test
	public void attentionWordsRefuseEmptyOrOtherWordPrefix() {
		run();
		// An empty word is refused with a toast, and the default stays.
		type("Ring word", "");
		assertEquals(main.getString(R.string.attention_word_error), ShadowToast.getTextOfLatestToast());
		assertEquals("RingMyPhone", ((EditTextPreference) row("Ring word")).getText());
		ShadowToast.reset();
		// Ignoring case, the new GPS word starts with the ring word, so it is refused and the GPS
		// word keeps its default.
		type("GPS word", "ringmyphone2");
		assertEquals(main.getString(R.string.attention_word_error), ShadowToast.getTextOfLatestToast());
		assertEquals("LocateMyPhone", ((EditTextPreference) row("GPS word")).getText());
		c.pause();
		assertEquals("LocateMyPhone", prefs().getString("attention_gps_string", null));
	}

	@Test
	public void ringAndWhiteNoiseExcludeAndOneRingTimeStays() {
		run();
		// Ticking White noise unticks Ring, and the reverse.
		click("White noise");
		assertFalse(checked("Ring"));
		click("Ring");
		assertFalse(checked("White noise"));
		click("Ring for 30 seconds"); // unticking the only ring time ticks it again
		assertTrue(checked("Ring for 30 seconds"));
		click("Ring for 1 minute");
		// Ring times act as a radio group: ticking one unticks the others.
		assertFalse(checked("Ring for 30 seconds") || checked("Ring for 5 minutes"));
		click("Ring");
		assertFalse(row("Ring for 1 minute").isEnabled()); // nothing to time
		c.pause();
		// The ring time survives with Ring off, stored as 60 seconds.
		assertEquals(60, prefs().getInt("ring_time", 0));
		assertFalse(prefs().getBoolean("enable_ring", true));
	}

	@Test
	public void firstRunNagAndOffers() {
		run();
		// The first launch starts the SDK's registration screen and shows no dialog.
		assertEquals("com.belmetix.mobile.webview.sdk.activities.RegistrationActivity", next().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
		run(); // 2nd run: the first-time dialog, no ad
		assertEquals(main.getString(R.string.firsttimemessage), dialogText());
		assertNull(next());
		// The third and fourth launches start nothing; the fifth opens the GoPro nag and nothing
		// else.
		run();
		run();
		assertNull(next()); // nag counts down, the ad waits 10 minutes
		run();
		assertEquals(".GoPro", nextClass());
		assertNull(next());
	}

	@Test
	public void adsAtMostEveryTenMinutesInUSOnlyAndRegisteredGetOffers() {
		run();
		assertTrue(next().getComponent().getClassName().endsWith(".RegistrationActivity"));
		// Before registration the Ringtone row is absent.
		assertFalse(hasRow("Ringtone"));
		java.util.Map<String, String> reg = new java.util.HashMap<>();
		reg.put("first_name", "Ann"); reg.put("last_name", "Lee"); reg.put("email", "ann@mail.example"); reg.put("postal_code", "10001"); reg.put("country", "US");
		// createInstance returns the manager Main uses, so data set here counts as registered on
		// the next launch.
		assertTrue(AdManagerFactory.createInstance(RuntimeEnvironment.getApplication()).setRegistrationData(reg));
		run();
		run();
		assertNull(next()); // under 10 minutes
		// Eleven minutes pass the ten-minute limit, so the next launch starts the offers screen.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		run();
		Intent o = next(); assertTrue(o.toString(), o.getComponent().getClassName().endsWith(".MultiOfferActivity"));
		// registered free users may pick a ringtone
		click("Ringtone");
		Intent pick = next();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
		// The picker's result is delivered to Main, which stores the picked URI as
		// custom_ringtone.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/ring/7")));
		assertEquals("content://media/ring/7", prefs().getString("custom_ringtone", null));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		// The clock again passes ten minutes, so only the locale change keeps the offers from
		// starting.
		RuntimeEnvironment.setQualifiers("fr-rFR");
		run();
		assertEquals(".GoPro", nextClass()); // the nag only: no ads outside the US
		assertNull(next());
	}

	static boolean hasRow(String title) {
		try { row(title); return true; } catch (AssertionError e) { return false; }
	}

	@Test
	public void menuDialogsAndLinks() {
		run();
		// Discards the registration start of the first launch so later next() calls see only menu
		// and row results.
		next();
		assertEquals("Go Pro", menu(1).getTitle());
		assertEquals(".GoPro", nextClass());
		assertEquals("About", menu(0).getTitle());
		assertEquals(main.getString(R.string.copyright), dialogText());
		click("SMS app help");
		assertEquals(main.getString(R.string.sms_replacment_help), dialogText());
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://m.app.example/troubleshooting.html", next().getDataString());
		click("E-mail help"); // free: a warning first
		assertEquals(main.getString(R.string.email_warning), dialogText());
		button(DialogInterface.BUTTON_POSITIVE);
		Intent mail = mail();
		assertEquals("help@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Where's My Droid Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click("E-mail help");
		// The negative button of the e-mail warning opens the instructions screen instead.
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(".Instructions", nextClass());
		click("Store");
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.app.example/store.html", next().getDataString());
		click("Video tutorials");
		// Picks the third entry of the video list dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("http://www.youtube.com/watch?v=R7mVEyqq26c", next().getDataString());
		click("Instructions");
		assertEquals(".Instructions", nextClass());
	}

	/** Opens the options menu and taps its item i. */
	static MenuItem menu(int i) {
		// Main fills a fresh menu and then handles the selection as the options panel would; the
		// item is returned so its title can be checked.
		RoboMenu m = new RoboMenu(main);
		main.onCreateOptionsMenu(m);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
		idle();
		return m.getItem(i);
	}

	static Intent mail() {
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The help mail is wrapped in a chooser, with the send intent as its EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void hiddenCodes() {
		run();
		assertFalse(row("Debug log").isEnabled() || row("Send debug log").isEnabled());
		// The code "debug" enables the two debug rows; "robin" shows two toasts in turn.
		type("Enter code", "debug");
		assertTrue(row("Debug log").isEnabled() && row("Send debug log").isEnabled());
		type("Enter code", "robin");
		assertTrue(ShadowToast.showedToast(main.getString(R.string.wmd_know_kyle_pt1)));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.wmd_know_kyle_pt2)));
		type("Ring word", "Beep");
		click("Passcode lock");
		// Written straight to the preferences, so the clear code is checked against stored values
		// the screen did not set.
		prefs().edit().putString("saved_passcode", "1234").putString("call_number_1", "555").commit();
		type("Enter code", "clear");
		// "clear" resets settings to defaults, removes the passcode and call number and finishes
		// Main.
		assertEquals(main.getString(R.string.wmd_clear_settings), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertEquals("RingMyPhone", prefs().getString("attention_string", null));
		assertFalse(prefs().getBoolean("passcode_enabled", true) || prefs().getBoolean("allow_debug", true));
		assertNull(prefs().getString("saved_passcode", null));
		assertNull(prefs().getString("call_number_1", null));
		run();
		assertFalse(row("Debug log").isEnabled());
		type("Enter code", "wmdlock");
		assertEquals(main.getString(R.string.wmd_lock), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		// The wmdlock code finishes Main with version at 0.
		assertEquals(0, prefs().getInt("version", -1));
	}

	@Test
	public void debugLogCollectsWhileOnAndMails() {
		run();
		// The debug rows need the debug code first.
		type("Enter code", "debug");
		click("Debug log");
		assertEquals(main.getString(R.string.debug_mode_enabled), ShadowToast.getTextOfLatestToast());
		// Clicked while logging is on, so its entry must appear in the mailed log.
		click("SMS app help");
		run(); // kept across runs
		click("Send debug log");
		Intent mail = mail();
		assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(log, log.contains("Main: smsHelpPref\n") && log.contains("Main: onResume\n"));
		assertFalse(log, log.contains("Main: adsBelmetix")); // before it was on
		click("Debug log");
		assertEquals(main.getString(R.string.debug_mode_disabled), ShadowToast.getTextOfLatestToast());
		c.pause();
		// Turning logging off empties the stored log, written on pause.
		assertEquals("", prefs().getString("string_debug", null));
	}
}
