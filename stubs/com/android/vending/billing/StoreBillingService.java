// Stand-in for the store's in-app billing service (Market Billing version 2), which can't be had.
// It answers unpaid: billing is supported, a purchase request gets a buy page and then the answer
// that nothing was bought, a restore answers OK with nothing owned. Only a test's own call to
// setPaid(true) makes it sell; the purchase data that it then sends carries no valid signature.
// Its answers reach the app as the store's broadcasts.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBillingService extends Service
{
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5;

	private static boolean paid = false;
	private static boolean supported = true;
	private long nextRequestId = 1;
	/**
	 * Purchases live only as long as this service instance, so a restore after it is recreated
	 * reports nothing owned, unlike the store, which keeps managed purchases for the account.
	 */
	private final List<JSONObject> owned = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> notifications = new HashMap<String, JSONObject>();

	/** For tests only: whether purchases are paid for. */
	public static void setPaid(boolean p_paid)
	{
		paid = p_paid;
	}

	/** For tests only: whether billing is supported. */
	public static void setSupported(boolean p_supported)
	{
		supported = p_supported;
	}

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub()
	{
		@Override
		public Bundle sendBillingRequest(Bundle p_request)
		{
			try
			{
				return answer(p_request);
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
	};

	@Override
	public IBinder onBind(Intent p_intent)
	{
		return binder;
	}

	private synchronized Bundle answer(Bundle p_request) throws JSONException
	{
		String app = p_request.getString("PACKAGE_NAME");
		long requestId = nextRequestId++;
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", OK);
		reply.putLong("REQUEST_ID", requestId);
		System.out.println("StoreBillingService <- " + p_request.getString("BILLING_REQUEST"));
		switch (p_request.getString("BILLING_REQUEST", ""))
		{
		case "CHECK_BILLING_SUPPORTED":
			reply.putInt("RESPONSE_CODE", supported ? OK : BILLING_UNAVAILABLE);
			break;
		case "REQUEST_PURCHASE":
			Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE").putExtra("ITEM_ID", p_request.getString("ITEM_ID"));
			reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
			if (!paid)
			{
				respond(app, requestId, USER_CANCELED);
				break;
			}
			String notificationId = "notification" + requestId;
			JSONObject order = new JSONObject().put("orderId", "order" + requestId)
					.put("packageName", app).put("productId", p_request.getString("ITEM_ID"))
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.putOpt("developerPayload", p_request.getString("DEVELOPER_PAYLOAD"));
			owned.add(order);
			notifications.put(notificationId, new JSONObject(order.toString()).put("notificationId", notificationId));
			respond(app, requestId, OK);
			broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(app).putExtra("notification_id", notificationId));
			break;
		case "GET_PURCHASE_INFORMATION":
			JSONArray orders = new JSONArray();
			for (String id : p_request.getStringArray("NOTIFY_IDS"))
			{
				if (notifications.containsKey(id))
				{
					orders.put(notifications.get(id));
				}
			}
			respond(app, requestId, OK);
			sendOrders(app, p_request.getLong("NONCE"), orders);
			break;
		case "CONFIRM_NOTIFICATIONS":
			for (String id : p_request.getStringArray("NOTIFY_IDS"))
			{
				notifications.remove(id);
			}
			respond(app, requestId, OK);
			break;
		case "RESTORE_TRANSACTIONS":
			respond(app, requestId, OK);
			if (!owned.isEmpty())
			{
				sendOrders(app, p_request.getLong("NONCE"), new JSONArray(owned));
			}
			break;
		default:
			reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
		}
		return reply;
	}

	private void respond(String p_app, long p_requestId, int p_responseCode)
	{
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(p_app)
				.putExtra("request_id", p_requestId).putExtra("response_code", p_responseCode));
	}

	private void sendOrders(String p_app, long p_nonce, JSONArray p_orders) throws JSONException
	{
		// No key signs it: the data goes out with an empty signature.
		String signedData = new JSONObject().put("nonce", p_nonce).put("orders", p_orders).toString();
		broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(p_app)
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
	}

	private void broadcast(Intent p_intent)
	{
		System.out.println("StoreBillingService -> " + p_intent.getAction() + " " + p_intent.getExtras());
		sendBroadcast(p_intent);
	}
}
