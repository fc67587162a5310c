/*
 * Checks the two pro screens, the call number editor and the remote wipe menu, reached through
 * Main after the purchase helpers from GoProTest. proScreen buys pro, clicks Main's row with the
 * given title, asserts which screen it starts and returns that intent. Each test opens its screen
 * several times from the same intent to show that saved values load on create, that save persists
 * the fields and finishes, and that cancel finishes without writing anything. All values are read
 * back through the shared preferences helper.
 */
package com.elritec.wheresmyandroid;

import static com.elritec.wheresmyandroid.GoProTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pro screens, reached from Main's rows after the purchase. */
@RunWith(RobolectricTestRunner.class)
public class ProScreensTest {
	/**
	 * Index i is the field for preference call_number_(i + 1).
	 */
	private static final int[] NUMBERS = {R.id.call_number_phone_number_1_text, R.id.call_number_phone_number_2_text,
			R.id.call_number_phone_number_3_text, R.id.call_number_phone_number_4_text, R.id.call_number_phone_number_5_text};

	// After the purchase, Main's row with that title starts the screen; the screen is built from that intent.
	private static <T extends Activity> Intent proScreen(int rowTitle, Class<T> screen) {
		buyPro();
		Intent started = clickRow(launchMain(), rowTitle);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Unlike PasscodeTest's open, this checks nothing, because proScreen has already asserted the
	 * target.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	/**
	 * Sets the text directly, so the screens must read their fields when save is pressed.
	 */
	private static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }
	private static CompoundButton box(Activity a, int id) { return (CompoundButton) a.findViewById(id); }

	@Test
	public void callNumbersSaveLoadAndCancel() {
		Intent intent = proScreen(R.string.edit_call_number_title, CallNumberEdit.class);
		SharedPreferences.Editor e = prefs().edit();
		// All five numbers are seeded before the screen opens, so it must load them on create.
		for (int i = 1; i <= 5; i++) e.putString("call_number_" + i, "555000" + i);
		e.commit();
		CallNumberEdit edit = open(CallNumberEdit.class, intent);
		for (int i = 0; i < 5; i++) assertEquals("555000" + (i + 1), text(edit, NUMBERS[i]));
		// The cases are a number with a leading +, an empty field, the text "Phone Number", a
		// dashed number and plain digits.
		String[] typed = {"+15551230001", "", "Phone Number", "555-0004", "5550005"};
		for (int i = 0; i < 5; i++) type(edit, NUMBERS[i], typed[i]);
		click(edit, R.id.call_number_save_button);
		assertTrue(edit.isFinishing());
		// The empty field and "Phone Number" read back as absent; the other entries are kept
		// exactly as typed, including + and dashes.
		String[] saved = {"+15551230001", null, null, "555-0004", "5550005"};
		for (int i = 0; i < 5; i++) assertEquals(saved[i], prefs().getString("call_number_" + (i + 1), null));

		edit = open(CallNumberEdit.class, intent);
		// A cleared slot loads as an empty field, not as the "Phone Number" text.
		assertEquals("", text(edit, NUMBERS[1]));
		type(edit, NUMBERS[0], "999");
		click(edit, R.id.call_number_cancel_button);
		assertTrue(edit.isFinishing());
		// Cancel keeps the earlier save; the "999" typed above is dropped.
		assertEquals("+15551230001", prefs().getString("call_number_1", null));
	}

	@Test
	public void remoteWipeMenuSavesEnableWordAndTarget() {
		Intent intent = proScreen(R.string.remote_wipe_menu_title, RemoteWipeMenu.class);
		RemoteWipeMenu menu = open(RemoteWipeMenu.class, intent);
		// On first open, remote wipe is off, the default word is shown, "both" is selected and the
		// target radios are disabled until wipe is enabled.
		assertFalse(box(menu, R.id.remote_wipe_enable).isChecked());
		assertEquals(menu.getString(R.string.default_attention_word_remote_wipe), text(menu, R.id.remote_wipe_attention_word_text));
		assertTrue(box(menu, R.id.remote_wipe_rad_both).isChecked());
		assertFalse(box(menu, R.id.remote_wipe_rad_device).isEnabled());

		click(menu, R.id.remote_wipe_enable);
		assertTrue(box(menu, R.id.remote_wipe_rad_device).isEnabled());
		type(menu, R.id.remote_wipe_attention_word_text, "EraseAll");
		click(menu, R.id.remote_wipe_rad_device);
		click(menu, R.id.remote_wipe_device_admin_button);
		// The device admin button opens the system security settings.
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
		click(menu, R.id.remote_wipe_save_button);
		assertTrue(menu.isFinishing());
		SharedPreferences p = prefs();
		assertTrue(p.getBoolean("remote_wipe_enabled", false));
		assertEquals("EraseAll", p.getString("remote_wipe_attention_word", null));
		assertTrue(p.getBoolean("remote_wipe_device", false));
		// Choosing device alone stores device true and card false.
		assertFalse(p.getBoolean("remote_wipe_card", true));

		menu = open(RemoteWipeMenu.class, intent);
		assertTrue(box(menu, R.id.remote_wipe_rad_device).isChecked());
		assertFalse(box(menu, R.id.remote_wipe_rad_both).isChecked());
		click(menu, R.id.remote_wipe_rad_card);
		click(menu, R.id.remote_wipe_save_button);
		assertFalse(prefs().getBoolean("remote_wipe_device", true));
		assertTrue(prefs().getBoolean("remote_wipe_card", false));

		menu = open(RemoteWipeMenu.class, intent);
		click(menu, R.id.remote_wipe_rad_both);
		// Enable was saved on, so this click turns it off; cancel then discards both that and the
		// "both" choice.
		click(menu, R.id.remote_wipe_enable);
		click(menu, R.id.remote_wipe_cancel_button);
		assertTrue(prefs().getBoolean("remote_wipe_enabled", false));
		assertFalse(prefs().getBoolean("remote_wipe_device", true));
		menu = open(RemoteWipeMenu.class, intent);
		// Choosing "both" and saving sets both the device and card flags to true.
		click(menu, R.id.remote_wipe_rad_both);
		click(menu, R.id.remote_wipe_save_button);
		assertTrue(prefs().getBoolean("remote_wipe_device", false) && prefs().getBoolean("remote_wipe_card", false));
	}
}
