// Replacement for Google Analytics v2's Tracker: each send makes one hit with its type, its fields,
// the tracking id and the custom dimensions and metrics set before it, and queues it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds each hit as an ordered map (type, fields, tracking id, then every custom dimension and
 * metric set so far as cdN and cmN) and hands it to GAServiceManager's queue. Unlike the real
 * library, nothing reaches Google Analytics servers, and debug output goes to standard output, not
 * the log.
 */
public class Tracker
{
	private final String trackingId;
	private final GoogleAnalytics analytics;
	private final Map<Integer, String> dimensions = new TreeMap<Integer, String>();
	private final Map<Integer, Long> metrics = new TreeMap<Integer, Long>();

	Tracker(String trackingId, GoogleAnalytics analytics)
	{
		this.trackingId = trackingId;
		this.analytics = analytics;
	}

	public void setCustomDimension(int index, String value)
	{
		dimensions.put(index, value);
	}

	public void setCustomMetric(int index, Long value)
	{
		metrics.put(index, value);
	}

	public void sendView(String screen)
	{
		send(hit("appview", "screen", screen));
	}

	public void sendEvent(String category, String action, String label, Long value)
	{
		send(hit("event", "category", category, "action", action, "label", label, "value", value));
	}

	public void sendSocial(String network, String action, String target)
	{
		send(hit("social", "network", network, "action", action, "target", target));
	}

	public void sendTiming(String category, long intervalInMilliseconds, String name, String label)
	{
		send(hit("timing", "category", category, "interval", intervalInMilliseconds, "name", name, "label", label));
	}

	public void sendException(String description, boolean fatal)
	{
		send(hit("exception", "description", description, "fatal", fatal));
	}

	public void sendTransaction(Transaction transaction)
	{
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Transaction.Item item : transaction.items)
		{
			items.add(hit("item", "sku", item.sku, "name", item.name, "price", item.priceInMicros,
					"quantity", item.quantity, "category", item.category));
		}
		send(hit("transaction", "orderId", transaction.orderId, "total", transaction.totalCostInMicros,
				"affiliation", transaction.affiliation, "currency", transaction.currencyCode,
				"shipping", transaction.shippingCostInMicros, "tax", transaction.totalTaxInMicros, "items", items));
	}

	private static Map<String, Object> hit(String type, Object... fields)
	{
		Map<String, Object> hit = new LinkedHashMap<String, Object>();
		hit.put("type", type);
		for (int i = 0; i < fields.length; i += 2)
		{
			hit.put((String) fields[i], fields[i + 1]);
		}
		return hit;
	}

	private void send(Map<String, Object> hit)
	{
		hit.put("trackingId", trackingId);
		for (Map.Entry<Integer, String> dimension : dimensions.entrySet())
		{
			hit.put("cd" + dimension.getKey(), dimension.getValue());
		}
		for (Map.Entry<Integer, Long> metric : metrics.entrySet())
		{
			hit.put("cm" + metric.getKey(), metric.getValue());
		}
		if (analytics.debug)
		{
			System.out.println("GoogleAnalytics queued: " + hit);
		}
		GAServiceManager.getInstance().queue(hit);
	}
}
