/*
 * Drives the SIM alert settings screen and its network picker as a user would, then the check the
 * boot broadcast starts. sim() sets the serial and line number the TelephonyManager shadow
 * reports. boot() writes saved settings, broadcasts boot completed, runs the SimCardCheck service
 * the receiver starts, and asserts that it stopped itself. Sent texts are read from the
 * ShadowSmsManager. The last-sent record is cleared before each case that expects nothing, so a
 * null result means nothing was sent in that case.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The SIM alert settings screen as a user drives it, and the alert the boot check sends. */
@RunWith(RobolectricTestRunner.class)
public class SimCardTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PrefFile", 0);
	/**
	 * Holds the last text sent through the default SmsManager.
	 */
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	/**
	 * Passing nulls makes both values read as null, which is how the tests stand in for no card.
	 */
	private void sim(String serial, String number) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(serial);
		shadowOf(tm).setLine1Number(number);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the controller so the test can drive the picker's lifecycle apart from SimCard.
	 */
	private ActivityController<SimCardNetworkSelect> networkSelect(SimCard simCard) {
		simCard.findViewById(R.id.sim_card_network_select_button).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SimCardNetworkSelect.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SimCardNetworkSelect.class, next).setup();
	}

	@Test
	public void getDataTestSendNetworkSelectAndSaveOnStop() {
		sim("8901", "5551234");
		ActivityController<SimCard> c = Robolectric.buildActivity(SimCard.class, new Intent(app, SimCard.class)).setup();
		SimCard s = c.get();
		assertEquals("Ad", text(s, R.id.ad_mob_view));
		// Get info copies the shadow's serial and number into the fields.
		s.findViewById(R.id.get_info_button).performClick();
		assertEquals("8901", text(s, R.id.sim_card_number_text));
		assertEquals("5551234", text(s, R.id.phone_number_text));
		((CheckBox) s.findViewById(R.id.sim_card_enable_sim_card_notify)).setChecked(true);
		((TextView) s.findViewById(R.id.send_to_address)).setText("5550000");
		// A digits-only address receives the test text directly as an SMS, and the good-SMS toast
		// is shown.
		s.findViewById(R.id.sim_card_test_send_button).performClick();
		assertEquals("5550000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(app.getString(R.string.sim_card_test_send), sms.getLastSentTextMessageParams().getText());
		assertEquals(app.getString(R.string.sim_card_test_sms_good), ShadowToast.getTextOfLatestToast());

		ActivityController<SimCardNetworkSelect> n = networkSelect(s);
		// SimCard is stopped while the picker is open. The serial reappears after the restart
		// below, so stopping saves the fields.
		c.pause().stop();
		n.get().findViewById(R.id.sim_card_network_select_att).performClick();
		n.get().findViewById(R.id.sim_card_network_select_save_button).performClick();
		assertTrue(n.get().isFinishing());
		assertEquals("att", prefs.getString("sim_card_network", null));

		c.restart().resume();
		assertEquals("8901", text(s, R.id.sim_card_number_text));
		((TextView) s.findViewById(R.id.send_to_address)).setText("me@example.com");
		// An address with '@' plus a saved network goes as an SMS to the number that network
		// gives, "111" here. The body is the address, a bracketed tag and the test text.
		s.findViewById(R.id.sim_card_test_send_button).performClick();
		assertEquals("111", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("me@example.com(Where's My Droid)" + app.getString(R.string.sim_card_test_send), sms.getLastSentTextMessageParams().getText());
		assertEquals(app.getString(R.string.sim_card_test_email_sms_good), ShadowToast.getTextOfLatestToast());
		// Clear empties the serial, phone and address fields.
		s.findViewById(R.id.sim_card_clear_button).performClick();
		assertEquals("", text(s, R.id.sim_card_number_text) + text(s, R.id.phone_number_text) + text(s, R.id.send_to_address));
		c.pause().stop();
		// Stopping saves the cleared fields as empty or removed. Enable stays on because clear
		// leaves the checkbox alone.
		assertTrue(prefs.getBoolean("sim_card_sim_enabled", false));
		assertEquals("", prefs.getString("sim_card_sim_number", "") + prefs.getString("sim_card_send_to_adress", ""));
	}

	@Test
	public void emailTestSendWithoutNetworkFailsAndCancelKeepsNetwork() {
		// Clears the record so the null check below covers only this test's send.
		sms.clearLastSentTextMessageParams();
		SimCard s = Robolectric.buildActivity(SimCard.class, new Intent(app, SimCard.class)).setup().get();
		((TextView) s.findViewById(R.id.send_to_address)).setText("me@example.com");
		s.findViewById(R.id.sim_card_test_send_button).performClick();
		// With no network saved, the e-mail send sends nothing and shows the fail toast.
		assertNull(sms.getLastSentTextMessageParams());
		assertEquals(app.getString(R.string.sim_card_test_email_sms_fail), ShadowToast.getTextOfLatestToast());
		SimCardNetworkSelect n = networkSelect(s).get();
		assertTrue(((android.widget.Checkable) n.findViewById(R.id.sim_card_network_select_none)).isChecked());
		n.findViewById(R.id.sim_card_network_select_tmobile).performClick();
		n.findViewById(R.id.sim_card_network_select_cancel_button).performClick();
		assertTrue(n.isFinishing());
		// Cancel leaves the network unsaved, even though another option was clicked.
		assertNull(prefs.getString("sim_card_network", null));
	}

	private SimCardCheck boot(String address, String network) {
		// A null address also turns the alert off. Serial 8901 and phone 5551234 are the saved
		// values the device is compared against.
		prefs.edit().putBoolean("sim_card_sim_enabled", address != null).putString("sim_card_sim_number", "8901")
				.putString("sim_card_phone_number", "5551234").putString("sim_card_send_to_adress", address)
				.putString("sim_card_network", network).commit();
		sms.clearLastSentTextMessageParams();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the queued boot broadcast so its receiver starts the check service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SimCardCheck.class.getName(), started.getComponent().getClassName());
		// Runs onCreate and onStartCommand synchronously. The check must finish and stop itself
		// within that call.
		SimCardCheck check = Robolectric.buildService(SimCardCheck.class, started).create().startCommand(0, 1).get();
		assertTrue(shadowOf(check).isStoppedBySelf());
		return check;
	}

	@Test
	public void bootWithChangedSimSendsOneAlert() {
		// The serial differs from the saved 8901, so one alert reports both the new serial and the
		// number.
		sim("8999", "5551234");
		boot("5550000", null);
		assertEquals("5550000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("New simcard number = 8999 New phone number = 5551234", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void bootAlertRules() {
		// changed number, e-mail address: the e-mail SMS by the chosen network
		sim("8901", "5559999");
		// Only the number changed, which still alerts. With an e-mail address and a network saved,
		// the destination is the address itself and the body starts with a tag line.
		boot("me@vtext.com", "verizon");
		assertEquals("me@vtext.com", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Where's My Droid\nNew simcard number = 8901 New phone number = 5559999", sms.getLastSentTextMessageParams().getText());
		// unchanged, or no card read: none
		sim("8901", "5551234");
		// Both values match the saved ones, so nothing is sent.
		boot("5550000", null);
		assertNull(sms.getLastSentTextMessageParams());
		// An unreadable card also sends nothing, even though it differs from the saved serial.
		sim(null, null);
		boot("5550000", null);
		assertNull(sms.getLastSentTextMessageParams());
		// alert disabled: none
		sim("8999", "5559999");
		// Both values changed, but the alert is off, so nothing is sent.
		boot(null, null);
		assertNull(sms.getLastSentTextMessageParams());
	}
}
