/*
 * Receives a broadcast and only logs the context and intent; no alarm or notification is set.
 */
package com.obdania.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context p_context, Intent p_intent)
	{
		System.out.println("NotificationBootReceiver.onReceive: " + p_context.toString() + " = " + p_intent.toString());
	}// end onReceive
}// end NotificationBootReceiver
