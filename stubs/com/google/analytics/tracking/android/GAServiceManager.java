// Replacement for Google Analytics v2's GAServiceManager: keeps the queue of hits and dispatches it
// every dispatch period. The analytics server can't be had, so a dispatch prints the hits and
// empties the queue.
package com.google.analytics.tracking.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager
{
	private static GAServiceManager instance;

	private final List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Zero until set, so nothing dispatches by itself; Google Analytics v2 defaults to 1800
	 * seconds.
	 */
	private int dispatchPeriodSecs;
	private final Runnable dispatcher = new Runnable()
	{
		public void run()
		{
			dispatch();
			if (dispatchPeriodSecs > 0)
			{
				handler.postDelayed(this, dispatchPeriodSecs * 1000L);
			}
		}
	};

	public static synchronized GAServiceManager getInstance()
	{
		if (instance == null)
		{
			instance = new GAServiceManager();
		}
		return instance;
	}

	/** A period of zero or less stops the periodic dispatch. */
	public void setDispatchPeriod(int dispatchPeriodInSeconds)
	{
		dispatchPeriodSecs = dispatchPeriodInSeconds;
		handler.removeCallbacks(dispatcher);
		if (dispatchPeriodSecs > 0)
		{
			handler.postDelayed(dispatcher, dispatchPeriodSecs * 1000L);
		}
	}

	synchronized void queue(Map<String, Object> hit)
	{
		queue.add(hit);
	}

	/** The hits not yet dispatched. */
	public synchronized List<Map<String, Object>> getQueue()
	{
		return new ArrayList<Map<String, Object>>(queue);
	}

	public synchronized void dispatch()
	{
		for (Map<String, Object> hit : queue)
		{
			System.out.println("GoogleAnalytics hit: " + hit);
		}
		queue.clear();
	}
}
