/*
 * Static bridge from the game activity to Android services: keeps the screen on, checks for a
 * network, reports display orientation, fetches remote images as pixel arrays, sets an alarm that
 * starts NotificationService, and posts notifications. Every call goes through
 * GameActivity.getInstance(), so the activity must exist first. Results live in static fields that
 * later calls overwrite. After loadImageUrl, callers poll getImagePixels until it returns
 * non-null.
 */
package com.obdania.device;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Date;

import org.haxe.nme.GameActivity;

public class DeviceWrapper
{
	private static final int DEVICE_UNKNOWN = 0;
	private static final int DEVICE_PORTRAIT = 1;
	private static final int DEVICE_PORTRAIT_UPSIDE_DOWN = 2;
	private static final int DEVICE_LANDSCAPE_RIGHT = 3;
	private static final int DEVICE_LANDSCAPE_LEFT = 4;
	private static final int DEVICE_FACE_UP = 5;
	private static final int DEVICE_FACE_DOWN = 6;

	private static final int ROTATION_90 = 1;
	private static final int ROTATION_180 = 2;
	private static final int ROTATION_270 = 3;
	private static final int ROTATION_0 = 0;

	/**
	 * Screen codes for orientationInfo[3]. SCREEN_SQUARE is chosen when the configuration
	 * orientation and the rotation point along different axes.
	 */
	private static final int SCREEN_UNKNOWN = 0;
	private static final int SCREEN_PORTRAIT = 1;
	private static final int SCREEN_LANDSCAPE = 2;
	private static final int SCREEN_SQUARE = 4;

	/**
	 * Holds rotation, configuration orientation, device code and screen code, in that order. The
	 * array is created once and reused, so an array already returned changes on the next
	 * calculation.
	 */
	private static int[] orientationInfo;

	public static void requestWakeLock()
	{
		// Window flags are changed on the UI thread, so the change is posted there.
		GameActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				GameActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	public static boolean isInternetConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) GameActivity.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that an active network exists; reaching any host is not tested.
		return cm.getActiveNetworkInfo() != null;
	} // end isInternetConnected

	public static void calculateOrientationInfo()
	{
		Display display = GameActivity.getInstance().getWindow().getWindowManager().getDefaultDisplay();
		int rotation = display.getOrientation();
		int screenOrientation = GameActivity.getInstance().getResources().getConfiguration().orientation;
		int deviceOrientation = DEVICE_UNKNOWN;
		int screenOrientationCalculated = SCREEN_UNKNOWN;
		// Example: ORIENTATION_LANDSCAPE with ROTATION_90 gives SCREEN_PORTRAIT and
		// DEVICE_LANDSCAPE_RIGHT, while ORIENTATION_PORTRAIT with ROTATION_270 gives SCREEN_SQUARE
		// and DEVICE_PORTRAIT.
		switch (screenOrientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			{
				screenOrientationCalculated = SCREEN_PORTRAIT;
			}
			else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
			{
				screenOrientationCalculated = SCREEN_SQUARE;
			}

			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
			{
				deviceOrientation = DEVICE_PORTRAIT;
			}
			else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
			{
				deviceOrientation = DEVICE_PORTRAIT_UPSIDE_DOWN;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			{
				screenOrientationCalculated = SCREEN_SQUARE;
			}
			else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
			{
				screenOrientationCalculated = SCREEN_PORTRAIT;
			}

			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
			{
				deviceOrientation = DEVICE_LANDSCAPE_LEFT;
			}
			else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
			{
				deviceOrientation = DEVICE_LANDSCAPE_RIGHT;
			}
			break;
		// Other configuration values leave both codes at their unknown values.
		default:
			deviceOrientation = DEVICE_UNKNOWN;
			break;
		}

		if (orientationInfo == null)
		{
			orientationInfo = new int[4];
		}

		orientationInfo[0] = rotation;
		orientationInfo[1] = screenOrientation;
		orientationInfo[2] = deviceOrientation;
		orientationInfo[3] = screenOrientationCalculated;
	}// end calculateOrientationInfo

	public static int[] getOrientationInfo()
	{
		// Recomputes on each call so the result follows the current rotation; the shared field
		// itself is returned.
		calculateOrientationInfo();
		return orientationInfo;
	}// end getOrientationInfo

	/**
	 * Null while a download is pending. Otherwise it holds what DownloadImageTask delivered: an
	 * empty array on failure, or width, height, then pixels.
	 */
	private static int[] imagePixels;

	public static void clearImagePixels()
	{
		imagePixels = null;
	}// end clearImagePixels

	public static int[] getImagePixels()
	{
		return imagePixels;
	}// end getImagePixels

	public static void loadImageUrl(String p_url)
	{
		// Cleared first so that polling sees null until this download finishes, rather than a
		// previous image.
		clearImagePixels();

		new DownloadImageTask(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message p_msg)
			{
				// Runs on the main thread. If loads overlap, the one that finishes last leaves its
				// pixels here.
				imagePixels = (int[]) p_msg.obj;
				return true;
			}
		}).execute(p_url);
	}// end loadImageUrl

	/**
	 * The date, badge and text arguments are only logged; the trigger time comes from the fixed
	 * delay below.
	 */
	public static void scheduleNotification(int p_day, int p_month, int p_year, int p_hour, int p_minute,
			int p_badgeNumber, String p_title, String p_message, String p_alertAction)
	{
		System.out.println("DeviceWrapper.scheduleNotification: " + p_day + ", " + p_month + ", " + p_year + ", "
				+ p_hour + ", " + p_minute + ", " + p_badgeNumber + ", " + p_title + ", " + p_message + ", "
				+ p_alertAction);

		Context context = GameActivity.getInstance().getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationService.class);
		// The same request code and intent give a matching PendingIntent on each call, so the
		// cancel removes an alarm set by an earlier call.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		alarmManager.cancel(pendingIntent);

		// The service starts 10000 ms after this call.
		int milliseconds = 10000;

		long triggerTime = System.currentTimeMillis() + milliseconds;

		System.out.println("DeviceWrapper.scheduleNotification: " + new Date(triggerTime));

		if (milliseconds > 0)
		{
			// RTC_WAKEUP wakes the device at that wall-clock time.
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}
	}// end scheduleNotification

	public static void turnOffNotificationBadge()
	{
		System.out.println("DeviceWrapper.turnOffNotificationBadge");
	}// end turnOffNotificationBadge

	public static void showAlert(int p_id, String p_title, String p_text)
	{
		System.out.println("1111111: " + p_id + " = " + p_title + " = " + p_text);

		Context context = GameActivity.getInstance().getApplicationContext();
		long[] vibratePattern =
		{ 450 };
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_warning).setWhen(System.currentTimeMillis())
				.setContentTitle(p_title).setContentText(p_text).setVibrate(vibratePattern).build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		System.out.println("2222222: " + notificationManager.toString() + " = " + notification.toString());

		// Posting again with the same id replaces the notification shown under it.
		notificationManager.notify(p_id, notification);
	}// end showAlert
}// end DeviceWrapper
