/*
 * Sends the device admin broadcasts to the app's receiver as the system would and checks the
 * toasts and the disable warning it returns, then opens the instructions screen and checks the
 * page its WebView loads.
 */
package com.elritec.wheresmyandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device admin receiver as the system calls it, and the instructions screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName admin = new ComponentName(app, RemoteWipe.DeviceAdminWMDReceiver.class);
	private CharSequence warning;

	/**
	 * Sends an ordered broadcast aimed at the admin receiver, with a final receiver that reads the
	 * disable warning from the result extras the admin receiver sets; idling delivers both in
	 * order.
	 */
	private void system(String action) {
		app.sendOrderedBroadcast(new Intent(action).setComponent(admin), null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				warning = getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
			}
		}, null, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void enabledDisabledToastsAndDisableWarning() {
		system(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		assertEquals("Device admin: enabled", ShadowToast.getTextOfLatestToast());
		system(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
		// The disable request answers with the warning text in the result extras rather than with
		// a toast.
		assertEquals(app.getString(R.string.admin_receiver_status_disable_warning), warning.toString());
		system(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
		assertEquals("Device admin: disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void instructionsLoadHelpPage() {
		Instructions i = Robolectric.buildActivity(Instructions.class, new Intent(app, Instructions.class)).setup().get();
		WebView web = i.findViewById(R.id.help_web_view);
		// The help WebView loads its page on creation, with no user action.
		assertEquals("http://app-help.example", shadowOf(web).getLastLoadedUrl());
	}
}
