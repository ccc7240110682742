/*
 * Fixed set of aggregation modes for leaderboard metrics; each constant carries a string equal to
 * its own name, which toJSON writes as RollUp.
 */
package com.cydefen.sdk;

public enum RollUpCode {

	MAX("MAX"),
	MIN("MIN"),
	AVE("AVE"),
	MAX_LAST_WEEK("MAX_LAST_WEEK"),
	MAX_THIS_WEEK("MAX_THIS_WEEK"), 
	MAX_LAST_DAY("MAX_LAST_DAY"),
	MAX_THIS_DAY("MAX_THIS_DAY"),
	MAX_LAST_HOUR("MAX_LAST_HOUR"),
	MAX_THIS_HOUR("MAX_THIS_HOUR"),
	SUM("SUM"),
	COUNT("COUNT");

	private final String value;       

	private RollUpCode(String s) {
		value = s;
	}

	public String getValue(){
		return value;
	}
}
