/*
 * Checks each device-bridge call against what Robolectric's shadows record: window flags, network
 * and display state, alarms, notifications, broadcasts and wake locks. Image loading runs against
 * a local HTTP server opened and closed inside its test. Image loading and the notification
 * service finish later than the call that starts them, so those tests poll with waitFor while the
 * main looper runs. The remaining checks call the bridge and read the shadow state directly.
 */
package com.obdania.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.Surface;
import android.view.WindowManager;

import com.cydefen.sdk.LeaderboardMetric;
import com.cydefen.sdk.RollUpCode;
import com.cydefen.unity.UnityUtil;
import com.obdania.GameTestBase;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

public class DeviceWrapperTest extends GameTestBase
{
	@Test
	public void wakeLockKeepsScreenOn()
	{
		// Running idle executes the queued main-thread work before the window flags are read.
		DeviceWrapper.requestWakeLock();
		idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void internetFollowsActiveNetwork()
	{
		assertTrue(DeviceWrapper.isInternetConnected());
		// With no active network, isInternetConnected reports false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(DeviceWrapper.isInternetConnected());
	}

	@Test
	public void orientationInPortraitAndLandscape()
	{
		assertArrayEquals(new int[] { 0, Configuration.ORIENTATION_PORTRAIT, 1, 1 }, DeviceWrapper.getOrientationInfo());
		// Landscape qualifiers with a 90 degree rotation change the first and third values. Going
		// back to rotation 0 while still landscape gives 4 in the last two.
		RuntimeEnvironment.setQualifiers("+land");
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertArrayEquals(new int[] { 1, Configuration.ORIENTATION_LANDSCAPE, 3, 1 }, DeviceWrapper.getOrientationInfo());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		assertArrayEquals(new int[] { 0, Configuration.ORIENTATION_LANDSCAPE, 4, 4 }, DeviceWrapper.getOrientationInfo());
	}

	@Test
	public void imagePixelsFromServerOrEmptyOnFailure() throws Exception
	{
		// A 3x2 image in which every pixel has a different opaque colour, encoded as PNG for the
		// server to return.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 6; i++)
		{
			image.setRGB(i % 3, i / 3, 0xFF000000 | (i * 0x2A1B0C));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 picks any free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/img.png") ? png.toByteArray() : "not an image".getBytes();
			if (path.equals("/moved"))
			{
				exchange.getResponseHeaders().add("Location", "/img.png");
			}
			// /img.png serves the PNG. /moved redirects there with a 302, /missing answers 404,
			// and any other path gets a 200 whose body is text, not an image.
			int code = path.equals("/moved") ? 302 : path.equals("/missing") ? 404 : 200;
			// A length of -1 tells the server the response has no body, which matches the 302
			// writing nothing.
			exchange.sendResponseHeaders(code, code == 302 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				if (code != 302) out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			DeviceWrapper.loadImageUrl(base + "/moved");
			// Loading is asynchronous, so the pixels stay null until it finishes.
			assertNull(DeviceWrapper.getImagePixels());
			waitFor(() -> DeviceWrapper.getImagePixels() != null);
			int[] pixels = DeviceWrapper.getImagePixels();
			// The result holds the width, the height, then one ARGB int per pixel in row order: 2
			// + 3 × 2 = 8.
			assertEquals(8, pixels.length);
			assertEquals(3, pixels[0]);
			assertEquals(2, pixels[1]);
			for (int i = 0; i < 6; i++)
			{
				assertEquals(image.getRGB(i % 3, i / 3), pixels[i + 2]);
			}
			// A 404 or a body that is not an image ends with an empty array rather than null.
			for (String failing : new String[] { "/missing", "/text" })
			{
				DeviceWrapper.loadImageUrl(base + failing);
				waitFor(() -> DeviceWrapper.getImagePixels() != null);
				assertEquals(0, DeviceWrapper.getImagePixels().length);
			}
			// clearImagePixels sets the getter back to null.
			DeviceWrapper.clearImagePixels();
			assertNull(DeviceWrapper.getImagePixels());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void scheduledAlarmStartsServiceThatShowsAlert() throws Exception
	{
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		long before = System.currentTimeMillis();
		DeviceWrapper.scheduleNotification(1, 2, 2027, 10, 30, 1, "t", "m", "a");
		// Scheduling the same call twice leaves one alarm, so a repeat replaces the earlier one.
		DeviceWrapper.scheduleNotification(1, 2, 2027, 10, 30, 1, "t", "m", "a");
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A wakeup alarm in wall-clock time, due 10 seconds after the call; before and the current
		// time bracket the moment it was set.
		assertTrue(alarm.getTriggerAtMs() >= before + 10000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 10000);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With background data allowed, the started service takes a wake lock, shows notification
		// 999 and stops itself.
		shadowOf(connectivity).setBackgroundDataSetting(true);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999));
		// The alarm starts it again before it is destroyed; this start stops at once.
		shadowOf(connectivity).setBackgroundDataSetting(false);
		// Restarting the service with background data off and then destroying it must leave both
		// the first and the latest wake lock released.
		controller.startCommand(0, 2);
		controller.destroy();
		assertFalse(lock.isHeld());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void showAlertReplacesSameId()
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		DeviceWrapper.showAlert(7, "Cakes", "Ready");
		// Showing id 7 twice leaves one notification, holding the second title and text.
		DeviceWrapper.showAlert(7, "Pies", "Baked");
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Pies", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Baked", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void bootReceiverIsRegisteredAndPrints()
	{
		String printed = printed(() ->
		{
			// Running idle delivers the boot broadcast to the registered receiver, which prints
			// its name and the action.
			activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idle();
		});
		assertTrue(printed.contains("NotificationBootReceiver.onReceive"));
		assertTrue(printed.contains(Intent.ACTION_BOOT_COMPLETED));
	}

	@Test
	public void unityGetsFirstBytesAsText()
	{
		byte[] bytes = "pose:1,2,3".getBytes(StandardCharsets.UTF_8);
		// Only the first 6 bytes are sent as text, so "pose:1,2,3" becomes "pose:1". A length of
		// 11 is past the 10-byte array and throws.
		UnityUtil.UnitySendMessage("Camera", "OnPose", bytes, 6);
		assertEquals("Camera.OnPose(pose:1)", UnityPlayer.lastMessage);
		assertThrows(IndexOutOfBoundsException.class, () -> UnityUtil.UnitySendMessage("Camera", "OnPose", bytes, 11));
	}

	@Test
	public void leaderboardMetricJson() throws Exception
	{
		// Given a null roll-up and the two-argument constructor, the JSON holds only MetricId.
		assertEquals("{\"MetricId\":\"score\",\"RollUp\":\"MAX_THIS_WEEK\",\"Ascending\":true}",
				new LeaderboardMetric("score", RollUpCode.MAX_THIS_WEEK, true).toJSON().toString());
		assertEquals("{\"MetricId\":\"score\"}", new LeaderboardMetric("score", null).toJSON().toString());
	}
}
