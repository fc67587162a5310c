/*
 * Turns each billing answer into a call on the activity's thread. GoProResponseHandler calls the
 * package-private post methods. Each one wraps its arguments in a Runnable and queues it on the
 * handler, so the abstract callback a subclass implements runs later on the handler's looper, not
 * in the caller's stack.
 */
package com.elritec.wheresmyandroid;

import android.app.Activity;
import android.os.Handler;

import com.elritec.wheresmyandroid.Consts.PurchaseState;
import com.elritec.wheresmyandroid.Consts.ResponseCode;
import com.elritec.wheresmyandroid.GoProBillingService.RequestPurchase;
import com.elritec.wheresmyandroid.GoProBillingService.RestoreTransactions;

/**
 * Receives the billing answers that GoProResponseHandler hands over and delivers each one on the
 * handler given to the constructor (the activity's thread).
 */
public abstract class GoProPurchasingObserver {
	/**
	 * Protected so a subclass can reach its screen from inside a callback.
	 */
	protected final Activity mActivity;
	/**
	 * Handler.post queues runnables in order, so callbacks run in the order the answers were
	 * posted.
	 */
	private final Handler mHandler;

	public GoProPurchasingObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState,
			String productId, int quantity, long purchaseTime,
			String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(
			RestoreTransactions request, ResponseCode responseCode);

	/**
	 * The parameters are final so the anonymous Runnable can capture them; this method returns
	 * before onBillingSupported runs.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	/**
	 * GoProBillingService passes quantity as 1 for PURCHASED and 0 for any other state.
	 */
	void postPurchaseStateChange(final PurchaseState purchaseState,
			final String productId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, productId, quantity,
						purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request,
			final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
