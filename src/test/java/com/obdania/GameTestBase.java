package com.obdania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.obdania.billing.BillingService;
import com.obdania.billing.Consts;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.haxe.nme.GameActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Starts the game's activity before each test, as the engine would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected GameActivity activity;

	@Before
	public void startGame()
	{
		// A fresh activity for every test; setup() takes it through create, start and resume.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	public static void waitFor(BooleanSupplier p_done) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about 5 s. The final assert makes a timeout fail the test
		// instead of passing quietly.
		for (int i = 0; i < 500 && !p_done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(p_done.getAsBoolean());
	}

	/** The events that the Amplitude SDK has written to its database. */
	protected List<JSONObject> amplitudeEvents() throws JSONException
	{
		List<JSONObject> events = new ArrayList<JSONObject>();
		// Ordering by id returns the events in the order of their row ids.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("com.amplitude.api").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("SELECT event FROM events ORDER BY id", null))
		{
			while (cursor.moveToNext())
			{
				events.add(new JSONObject(cursor.getString(0)));
			}
		}
		db.close();
		return events;
	}

	/** Android's part: binding to the store's billing service reaches its stand-in. */
	protected ServiceController<BillingService> openStore()
	{
		StoreBillingService store = Robolectric.setupService(StoreBillingService.class);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, StoreBillingService.class.getName()), store.onBind(null));
		return Robolectric.buildService(BillingService.class).create();
	}

	/** Android's part: delivers the store's broadcasts, which start BillingService. */
	protected void deliverStoreBroadcasts(ServiceController<BillingService> p_billingService)
	{
		// Each delivered start can queue more work, so the looper is idled again every round until
		// nothing is left.
		Intent started;
		do
		{
			idle();
			started = shadowOf(activity.getApplication()).getNextStartedService();
			// Robolectric also lists the bind to the store here.
			if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(BillingService.class.getName()))
			{
				// Robolectric records starts without running them, so the command is handed over
				// directly.
				p_billingService.get().onStartCommand(started, 0, 1);
			}
		}
		while (started != null);
	}

	/**
	 * Captures everything printed by the calls. The finally block restores System.out even if they
	 * throw.
	 */
	public static String printed(Runnable p_calls)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			p_calls.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}
}
