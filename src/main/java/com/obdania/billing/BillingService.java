/*
 * Sends Market Billing requests to the store's service and passes its answers to ResponseHandler.
 * Each request is a BillingRequest subclass: runRequest sends it at once over the shared binder,
 * or queues it and binds, and onServiceConnected then drains the queue. A request whose reply
 * carries an id waits in mSentRequests until a RESPONSE_CODE broadcast with that id reaches
 * onStartCommand. NOTIFY broadcasts become GET_PURCHASE_INFORMATION requests, and
 * PURCHASE_STATE_CHANGED data is verified, reported and then confirmed. The binder, the queue and
 * the map are static, so every instance sees the same ones.
 */
package com.obdania.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.obdania.billing.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's billing service. The game makes one with setContext to send its requests;
 * Android starts another with each store broadcast that BillingReceiver hands on. Both share the
 * connection and the requests that wait for an answer.
 */
public class BillingService extends Service implements ServiceConnection
{
	private static final String TAG = "BillingService";

	/**
	 * Null until onServiceConnected, and null again after a disconnect, unbind or RemoteException.
	 * runIfConnected treats null as not connected.
	 */
	private static IMarketBillingService mService;
	/**
	 * Requests waiting for the bind to complete.
	 */
	private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the store's request id. Each entry is removed when its RESPONSE_CODE broadcast
	 * arrives, so a duplicate broadcast finds nothing.
	 */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * An inner class, so getPackageName and bindService run on the enclosing BillingService, which
	 * must already have a base context.
	 */
	abstract class BillingRequest
	{
		/**
		 * Sends at once when connected, else queues the request and binds; false when neither
		 * can be done.
		 */
		public boolean runRequest()
		{
			if (runIfConnected())
			{
				return true;
			}
			// A RemoteException in runIfConnected has cleared mService, so that request also comes
			// here and is retried over a fresh bind.
			if (bindToMarketBillingService())
			{
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		public boolean runIfConnected()
		{
			if (mService == null)
			{
				return false;
			}
			try
			{
				long requestId = run();
				// The store answers later, by request id, through a RESPONSE_CODE broadcast.
				if (requestId >= 0)
				{
					mSentRequests.put(requestId, this);
				}
				return true;
			}
			catch (RemoteException e)
			{
				Log.w(TAG, "the store's billing service failed", e);
				// Clearing the binder makes the next runRequest bind again.
				mService = null;
				return false;
			}
		}

		protected Bundle makeRequestBundle(String p_method)
		{
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, p_method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * Returns the store's reply, or null when it refused the request: its code is then the
		 * answer.
		 */
		protected Bundle send(Bundle p_request) throws RemoteException
		{
			Bundle response = mService.sendBillingRequest(p_request);
			// valueOf maps any code outside 0 to 6 to ERROR. A missing key reads as 0, which is
			// OK.
			ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			if (responseCode != ResponseCode.OK)
			{
				responseCodeReceived(responseCode);
				return null;
			}
			return response;
		}

		protected long requestId(Bundle p_response)
		{
			// -1 for a refused request (a null reply) or a reply with no REQUEST_ID.
			return (p_response == null) ? -1 : p_response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		/**
		 * Sends the request; returns the request id that its answer will carry, or -1 when none
		 * will come.
		 */
		protected abstract long run() throws RemoteException;

		protected void responseCodeReceived(ResponseCode p_responseCode)
		{
			Log.i(TAG, getClass().getSimpleName() + " answered " + p_responseCode);
		}
	}

	class CheckBillingSupported extends BillingRequest
	{
		@Override
		protected long run() throws RemoteException
		{
			// No broadcast follows this request. An OK reply is reported here and a refusal is
			// reported by send, both through the override below.
			if (send(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED)) != null)
			{
				responseCodeReceived(ResponseCode.OK);
			}
			return -1;
		}

		@Override
		protected void responseCodeReceived(ResponseCode p_responseCode)
		{
			// Only OK counts as supported.
			ResponseHandler.checkBillingSupportedResponse(p_responseCode == ResponseCode.OK);
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String p_itemId, String p_developerPayload)
		{
			mProductId = p_itemId;
			mDeveloperPayload = p_developerPayload;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// When there is no payload the key is left out, not sent empty.
			if (mDeveloperPayload != null)
			{
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = send(request);
			if (response != null)
			{
				// The buy page is handed on to be opened from the activity. The answer to the
				// request itself comes later through RESPONSE_CODE.
				PendingIntent buyPage = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
				ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
			}
			return requestId(response);
		}

		@Override
		protected void responseCodeReceived(ResponseCode p_responseCode)
		{
			ResponseHandler.responseCodeReceived(this, p_responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			// Security keeps the nonce, and verifyPurchase rejects purchase data that does not
			// carry a known one back.
			request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
			return requestId(send(request));
		}

		@Override
		protected void responseCodeReceived(ResponseCode p_responseCode)
		{
			ResponseHandler.responseCodeReceived(this, p_responseCode);
		}
	}

	/**
	 * Asks for the signed purchase information of the store's notifications, or confirms that they
	 * have been handled, so that the store stops sending them.
	 */
	class NotificationsRequest extends BillingRequest
	{
		private final String mMethod;
		private final String[] mNotifyIds;

		NotificationsRequest(String p_method, String[] p_notifyIds)
		{
			mMethod = p_method;
			mNotifyIds = p_notifyIds;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle(mMethod);
			// Only GET_PURCHASE_INFORMATION carries a nonce, because its answer is signed purchase
			// data that verifyPurchase checks. It has no responseCodeReceived override, so its
			// answers are only logged.
			if (mMethod.equals(Consts.GET_PURCHASE_INFORMATION))
			{
				request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
			}
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return requestId(send(request));
		}
	}

	/**
	 * attachBaseContext lets an instance made with new, not by Android, bind and read its package
	 * name. ContextWrapper refuses a second base, so this works once per instance.
	 */
	public void setContext(Context p_context)
	{
		attachBaseContext(p_context);
	}

	@Override
	public IBinder onBind(Intent p_intent)
	{
		// Not bindable; instances are started by Android or made with new and called directly.
		return null;
	}

	/** Handles a store broadcast that BillingReceiver handed on. */
	@Override
	public int onStartCommand(Intent p_intent, int p_flags, int p_startId)
	{
		String action = p_intent.getAction();
		if (Consts.ACTION_RESPONSE_CODE.equals(action))
		{
			// A missing id (-1) or an unknown id matches no entry, and the broadcast is dropped. A
			// missing code defaults to ERROR.
			BillingRequest request = mSentRequests.remove(p_intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			if (request != null)
			{
				request.responseCodeReceived(ResponseCode.valueOf(p_intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.ERROR.ordinal())));
			}
		}
		else if (Consts.ACTION_NOTIFY.equals(action))
		{
			// The notification carries only an id, so it is turned into a request for its signed
			// details.
			new NotificationsRequest(Consts.GET_PURCHASE_INFORMATION, new String[] { p_intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
		}
		else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
		{
			purchaseStateChanged(p_intent.getStringExtra(Consts.INAPP_SIGNED_DATA), p_intent.getStringExtra(Consts.INAPP_SIGNATURE));
		}
		// If the process dies, the service is not restarted to redeliver this broadcast.
		return START_NOT_STICKY;
	}

	private void purchaseStateChanged(String p_signedData, String p_signature)
	{
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(p_signedData, p_signature);
		// Null means malformed data or an unknown nonce; nothing is then reported or confirmed.
		if (purchases == null)
		{
			return;
		}
		ArrayList<String> notifyIds = new ArrayList<String>();
		for (Security.VerifiedPurchase purchase : purchases)
		{
			// Every order is reported, including one marked SECURITY_ERROR, but only orders with a
			// notification id are confirmed, all in one request.
			if (purchase.notificationId != null)
			{
				notifyIds.add(purchase.notificationId);
			}
			ResponseHandler.purchaseResponse(purchase.purchaseState, purchase.productId, purchase.purchaseTime, purchase.developerPayload);
		}
		if (!notifyIds.isEmpty())
		{
			new NotificationsRequest(Consts.CONFIRM_NOTIFICATIONS, notifyIds.toArray(new String[0])).runRequest();
		}
	}

	private boolean bindToMarketBillingService()
	{
		// Android refuses an implicit service intent, so the store's package is named.
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public boolean checkBillingSupported()
	{
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String p_itemId, String p_developerPayload)
	{
		return new RequestPurchase(p_itemId, p_developerPayload).runRequest();
	}

	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	/**
	 * unbindService throws IllegalArgumentException when this instance never bound. mService is
	 * cleared either way, while queued requests stay in mPendingRequests.
	 */
	public void unbind()
	{
		try
		{
			unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// Never bound.
		}
		mService = null;
	}

	@Override
	public void onServiceConnected(ComponentName p_name, IBinder p_service)
	{
		mService = IMarketBillingService.Stub.asInterface(p_service);
		BillingRequest request;
		// Runs queued requests in the order they were queued. A request whose send throws is
		// dropped here, because the false from runIfConnected is ignored.
		while ((request = mPendingRequests.poll()) != null)
		{
			request.runIfConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName p_name)
	{
		mService = null;
	}
}
