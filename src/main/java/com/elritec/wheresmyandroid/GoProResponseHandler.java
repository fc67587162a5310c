/*
 * Routes every billing answer to a single static observer. Each method is synchronized on the
 * class, so a register or unregister never overlaps a delivery, and a delivery sees either the old
 * observer or the new one.
 */
package com.elritec.wheresmyandroid;

import com.elritec.wheresmyandroid.Consts.PurchaseState;
import com.elritec.wheresmyandroid.Consts.ResponseCode;
import com.elritec.wheresmyandroid.GoProBillingService.RequestPurchase;

/**
 * Hands the answers of the billing service to the registered observer. With no observer
 * registered (the Go Pro screen stopped) an answer is dropped.
 */
public class GoProResponseHandler {
	private static GoProPurchasingObserver sPurchaseObserver;

	/**
	 * A new registration replaces any earlier observer; only one is held at a time.
	 */
	public static synchronized void register(GoProPurchasingObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the field only if it holds this observer, so a late unregister from an older screen
	 * leaves a newer registration in place.
	 */
	public static synchronized void unregister(GoProPurchasingObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(RequestPurchase request,
			ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void purchaseResponse(PurchaseState purchaseState,
			String productId, int quantity, long purchaseTime,
			String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
					quantity, purchaseTime, developerPayload);
		}
	}
}
