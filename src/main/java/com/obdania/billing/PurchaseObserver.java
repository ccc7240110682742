/*
 * Base class for a billing listener. Subclasses implement the four result callbacks, and
 * ResponseHandler reaches both those callbacks and startBuyPageActivity through post, which queues
 * each call on mHandler. The activity is kept only to launch the store's buy page.
 */
package com.obdania.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.obdania.billing.Consts.PurchaseState;
import com.obdania.billing.Consts.ResponseCode;

/**
 * Receives billing results through ResponseHandler; every callback runs on the given Handler's
 * thread.
 */
public abstract class PurchaseObserver
{
	private static final String TAG = "PurchaseObserver";

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity p_activity, Handler p_handler)
	{
		mActivity = p_activity;
		mHandler = p_handler;
	}

	public abstract void onBillingSupported(boolean p_supported);

	/**
	 * ResponseHandler always passes a quantity of 1.
	 */
	public abstract void onPurchaseStateChange(PurchaseState p_purchaseState, String p_itemId, int p_quantity, long p_purchaseTime, String p_developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase p_request, ResponseCode p_responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions p_request, ResponseCode p_responseCode);

	/** Opens the store's buy page from the activity. */
	void startBuyPageActivity(PendingIntent p_pendingIntent, Intent p_intent)
	{
		try
		{
			// The flags mask, flag values and extra flags are all 0, so the fill-in intent changes
			// none of the pending intent's flags.
			mActivity.startIntentSender(p_pendingIntent.getIntentSender(), p_intent, 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			Log.e(TAG, "the buy page could not be opened", e);
		}
	}

	void post(Runnable p_call)
	{
		// The call runs later on the handler's looper thread. The boolean from post is ignored, so
		// a call posted to a looper that has quit is lost.
		mHandler.post(p_call);
	}
}
