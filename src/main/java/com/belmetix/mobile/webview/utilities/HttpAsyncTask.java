/*
 * Sends one GET or POST request on a background thread and passes the AsyncTask lifecycle
 * callbacks (pre-execute, cancelled and post-execute) on to an optional delegate. The caller gives
 * the URL, a GET flag and a header map as the three execute arguments. The response is only
 * logged, and the delegate receives the integer that doInBackground returns.
 */
package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpAsyncTask extends AsyncTask<Object, Void, Integer> {

	public interface HttpAsyncTaskDelegate {
		void onPreExecute();

		void onCancelled();

		void onPostExecute(int result);
	}

	/**
	 * Optional listener; each of the three callbacks checks it for null, so a task may be created
	 * without one.
	 */
	private HttpAsyncTaskDelegate delegate;

	public HttpAsyncTask(HttpAsyncTaskDelegate delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected void onCancelled() {
		if (delegate != null) {
			delegate.onCancelled();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (delegate != null) {
			delegate.onPostExecute(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (delegate != null) {
			delegate.onPreExecute();
		}
	}

	/**
	 * 0 - Requested Url 1 - isGet 2 - headers
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */	
	@Override
	protected Integer doInBackground(Object... params) {
		HttpResponse response = null;

		// params must hold a String, a Boolean and a Map or null, in that order. A short array
		// throws ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a
		// null Boolean throws NullPointerException on unboxing.
		String url = (String) params[0];
		boolean isGet = (Boolean) params[1];
		@SuppressWarnings("unchecked")
		Map<String, String> headers = (Map<String, String>) params[2];

		HttpParams httpParams = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpRequestBase request = null;

		if (isGet) {
			request = new HttpGet(url);
		} else {
			// A POST is sent with no body; only the headers are attached.
			request = new HttpPost(url);
		}

		if (headers != null) {
			// Put headers
			for (String key : headers.keySet()) {
				// Headers follow the map's iteration order, and addHeader appends, so each key
				// yields one header line.
				request.addHeader(key, headers.get(key));
			}

		}
		try {
			// Execute HTTP request
			 response = httpclient.execute(request);

			Log.d("Belmetix SDK", "Posted request to " + url
					+ " Headers are " + headers + " Response is "
					+ response.getStatusLine());
		} catch (ClientProtocolException e) {
			// Protocol and network failures are logged and not rethrown, so the task still
			// completes and onPostExecute runs.
			Log.e("Belmetix SDK", "Unknow http request client protocol", e);
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error posting http request", e);
		}
		return 0;
	}
}
