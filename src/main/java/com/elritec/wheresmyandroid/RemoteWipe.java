/*
 * Wipes the memory card and/or the device's data as soon as this activity is created, driven by
 * boolean flags kept in private shared preferences. onCreate reads five flags through
 * loadSettings. It erases anything only when the enabled flag and both stage flags are all true.
 * The card is wiped by deleting files under external storage, and the device by asking the device
 * policy manager to erase data. The nested receiver is the device administrator component, and it
 * only reports enable, disable and disable-request events to the user.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class RemoteWipe extends Activity {
    /**
     * Preferences file that loadSettings reads every wipe flag from.
     */
    private static final String PREF_FILE_NAME = "PrefFile";
    protected RemoteWipe mActivity;
    protected boolean mAdminActive;
    ComponentName mDeviceAdminSample;
    private Boolean remoteWipeCard;
    private Boolean remoteWipeDevice;
    private Boolean remoteWipeEnabled;
    private Boolean remoteWipeStageOne;
    private Boolean remoteWipeStageTwo;

    private void Log(String message) {
        android.util.Log.d((String) getText(R.string.app_name), "RemoteWipe: " + message);
    }

    /**
     * Each missing key reads as false, so with no saved preferences the wipe branch is never
     * reached.
     */
    private void loadSettings() {
        Log("loadSettings");
        SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        this.remoteWipeEnabled = Boolean.valueOf(settings.getBoolean("remote_wipe_enabled", false));
        this.remoteWipeStageOne = Boolean.valueOf(settings.getBoolean("remote_wipe_stage_one", false));
        this.remoteWipeStageTwo = Boolean.valueOf(settings.getBoolean("remote_wipe_stage_two", false));
        this.remoteWipeDevice = Boolean.valueOf(settings.getBoolean("remote_wipe_device", false));
        this.remoteWipeCard = Boolean.valueOf(settings.getBoolean("remote_wipe_card", false));
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        loadSettings();
        this.mDeviceAdminSample = new ComponentName(this, DeviceAdminWMDReceiver.class);
        // The three gates nest, so enabled, stage one and stage two must all be true; any false
        // flag leaves the activity open with nothing deleted and finish() not called.
        if (this.remoteWipeEnabled.booleanValue()) {
            Log("enabled");
            if (this.remoteWipeStageOne.booleanValue()) {
                Log("stageOne");
                if (this.remoteWipeStageTwo.booleanValue()) {
                    Log("stageTwo");
                    Log("DEATH!");
                    // The card and device choices are independent: if both are true, external
                    // storage is cleared first and then the data wipe is requested; if both are
                    // false, the activity only logs and finishes.
                    if (this.remoteWipeCard.booleanValue()) {
                        Log("wipe card");
                        wipeMemoryCard();
                    }
                    if (this.remoteWipeDevice.booleanValue()) {
                        // Flag 0 requests no extra wipe options, so external storage is cleared
                        // only by the card branch above.
                        Log("wipe device");
                        // An exception from the policy manager, as when device admin is off, is
                        // logged; execution then falls through to finish() with no wipe done.
                        try {
                            ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE)).wipeData(0);
                        } catch (Exception e) {
                            Log("!Failed to wipe device: " + e.getMessage());
                        }
                    }
                    // Reached when no device wipe was requested or the request threw; finish()
                    // then closes the activity.
                    Log("still alive??");
                    finish();
                }
            }
        }
    }

    // Deletes the contents of a directory; the directory itself is only removed here when it is empty.
    private static void wipeDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // A null listing (not a directory or unreadable) or an empty one falls through to
        // dir.delete(); a non-empty directory returns early and its caller deletes it after the
        // recursion.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    wipeDirectory(file.toString());
                    // Deleting after the recursive call removes the subdirectory only once its
                    // children are gone; the boolean result of delete is ignored.
                    file.delete();
                } else {
                    file.delete();
                }
            }
            return;
        }
        dir.delete();
    }

    public void wipeMemoryCard() {
        // Walks the top level of external storage the same way wipeDirectory walks a folder, but
        // any exception ends the loop silently and can leave later entries in place.
        File memcard = new File(Environment.getExternalStorageDirectory().toString());
        try {
            File[] files = memcard.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        wipeDirectory(file.toString());
                        file.delete();
                    } else {
                        file.delete();
                    }
                }
            } else {
                // An empty or unlistable storage root is passed to delete itself, and the result
                // is ignored.
                memcard.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Device administrator component that the wipeData call in onCreate depends on; its callbacks
     * only show status toasts or return warning text.
     */
    public static class DeviceAdminWMDReceiver extends DeviceAdminReceiver {
        @Override // android.app.admin.DeviceAdminReceiver
        public void onEnabled(Context context, Intent intent) {
            showToast(context, context.getString(R.string.admin_receiver_status_enabled));
        }

        @Override // android.app.admin.DeviceAdminReceiver
        public CharSequence onDisableRequested(Context context, Intent intent) {
            // The system shows this text as a warning before the user confirms turning off
            // administration.
            return context.getString(R.string.admin_receiver_status_disable_warning);
        }

        @Override // android.app.admin.DeviceAdminReceiver
        public void onDisabled(Context context, Intent intent) {
            showToast(context, context.getString(R.string.admin_receiver_status_disabled));
        }

        void showToast(Context context, String msg) {
            // The status resource is a format string with one argument, and msg (the enabled or
            // disabled text) is substituted into it.
            String status = context.getString(R.string.admin_receiver_status, msg);
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
        }
    }
}
