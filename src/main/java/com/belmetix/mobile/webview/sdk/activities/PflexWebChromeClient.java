/*
 * Connects a WebView's JavaScript dialogs, load progress and page title to the owning
 * BaseActivity. Alert and confirm calls each get a dialog whose only button, Close, dismisses it
 * and confirms the JsResult. The result and dialog are stored on the activity so that it can reach
 * them later.
 */
package com.belmetix.mobile.webview.sdk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for the {@link Activity}s displaying the multi-ad and registration views.
 */
final class PflexWebChromeClient extends WebChromeClient {
    BaseActivity baseActivity = null;

    public PflexWebChromeClient(BaseActivity baseActivity) {
        super();
        this.baseActivity = baseActivity;
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("WebView", message + " -- From line " + lineNumber + " of " + sourceID);
    }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        final AlertDialog alert = new AlertDialog.Builder(
                view.getContext()).setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).create();
        // Returning false from the listener leaves the dialog's own key handling in place.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back key also cancels the activity's progress and alert dialogs.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    baseActivity.cancelProgressDialog();
                    baseActivity.cancelAlertDialog();
                }
                return false;
            }
        });
        // Later calls overwrite these fields, so the activity holds only the most recent dialog
        // and result.
        baseActivity.jsResult = result;
        baseActivity.jsConfirmAlertDialog = alert;

        // Showing a dialog on a finishing activity's window fails, so the dialog is skipped then.
        if (!baseActivity.isFinishing())
            alert.show();

        // Returning true tells the WebView that this client handles the dialog, so no default
        // dialog appears.
        return true;
    }

    /**
     * Same as onJsAlert: the only button confirms, so the page's confirm() resolves as confirmed
     * whenever Close is pressed.
     */
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        final AlertDialog alert = new AlertDialog.Builder(
                view.getContext()).setMessage(message)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }).create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back key also cancels the activity's progress and alert dialogs.
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    baseActivity.cancelProgressDialog();
                    baseActivity.cancelAlertDialog();
                }
                return false;
            }
        });
        baseActivity.jsResult = result;
        baseActivity.jsConfirmAlertDialog = alert;

        if (!baseActivity.isFinishing())
            alert.show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // WebView reports 0 to 100, while Activity.setProgress takes 0 to 10000; for example, 45
        // becomes 4500.
        baseActivity.setProgress(progress * 100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        baseActivity.setTitle(title);
        super.onReceivedTitle(view, title);
    }
}
