package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.activities.BaseActivity;

import java.util.Map;

public class UpdateResourceTask extends AsyncTask<Object, Integer, Boolean> {

	private BaseActivity baseActivity;

	public UpdateResourceTask(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	/**
	 * Performs the actual resource update in the background.
	 * 
	 * @param params
	 *            - String, String, String, String, String, Map, Boolean,
	 *            String - The URL to the resource to be downloaded, the
	 *            expected checksum result, the current resource path, the old
	 *            resource path, a temporary resource path, headers for sending
	 *            to the server, a flag to indicate if the resource needs to be
	 *            extracted and the callBackId for the interaction's field in
	 *            postMessage
	 * @return Boolean - true if operation succeeded, false if it failed
	 */
	protected Boolean doInBackground(Object... params) {
		boolean result = false;

		// The checks and casts run outside the try, so bad arguments throw without reaching the
		// callback. A null at index 6 fails when it is unboxed.
		if ((params == null) || (params.length < 8)) {
			throw new IllegalArgumentException(
					"Invalid parameters for UpdateResourceTask");
		}

		String newResUrl = (String) params[0];
		String newResCheckSum = (String) params[1];
		String currentResPath = (String) params[2];
		String oldResPath = (String) params[3];
		String tmpResPath = (String) params[4];
		@SuppressWarnings("unchecked")
		Map<String, String> headers = (Map<String, String>) params[5];
		boolean extract = (Boolean) params[6];
		String callBackId = (String) params[7];

		// Each failing step returns early while result is still false. The finally block then
		// reports that, so the callback runs once for any call that gets past the argument checks.
		try {

			// 1. copy current resource to old-resource location
			if (!UpdateResourceUtil.copyResource(currentResPath, oldResPath)) {
				Log.d(this.getClass().getName(),
						"Copying Resource from current to old location failed.");
				return false;
			}

			// 2. download new resources from server and dump them to the
			// temporary directory
			if (!UpdateResourceUtil
					.downloadResource(newResUrl, headers, tmpResPath)) {
				Log.e(this.getClass().getName(),
						"Downloading Resource from server and storing in temp path failed.");
				return false;
			}

			// 3. verify checksum of the downloaded resources
			if (!newResCheckSum.equals(UpdateResourceUtil
					.calculateChecksum(tmpResPath))) {
				Log.e(this.getClass().getName(),
						"Downloading Resource checksum doesn't match with expected checksum.");
				return false;
			}

			// 4. move downloaded resources from the temporary path to the
			// current path
			if (!UpdateResourceUtil.moveResource(tmpResPath, currentResPath)) {
				Log.e(this.getClass().getName(),
						"Moving Resource temp path to current path failed.");
				return false;
			}

			if (extract) {
				// 5. extract the resource in the current and the old location
				if (!UpdateResourceUtil.extractResource(currentResPath)) {
					Log.e(this.getClass().getName(),
							"Extracting Resource to current path failed.");
					return false;
				}

				if (!UpdateResourceUtil.extractResource(oldResPath)) {
					Log.e(this.getClass().getName(),
							"Extracting Resource to old path failed.");
					return false;
				}
			}

			result = true;

		} catch (Exception e) {
			// catch any exception and return false
			Log.e("Belmetix SDK", "ResourceUpdateTask failed: ", e);
			result = false;
		} finally {
			// This runs on the background thread, not the UI thread.
			baseActivity.doUpdateResourcesCallBack(callBackId, result);
		}

		return result;
	}
}
