package com.obdania.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's billing broadcasts and hands each to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context p_context, Intent p_intent)
	{
		// Copying the intent keeps its action and extras, while setClass points it at
		// BillingService.
		p_context.startService(new Intent(p_intent).setClass(p_context, BillingService.class));
	}
}
