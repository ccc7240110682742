package com.obdania.billing;

/**
 * Names and numbers of the store's in-app billing protocol (Market Billing version 2).
 */
public class Consts
{
	// The store's own response codes, 0 to 6 in this order.
	public enum ResponseCode
	{
		OK, USER_CANCELED, SERVICE_UNAVAILABLE, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR, ERROR;

		// An unknown number is an ERROR.
		public static ResponseCode valueOf(int p_index)
		{
			ResponseCode[] values = ResponseCode.values();
			// For example, 3 is BILLING_UNAVAILABLE, while 7 or -1 read as ERROR.
			return (p_index < 0 || p_index >= values.length) ? ERROR : values[p_index];
		}
	}

	// The store's purchase states 0 purchased, 1 canceled, 2 refunded; SECURITY_ERROR is ours, for
	// purchase data whose signature does not verify.
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED, SECURITY_ERROR;

		public static PurchaseState valueOf(int p_index)
		{
			return PurchaseState.values()[p_index];
		}
	}

	/**
	 * Sent with every request by makeRequestBundle.
	 */
	public static final int API_VERSION = 2;
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/**
	 * The package that bindToMarketBillingService names on its intent.
	 */
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Broadcasts from the store.
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Extras of the store's broadcasts.
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	/**
	 * The broadcast extras are lower case ("request_id", "response_code"), while the reply bundle
	 * keys are upper case; the two sets must not be swapped.
	 */
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Keys of the request and reply bundles.
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	// Request names.
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	/**
	 * Sent by BillingService after an IN_APP_NOTIFY broadcast, with a nonce, as
	 * RESTORE_TRANSACTIONS is.
	 */
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
}
