package com.elritec.wheresmyandroid;

/**
 * Names and codes of the Market in-app billing service (API version 1) that GoProBillingService
 * speaks.
 */
public class Consts {
	// The answers a billing request can carry, in the Market's numbering.
	public enum ResponseCode {
		/**
		 * Declaration order is the numbering: RESULT_OK is 0 and RESULT_ERROR is 6. Entries must
		 * not be reordered or inserted.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		// A number the Market does not define counts as an error.
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	// The states of a purchase, in the Market's numbering.
	public enum PurchaseState {
		/**
		 * PURCHASED is 0, CANCELED 1 and REFUNDED 2. Reordering changes how every answer is read.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		// A number the Market does not define counts as not bought.
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	/**
	 * The action and package are used together in runRequest to reach the billing service.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";
	/**
	 * Sent as API_VERSION in every request bundle.
	 */
	public static final int BILLING_API_VERSION = 1;

	// Keys and values of the request and response bundles
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String BILLING_RESPONSE_PURCHASE_TIME = "PURCHASE_TIME";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
}
