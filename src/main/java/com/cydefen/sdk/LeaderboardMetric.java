/*
 * Describes one leaderboard metric as a metric id, a RollUpCode and a sort direction, and turns it
 * into a JSON object with the keys MetricId, RollUp and Ascending.
 */
package com.cydefen.sdk;

import android.util.Log;

import org.json.JSONObject;

public class LeaderboardMetric {
	
	private static final String TAG = "tango.sdk.Session";
	private String m_metricId;
	private RollUpCode m_rollUp;
	/**
	 * Stays false, meaning descending, unless the three-argument constructor sets it.
	 */
	private boolean m_ascending = false;

	public LeaderboardMetric(String metricId, RollUpCode rollUp) {
		m_metricId = metricId;
		m_rollUp = rollUp;
	}

	public LeaderboardMetric(String metricId, RollUpCode rollUp, boolean ascending) {
		m_metricId = metricId;
		m_rollUp = rollUp;
		m_ascending = ascending;
	}

	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("MetricId", m_metricId);		
			jsonObject.put("RollUp", m_rollUp.getValue());
			jsonObject.put("Ascending", m_ascending);

		}
		catch (Exception e)
		{
			// On failure the error is only logged and the object built so far is still returned.
			Log.e(TAG, "Wrong Computed json object from metrics");
		}

		return jsonObject;
	}
}
