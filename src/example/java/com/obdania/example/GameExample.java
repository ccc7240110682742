/*
 * Runs the game's side of each bridge in one Robolectric test. play calls device, unity,
 * analytics, billing, tango and facebook in that order, and each section calls its wrapper the way
 * game code would and prints the result through print. Where the platform or another app would
 * act, the test acts itself: it serves an image over local HTTP, starts NotificationService with
 * the saved alarm intent, broadcasts boot completion, sends the Tango reply message and fills the
 * Facebook session data. It asserts nothing itself, so its printed lines are its output.
 */
package com.obdania.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.Messenger;
import android.view.WindowManager;

import com.amplitude.api.Amplitude;
import com.cydefen.sdk.LeaderboardMetric;
import com.cydefen.sdk.RollUpCode;
import com.cydefen.sdk.SessionFactory;
import com.cydefen.unity.UnityUtil;
import com.facebook.Session;
import com.melmetec.MelmeTecSDK;
import com.obdania.GameTestBase;
import com.obdania.amplitude.AmplitudeWrapper;
import com.obdania.analytics.AnalyticsWrapper;
import com.obdania.billing.BillingService;
import com.obdania.billing.BillingWrapper;
import com.obdania.device.DeviceWrapper;
import com.obdania.device.NotificationService;
import com.obdania.facebook.FacebookWrapper;
import com.obdania.tango.TangoTokenReceiverService;
import com.obdania.tango.TangoWrapper;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: with GameActivity started as the engine would (GameTestBase), plays the game's part
 * under Robolectric, calling each bridge as the NME game code would and printing what comes
 * back. Where Android would fire an alarm, start a service or deliver another app's reply, it does
 * that itself.
 */
public class GameExample extends GameTestBase
{
	/**
	 * The only test in the class. Its output is the lines that print writes, each starting with
	 * "GameExample -> ".
	 */
	@Test
	public void play() throws Exception
	{
		device();
		unity();
		analytics();
		billing();
		tango();
		facebook();
	}

