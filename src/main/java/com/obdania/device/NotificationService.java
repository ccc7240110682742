package com.obdania.device;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Started by the alarm from scheduleNotification; holds a partial wake lock from start until
 * onDestroy.
 */
public class NotificationService extends Service
{
	private PowerManager.WakeLock _wakeLock;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void handleIntent(Intent intent)
	{
		// keep the CPU awake
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A start before onDestroy replaces the lock, so the one it holds is released first.
		if (_wakeLock != null && _wakeLock.isHeld())
			_wakeLock.release();

		// Partial lock keeps the CPU running while the screen may stay off; without it the device
		// could sleep before the alert is posted.
		_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
		_wakeLock.acquire();

		// check the global background data setting
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		boolean backgroundDataSettingEnabled = cm.getBackgroundDataSetting();

		System.out.println("NotificationService.handleIntent: " + backgroundDataSettingEnabled);

		if (!backgroundDataSettingEnabled)
		{
			// Stops at once, and onDestroy still releases the lock acquired above.
			stopSelf();
		}
		else
		{
			NotificationPollTask notificationPollTask = new NotificationPollTask(this);
			notificationPollTask.execute();
		}
	}// end handleIntent

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Used by platforms that call onStart; onStartCommand overrides the default that would
		// forward here, so handleIntent runs once per start.
		this.handleIntent(intent);
	}// end onStart

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		this.handleIntent(intent);

		// Not restarted if killed, so a lost run is simply skipped until the next alarm.
		return START_NOT_STICKY;
	}// end onStartCommand

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_wakeLock.release();
	}// end onDestroy
}// end NotificationService
