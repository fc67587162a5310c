/*
 * Covers the Go Pro purchase screen against Robolectric's service binding and the billing service
 * class, and what a completed purchase changes in Main. Helpers bind the billing service to the
 * binding intent, start GoPro, click its buttons and find rows in Main's preference list by title;
 * each click and start idles the main looper so dialogs, toasts and binding callbacks have run
 * before the checks. Results are read from the "PrefFile" preferences, the latest dialog or toast
 * and the next started intent.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.android.vending.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Go Pro: the Market purchase through the billing service, and the pro rows it brings to Main. */
@RunWith(RobolectricTestRunner.class)
public class GoProTest {
	/**
	 * The action GoPro binds with; bindMarket answers it, and the first test declares it
	 * unbindable.
	 */
	static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";

	static Application app() { return RuntimeEnvironment.getApplication(); }
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static SharedPreferences prefs() { return app().getSharedPreferences("PrefFile", 0); }

	// The Market's billing service, bound for the Market's intent by the test's own Robolectric call.
	static MarketBillingService bindMarket() {
		// The service instance is created through Robolectric, and its onBind binder is handed
		// back for a bind to this action and package, so GoPro talks to that instance.
		MarketBillingService market = Robolectric.setupService(MarketBillingService.class);
		Intent bind = new Intent(BIND).setPackage("com.android.vending");
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), market.onBind(bind));
		return market;
	}

	// GoPro as Main's menu and nag start it.
	static GoPro startGoPro() {
		// Built with an explicit intent and idled, so the bind started in its setup has connected
		// before the caller looks for dialogs.
		GoPro goPro = Robolectric.buildActivity(GoPro.class, new Intent(app(), GoPro.class)).setup().get();
		idle();
		return goPro;
	}

	static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	// The purchase: the stand-in completes it only after the test's own call.
	static GoPro buyPro() {
		// completePurchases for this product id is set before GoPro starts, so the market button's
		// request comes back completed.
		bindMarket().completePurchases("wmdpro001");
		GoPro goPro = startGoPro();
		click(goPro, R.id.go_pro_market_button);
		return goPro;
	}

	static Main launchMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.elritec.wheresmyandroid", Main.class.getName());
		Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
		idle();
		return main;
	}

	// Position of the row of Main's list with that title, or -1 when there is none.
	static int rowOf(Main main, int titleId) {
		ListAdapter rows = main.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (row instanceof Preference && main.getString(titleId).equals(String.valueOf(((Preference) row).getTitle()))) {
				return i;
			}
		}
		return -1;
	}

	// Clicks that row as the user would and returns the intent it started.
	static Intent clickRow(Main main, int titleId) {
		int i = rowOf(main, titleId);
		// The index serves as both position and id, as the list passes them for a plain adapter.
		main.getListView().performItemClick(null, i, i);
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	static String title(AlertDialog d) { return String.valueOf(shadowOf(d).getTitle()); }

	@Test
	public void noBillingServiceShowsCannotConnectThenNotSupported() {
		// With binding refused, GoPro opens the cannot-connect dialog at start, the market button
		// then reports billing as unsupported, and that dialog's negative button opens a help
		// page.
		shadowOf(app()).declareActionUnbindable(BIND);
		GoPro goPro = startGoPro();
		assertEquals(goPro.getString(R.string.cannot_connect_title), title(ShadowAlertDialog.getLatestAlertDialog()));
		click(goPro, R.id.go_pro_market_button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(goPro.getString(R.string.billing_not_supported_title), title(d));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent help = shadowOf(goPro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.app.example/help/billing.html?hl=en&gl=us", help.getDataString());
	}

	@Test
	public void boundWithoutBillingInterfaceIsNotSupported() {
		// Robolectric's default binding connects with no binder.
		GoPro goPro = startGoPro();
		assertEquals(goPro.getString(R.string.billing_not_supported_title), title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void unpaidMarketDismissesAndStaysFree() {
		bindMarket();
		GoPro goPro = startGoPro();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(goPro, R.id.go_pro_market_button);
		assertEquals("Dismissed purchase", ShadowToast.getTextOfLatestToast());
		// 0 is the free version; with the purchase dismissed it stays 0, and GoPro stays open
		// until cancel is pressed.
		assertEquals(0, prefs().getInt("version", 0));
		assertFalse(goPro.isFinishing());
		click(goPro, R.id.go_pro_cancel_button);
		assertTrue(goPro.isFinishing());
		assertEquals(0, prefs().getInt("version", 0));
	}

	@Test
	public void completedPurchaseUnlocksProRowsInMain() {
		GoPro goPro = buyPro();
		// A completed purchase writes version 1, zeroes the nag counter (read with a default of
		// 10) and closes GoPro with the unlock toast.
		assertEquals(1, prefs().getInt("version", 0));
		assertEquals(0, prefs().getInt("nag_count", 10));
		assertTrue(goPro.isFinishing());
		assertEquals(goPro.getString(R.string.wmd_unlock), ShadowToast.getTextOfLatestToast());
		Main main = launchMain();
		// Main, started after the purchase, lists each of these pro rows.
		for (int t : new int[] {R.string.call_pref_title, R.string.enable_call_title, R.string.edit_call_number_title,
				R.string.remote_wipe_menu_title, R.string.edit_custom_button_string_title}) {
			assertTrue(main.getString(t), rowOf(main, t) >= 0);
		}
	}
}
