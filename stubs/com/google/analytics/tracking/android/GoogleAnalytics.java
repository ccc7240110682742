// Replacement for Google Analytics v2's GoogleAnalytics (not served by a reachable registry): only
// the members that AnalyticsWrapper calls. It hands out one Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	boolean debug;

	/**
	 * The context is ignored here; Google Analytics v2 keeps it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public synchronized Tracker getTracker(String trackingId)
	{
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null)
		{
			tracker = new Tracker(trackingId, this);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
