/*
 * Drives the Amplitude and Google Analytics bridges and checks what reaches each back end.
 * Amplitude events are read back from its SQLite database once its background work has written
 * them. Analytics hits are read from the service manager's queue before and after dispatch. The
 * tests run in name order because the analytics bridge keeps its tracker once initialised, so the
 * "too early" view runs before any initialise. The last test only checks which exceptions
 * malformed strings raise.
 */
package com.obdania.analytics;

import static org.junit.Assert.*;


import com.amplitude.api.Amplitude;
import com.google.analytics.tracking.android.GAServiceManager;
import com.obdania.GameTestBase;
import com.obdania.amplitude.AmplitudeWrapper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLooper;

// Named in the order they run: the bridge keeps its tracker once initialised.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsWrapperTest extends GameTestBase
{
	@Test
	public void amplitudeEventsReachItsDatabase() throws Exception
	{
		String quiet = printed(() ->
		{
			AmplitudeWrapper.initialize("key", false);
			// Offline mode keeps events in the local database rather than uploading them, so the
			// test can read them back.
			Amplitude.getInstance().setOffline(true);
			AmplitudeWrapper.startSession();
			AmplitudeWrapper.setUserId("baker1");
			AmplitudeWrapper.setGlobalUserProperties("{\"level\":5}");
			AmplitudeWrapper.logEvent("bake", "{\"cake\":\"lemon\"}");
		});
		// With false as the second initialise argument, no "AmplitudeWrapper ->" lines are
		// printed; the true call below turns them on.
		assertFalse(quiet.contains("AmplitudeWrapper ->"));
		String loud = printed(() ->
		{
			AmplitudeWrapper.initialize("key", true);
			// Property JSON that does not parse still logs the event, with empty event_properties,
			// as asserted further down.
			AmplitudeWrapper.logEvent("broken", "{not json");
			AmplitudeWrapper.logRevenue(1.99);
			AmplitudeWrapper.endSession();
		});
		assertTrue(loud.contains("AmplitudeWrapper -> logRevenue: 1.99"));
		// Amplitude writes on its own thread, so this polls until a session_end event is stored;
		// any read failure counts as not done yet and the poll goes on.
		waitFor(() ->
		{
			try
			{
				return amplitudeEvents().toString().contains("session_end");
			}
			catch (Exception e)
			{
				return false;
			}
		});
		// Keyed by event_type, so if a type repeats only its last event is kept.
		Map<String, JSONObject> events = new java.util.HashMap<String, JSONObject>();
		for (JSONObject event : amplitudeEvents())
		{
			events.put(event.getString("event_type"), event);
		}
		JSONObject bake = events.get("bake");
		assertEquals("lemon", bake.getJSONObject("event_properties").getString("cake"));
		assertEquals("baker1", bake.getString("user_id"));
		assertEquals(5, bake.getJSONObject("user_properties").getInt("level"));
		assertEquals(0, events.get("broken").getJSONObject("event_properties").length());
		// logRevenue is stored as a revenue_amount event with the amount under
		// api_properties.price.
		assertEquals(1.99, events.get("revenue_amount").getJSONObject("api_properties").getDouble("price"), 0);
		assertTrue(events.containsKey("session_start") && events.containsKey("session_end"));
	}

	@Test
	public void analyticsHitsCarryDimensionsAndAreDispatched()
	{
		GAServiceManager manager = GAServiceManager.getInstance();
		// Before initialise, a view is dropped rather than queued.
		AnalyticsWrapper.sendView("too early");
		assertTrue(manager.getQueue().isEmpty());

		AnalyticsWrapper.initialise("UA-1", 30, false);
		// Entries are separated by || and each one is index::value; dimension 1 becomes cd1 and
		// metric 2 becomes cm2, and both are attached to every later hit.
		AnalyticsWrapper.setDimensions("1::free||3::level5");
		AnalyticsWrapper.setMetrics("2::40");
		AnalyticsWrapper.sendView("menu");
		AnalyticsWrapper.sendEvent("game", "bake", "cake", 3);
		AnalyticsWrapper.sendSocial("facebook", "like", "cake");
		AnalyticsWrapper.sendTiming("load", 1500, "level", "5");
		AnalyticsWrapper.sendException("oven broke", true);
		// Amounts become micros: 1.99 gives 1990000, 0.5 gives 500000 and 0.1 gives 100000. The
		// part after || becomes one nested item with price 990000 and quantity 2.
		AnalyticsWrapper.sendTransaction("T1::1.99::shop::USD::0.5::0.1||sku1::Cake::0.99::2::food");
		List<Map<String, Object>> hits = manager.getQueue();
		// Six sends give six hits in call order: view, event, social, timing, exception, then
		// transaction.
		assertEquals(6, hits.size());
		assertEquals("{type=appview, screen=menu, trackingId=UA-1, cd1=free, cd3=level5, cm2=40}", hits.get(0).toString());
		assertEquals(3L, hits.get(1).get("value"));
		assertEquals("timing", hits.get(3).get("type"));
		assertEquals(true, hits.get(4).get("fatal"));
		assertEquals("{type=transaction, orderId=T1, total=1990000, affiliation=shop, currency=USD, shipping=500000, tax=100000, "
				+ "items=[{type=item, sku=sku1, name=Cake, price=990000, quantity=2, category=food}], trackingId=UA-1, cd1=free, cd3=level5, cm2=40}",
				hits.get(5).toString());

		// Advancing the main looper by 30 seconds, the same number passed to initialise, empties
		// the queue.
		ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(manager.getQueue().isEmpty());
	}

	@Test
	public void analyticsMalformedInputThrows()
	{
		AnalyticsWrapper.initialise("UA-1", 0, false);
		// "3" has no ::value part, so indexing the split fails. Metrics must be whole numbers, and
		// a transaction total must be numeric.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> AnalyticsWrapper.setDimensions("3"));
		assertThrows(NumberFormatException.class, () -> AnalyticsWrapper.setMetrics("two::40"));
		assertThrows(NumberFormatException.class, () -> AnalyticsWrapper.setMetrics("2::4.5"));
		assertThrows(NumberFormatException.class, () -> AnalyticsWrapper.sendTransaction("T1::cheap::shop::USD::0::0"));
	}
}
