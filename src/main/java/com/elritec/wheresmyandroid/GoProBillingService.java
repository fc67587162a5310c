package com.elritec.wheresmyandroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.elritec.wheresmyandroid.Consts.PurchaseState;
import com.elritec.wheresmyandroid.Consts.ResponseCode;

import java.util.LinkedList;

/**
 * Talks to the Market's billing service. The first request binds to it and waits in a queue until
 * the service is connected; each request goes out as a bundle through sendBillingRequest and its
 * answer (billing supported, the request's response code, a purchase state change) is handed to
 * GoProResponseHandler. A request returns false when the service cannot be bound or the request
 * cannot be sent.
 */
public class GoProBillingService implements ServiceConnection {
	/**
	 * Must be set through setContext before any request, since binding, the package name and Log
	 * all use it.
	 */
	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind. It keeps a second request from binding
	 * again while the first is still waiting.
	 */
	private boolean mBound = false;
	/**
	 * Requests made before the service connects. onServiceConnected drains them in the order they
	 * were added.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	private void Log(String msg) {
		Log.d((String) mContext.getText(R.string.app_name), "GoProBillingService: " + msg);
	}

	/**
	 * One billing call. Subclasses add their own bundle fields in addParams and read the answer in
	 * responseReceived and responseCodeReceived.
	 */
	abstract class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		// Sends at once when connected; otherwise binds and leaves the request for onServiceConnected.
		boolean runRequest() {
			if (mService != null) {
				return send();
			}
			if (!mBound) {
				// The Market's own package, so no other app can answer as the billing service
				Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
				mBound = mContext.bindService(intent, GoProBillingService.this, Context.BIND_AUTO_CREATE);
				if (!mBound) {
					Log("could not bind to the billing service");
					return false;
				}
			}
			mPendingRequests.add(this);
			return true;
		}

		boolean send() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addParams(request);
			Bundle response;
			try {
				// The answer bundle is the return value of this call, so the response is handled
				// before send returns.
				response = mService.sendBillingRequest(request);
			} catch (RemoteException e) {
				Log("sendBillingRequest failed: " + e);
				// A failed call drops the interface so that later requests are not sent through
				// it.
				mService = null;
				return false;
			}
			responseReceived(response);
			return true;
		}

		/**
		 * The default adds nothing; CheckBillingSupported needs only the common fields.
		 */
		void addParams(Bundle request) {
		}

		void responseReceived(Bundle response) {
			// A missing code counts as an error, not as RESULT_OK.
			responseCodeReceived(ResponseCode.valueOf(
					response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, -1)));
		}

		abstract void responseCodeReceived(ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			GoProResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// With no payload, the key is left out of the bundle entirely.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void responseReceived(Bundle response) {
			super.responseReceived(response);
			// Only an answer that carries a purchase state changes the purchase.
			if (response.containsKey(Consts.BILLING_RESPONSE_PURCHASE_STATE)) {
				// An unknown state number reads as CANCELED, so the quantity passed on becomes 0.
				PurchaseState purchaseState = PurchaseState.valueOf(
						response.getInt(Consts.BILLING_RESPONSE_PURCHASE_STATE));
				// Quantity is 1 only for PURCHASED and 0 for every other state.
				GoProResponseHandler.purchaseResponse(purchaseState,
						response.getString(Consts.BILLING_REQUEST_ITEM_ID),
						purchaseState == PurchaseState.PURCHASED ? 1 : 0,
						response.getLong(Consts.BILLING_RESPONSE_PURCHASE_TIME),
						response.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			}
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			GoProResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	// Names a restore request in GoProPurchasingObserver's callback; the app never sends one.
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	/**
	 * Unbinds at most once. mService is cleared even when nothing was bound.
	 */
	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
		mService = null;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		if (mService == null) {
			// Bound, but no billing interface came back: nothing can be sent.
			Log("no billing interface");
			unbind();
		}
		BillingRequest request;
		// Every queued request gets an answer. It is either sent, or it receives
		// RESULT_SERVICE_UNAVAILABLE when there is no interface or the send fails. For
		// CheckBillingSupported that reports billing as not supported.
		while ((request = mPendingRequests.poll()) != null) {
			if (mService == null || !request.send()) {
				request.responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Only the interface is cleared. mBound stays true, so requests made now are queued for
		// the next connection of the same binding.
		mService = null;
	}
}