	/**
	 * Exercises DeviceWrapper: the keep-screen-on flag, connectivity and orientation queries, an
	 * image download, an alert, and a scheduled notification that is then delivered.
	 */
	private void device() throws Exception
	{
		DeviceWrapper.requestWakeLock();
		idle();
		// Reads the flag from the activity window's attributes, so this prints true only if
		// requestWakeLock has set FLAG_KEEP_SCREEN_ON on that window by the time idle returns.
		print("keep screen on", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		print("isInternetConnected", DeviceWrapper.isInternetConnected());
		print("getOrientationInfo", Arrays.toString(DeviceWrapper.getOrientationInfo()));

		// A 2x2 ARGB image with opaque red at (0,0) and opaque blue at (1,1). The other two pixels
		// stay 0, transparent black, so the printed pixel array is easy to check by eye.
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFFFF0000);
		image.setRGB(1, 1, 0xFF0000FF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
		// URL. A backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cake.png", exchange ->
		{
			// Sends the exact PNG length, so the client gets a fixed-length body; close ends the
			// exchange.
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		DeviceWrapper.loadImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/cake.png");
		// Printed straight after loadImageUrl to show the value while the download may still be
		// running. waitFor then waits until the pixels are non-null.
		print("getImagePixels while loading", Arrays.toString(DeviceWrapper.getImagePixels()));
		waitFor(() -> DeviceWrapper.getImagePixels() != null);
		print("getImagePixels", Arrays.toString(DeviceWrapper.getImagePixels()));
		// The pixels are cleared before the server stops; stop(0) closes the server without
		// waiting for open exchanges.
		DeviceWrapper.clearImagePixels();
		server.stop(0);

		DeviceWrapper.showAlert(1, "Bakery", "Your cakes are ready");
		DeviceWrapper.scheduleNotification(12, 12, 2026, 18, 0, 1, "Come back", "Bake more", "Play");
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Counts the alarms held by the shadow AlarmManager after scheduleNotification.
		print("scheduled alarms", shadowOf(alarms).getScheduledAlarms().size());
		// Android's part: the alarm fires and starts NotificationService.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// The next alarm's PendingIntent holds the intent it was made with, and the shadow hands
		// that intent back so the service can be started with it as the alarm would.
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, as for a first
		// start.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
		// The service's work counts as done only once it has called stopSelf. destroy follows so
		// that onDestroy runs too.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Android's part: the device boots.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	private void unity()
	{
		// Calls the Unity bridge with a byte-array payload built from a plain string.
		UnityUtil.UnitySendMessage("Oven", "OnBaked", "cake:3|pie:1".getBytes(), 6);
		print("LeaderboardMetric", new LeaderboardMetric("score", RollUpCode.MAX_THIS_WEEK, true).toJSON());
	}

	/**
	 * Drives AmplitudeWrapper and then AnalyticsWrapper, passing arguments as strings in the form
	 * the game uses.
	 */
	private void analytics() throws Exception
	{
		AmplitudeWrapper.initialize("example-key", true);
		// Offline, so that the SDK tries no upload to a server that can't be had.
		Amplitude.getInstance().setOffline(true);
		AmplitudeWrapper.startSession();
		AmplitudeWrapper.setUserId("baker1");
		AmplitudeWrapper.setGlobalUserProperties("{\"level\":5}");
		AmplitudeWrapper.logEvent("cake_baked", "{\"cake\":\"lemon\"}");
		AmplitudeWrapper.logRevenue(1.99);
		AmplitudeWrapper.endSession();
		// Gives the SDK a fixed half second to record the logged events, which it may do on
		// another thread, before amplitudeEvents reads them back.
		Thread.sleep(500);
		for (JSONObject event : amplitudeEvents())
		{
			print("Amplitude event", event.getString("event_type"));
		}

		AnalyticsWrapper.initialise("UA-000000-1", 10, true);
		// In these strings "::" separates the fields of an entry and "||" separates entries.
		AnalyticsWrapper.setDimensions("1::free||3::level5");
		AnalyticsWrapper.setMetrics("2::40");
		AnalyticsWrapper.sendView("menu");
		AnalyticsWrapper.sendEvent("game", "bake", "cake", 3);
		AnalyticsWrapper.sendSocial("facebook", "like", "cake");
		AnalyticsWrapper.sendTiming("load", 1500, "level", "5");
		AnalyticsWrapper.sendException("oven broke", false);
		// One transaction entry followed by one item entry, separated by "||".
		AnalyticsWrapper.sendTransaction("T1::1.99::shop::USD::0.5::0.1||sku1::Cake::0.99::2::food");
		// Ten seconds pass: the queued hits are dispatched.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs a full store conversation: a purchase before connecting, then connect, purchase and
	 * restore. After each request the store's broadcasts are delivered to billingService so the
	 * waiting results arrive. It then disconnects and calls MelmeTecSDK directly.
	 */
	private void billing()
	{
		ServiceController<BillingService> billingService = openStore();

		BillingWrapper.startMelmeTecSession("example-token");
		// Called before connect to show what purchase returns when there is no connection.
		print("purchase before connect", BillingWrapper.purchase("cake_pack", "level5"));
		print("connect", BillingWrapper.connect("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"));
		// Read both before and after deliverStoreBroadcasts, to show that the result changes only
		// once the store's answer has been handled.
		print("getConnectionResult", BillingWrapper.getConnectionResult());
		deliverStoreBroadcasts(billingService);
		print("getConnectionResult", BillingWrapper.getConnectionResult());
		print("purchase", BillingWrapper.purchase("cake_pack", "level5"));
		print("getPurchaseResponse", BillingWrapper.getPurchaseResponse());
		deliverStoreBroadcasts(billingService);
		print("getPurchaseResponse", BillingWrapper.getPurchaseResponse());
		print("getUpdatedPurchases", BillingWrapper.getUpdatedPurchases());
		print("restorePurchases", BillingWrapper.restorePurchases());
		print("getRestoreResponse", BillingWrapper.getRestoreResponse());
		deliverStoreBroadcasts(billingService);
		print("getRestoreResponse", BillingWrapper.getRestoreResponse());
		BillingWrapper.disconnect();

		// Same shape that LHSkuDetails parses: productId, price, price_currency_code and
		// price_amount_micros.
		MelmeTecSDK.loadSkus(new ArrayList<String>(Arrays.asList(
				"{\"productId\":\"cake_pack\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}")));
		// Same shape that LHPurchase parses: orderId, packageName, productId, purchaseTime and
		// purchaseState.
		MelmeTecSDK.logTransaction("{\"orderId\":\"o1\",\"packageName\":\"com.obdania.cakebakeblitzfb\",\"productId\":\"cake_pack\",\"purchaseTime\":1000,\"purchaseState\":0}");
		BillingWrapper.stopMelmeTecSession();
	}

	private void tango() throws Exception
	{
		// The Tango app's part: the signed-in player and the address book.
		SessionFactory.AppSession tango = (SessionFactory.AppSession) SessionFactory.getSession();
		// The profile and address book go into the app session before initialise and startSession,
		// so the wrapper finds them once the session is up.
		tango.setProfile(new JSONObject("{\"AccountId\":\"acc1\",\"FirstName\":\"Ann\",\"LastName\":\"Baker\",\"AppInstalled\":true}"));
		tango.setAddressBook(new JSONArray("[{\"AccountId\":\"acc2\",\"FirstName\":\"Bo\",\"SupportedPlatforms\":[\"IOS\"]}]"));
		TangoWrapper.initialise("example-app", "bakery");
		TangoWrapper.startSession();
		print("Tango getSessionState", TangoWrapper.getSessionState());
		// The Tango app's part: it binds to TangoTokenReceiverService and sends the reply.
		Messenger messenger = new Messenger(Robolectric.setupService(TangoTokenReceiverService.class).onBind(new Intent()));
		// The message has what 1 and carries the reply URI in its data bundle under "uri"; the
		// Messenger wraps the binder returned by onBind, as a bound client would.
		Message message = Message.obtain(null, 1);
		message.getData().putString("uri", "bakery://host?token=example");
		messenger.send(message);
		// Lets the message be handled before the session state is read again.
		idle();
		print("Tango getSessionState", TangoWrapper.getSessionState());
		print("Tango getCurrentUserDetails", TangoWrapper.getCurrentUserDetails());
		print("Tango getFriendListString", TangoWrapper.getFriendListString());
		TangoWrapper.sendTextMessage("Beat my score", "Bakery", "acc2", "http://127.0.0.1/thumb.png", "0::Bake with me::Play::cake-demo");
		idle();
		// messageRecipients is read from the app session to show whom sendTextMessage reached.
		print("Tango message sent to", tango.messageRecipients);
		TangoWrapper.closeSession();
		print("Tango getSessionState", TangoWrapper.getSessionState());
	}

	/**
	 * Drives FacebookWrapper against the Session fields set above: log-in, user and friend
	 * queries, a request dialog, a text message, a story, an activity result and close.
	 */
	private void facebook() throws Exception
	{
		// The service's part: the player, the friends and the permissions granted at log-in.
		Session.player = new JSONObject("{\"id\":\"p1\",\"name\":\"Ann Baker\",\"first_name\":\"Ann\",\"last_name\":\"Baker\",\"installed\":true}");
		Session.friends = new JSONArray("[{\"id\":\"f1\",\"name\":\"Bo Cook\",\"installed\":false}]");
		FacebookWrapper.initialise("example-app", "fbexample");
		// The state is printed before startSession, right after it and after idle, to show each
		// step of the log-in.
		print("Facebook getSessionState", FacebookWrapper.getSessionState());
		FacebookWrapper.startSession();
		print("Facebook getSessionState", FacebookWrapper.getSessionState());
		idle();
		print("Facebook getSessionState", FacebookWrapper.getSessionState());
		print("Facebook getCurrentUserDetails", FacebookWrapper.getCurrentUserDetails());
		print("Facebook getFriendListString", FacebookWrapper.getFriendListString());
		print("Facebook getSelectedUsers", FacebookWrapper.getSelectedUsers());
		FacebookWrapper.sendRequestDialog("Bakery", "Bake with me", "level5", "f1");
		print("Facebook getRequestState", FacebookWrapper.getRequestState());
		idle();
		print("Facebook getRequestState", FacebookWrapper.getRequestState());
		// The last two arguments are empty strings.
		FacebookWrapper.sendTextMessage("Beat my score", "Bakery", "f1", "", "");
		idle();
		print("Facebook getRequestState", FacebookWrapper.getRequestState());
		print("Facebook isHasPublishStoryPermission", FacebookWrapper.isHasPublishStoryPermission());
		FacebookWrapper.sendStory("{\"object_namespace\":\"cake\",\"action_namespace\":\"bake\",\"object\":{\"title\":\"Lemon\"},\"action\":{\"cake\":\"Lemon\"}}");
		idle();
		print("Facebook isHasPublishStoryPermission", FacebookWrapper.isHasPublishStoryPermission());
		print("Facebook posted", Session.posted);
		// Request code 1 with result code 0, which is Activity.RESULT_CANCELED, and no data
		// intent.
		print("Facebook onActivityResult", FacebookWrapper.onActivityResult(1, 0, null));
		FacebookWrapper.closeSession();
		print("Facebook getSessionState", FacebookWrapper.getSessionState());
	}

	/**
	 * Concatenation turns a null result into "null", so every call prints one line.
	 */
	private static void print(String p_call, Object p_result)
	{
		System.out.println("GameExample -> " + p_call + ": " + p_result);
	}
}
