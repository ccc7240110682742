/*
 * Holds one static PurchaseObserver and forwards each billing result to it. Every public method
 * wraps one observer call and passes it to post, which takes the observer registered at that
 * moment and queues the call on its handler. With no observer registered, a result is logged and
 * dropped, so register must come before results arrive.
 */
package com.obdania.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.obdania.billing.Consts.PurchaseState;
import com.obdania.billing.Consts.ResponseCode;

/**
 * Passes each billing result to the registered observer, on its Handler's thread.
 */
public class ResponseHandler
{
	private static final String TAG = "ResponseHandler";

	/**
	 * One observer at a time: register replaces any previous one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	private interface ObserverCall
	{
		void run(PurchaseObserver p_observer);
	}

	public static synchronized void register(PurchaseObserver p_observer)
	{
		sPurchaseObserver = p_observer;
	}

	public static synchronized void unregister(PurchaseObserver p_observer)
	{
		// Only the registered observer can clear itself, so an older observer that unregisters
		// late does not remove a newer one.
		if (sPurchaseObserver == p_observer)
		{
			sPurchaseObserver = null;
		}
	}

	private static synchronized void post(final ObserverCall p_call)
	{
		// Read once under the lock, so the queued call goes to this observer even if another
		// registers before the call runs.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null)
		{
			Log.w(TAG, "no purchase observer for a billing result");
			return;
		}
		observer.post(new Runnable()
		{
			public void run()
			{
				p_call.run(observer);
			}
		});
	}

	public static void checkBillingSupportedResponse(final boolean p_supported)
	{
		post(p_observer -> p_observer.onBillingSupported(p_supported));
	}

	public static void buyPageIntentResponse(final PendingIntent p_pendingIntent, final Intent p_intent)
	{
		post(p_observer -> p_observer.startBuyPageActivity(p_pendingIntent, p_intent));
	}

	public static void purchaseResponse(final PurchaseState p_purchaseState, final String p_productId, final long p_purchaseTime, final String p_developerPayload)
	{
		// Market Billing v2 sells one item at a time.
		post(p_observer -> p_observer.onPurchaseStateChange(p_purchaseState, p_productId, 1, p_purchaseTime, p_developerPayload));
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase p_request, final ResponseCode p_responseCode)
	{
		post(p_observer -> p_observer.onRequestPurchaseResponse(p_request, p_responseCode));
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions p_request, final ResponseCode p_responseCode)
	{
		post(p_observer -> p_observer.onRestoreTransactionsResponse(p_request, p_responseCode));
	}
}
