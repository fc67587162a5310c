/*
 * Stand-in for the Market app's in-app billing service (bound with the action
 * com.android.vending.billing.MarketBillingService.BIND), which can't be had here.
 * It answers unpaid: billing is supported, and every purchase request is answered
 * RESULT_USER_CANCELED with no purchase. Only completePurchases, called by a test, makes later
 * purchase requests of that product come back RESULT_OK with purchase state PURCHASED.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public class MarketBillingService extends Service {
	// The Market's response codes and purchase state used here
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private final Set<String> mPaidProducts = new HashSet<String>();

	private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	// For tests only: later purchase requests of productId are paid.
	public void completePurchases(String productId) {
		mPaidProducts.add(productId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Bundle answer(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		if (request.getInt("API_VERSION") != 1 || request.getString("PACKAGE_NAME") == null) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		} else if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			// The purchase is answered in the reply itself. The Market's reply carries a
			// PURCHASE_INTENT and reports purchases later by broadcast.
			if (mPaidProducts.contains(itemId)) {
				response.putInt("RESPONSE_CODE", RESULT_OK);
				response.putInt("PURCHASE_STATE", PURCHASED);
				response.putString("ITEM_ID", itemId);
				response.putLong("PURCHASE_TIME", System.currentTimeMillis());
				response.putString("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"));
			} else {
				response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			}
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}
}
