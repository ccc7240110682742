/*
 * Forwards analytics calls from the game host to the static Amplitude client. Property strings are
 * turned into JSON objects before they are passed on. When debug is on, each call is echoed to
 * standard output. initialize should run first, because it binds the client to the running game
 * activity and sets the debug flag that every trace reads; until then that flag keeps its default
 * of true.
 */
package com.obdania.amplitude;

import com.amplitude.api.Amplitude;

import org.haxe.nme.GameActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeWrapper
{
	// Private Members
	private static boolean							_debug = true;
	
	// Methods
	static public void initialize(String p_apiKey, boolean p_debug)
	{
		Amplitude.initialize(GameActivity.getInstance(), p_apiKey);
		_debug = p_debug;
		
	}
	
	static public void startSession()
	{
		trace("startSession");
		Amplitude.startSession();
	}
	
	static public void endSession()
	{
		trace("endSession");
		Amplitude.endSession();
	}
	
	static public void setUserId(String p_userId)
	{
		trace("setUserId: " + p_userId);
		Amplitude.setUserId(p_userId);
	}
	
	static public void setGlobalUserProperties(String p_properties)
	{
		trace("setGlobalUserProperties: " + p_properties);
		Amplitude.setUserProperties( fromJsonString(p_properties) );
	}
	
	static public void logEvent(String p_event, String p_properties)
	{
		trace("logEvent: " + p_event + " = " + p_properties);
		Amplitude.logEvent(p_event, fromJsonString(p_properties));
	}
	
	static public void logRevenue(double p_amount)
	{
		trace("logRevenue: " + p_amount);
		Amplitude.logRevenue(p_amount);
	}
	
	
	
	// Private Methods
	static private JSONObject fromJsonString(String p_value)
	{
		JSONObject stringAsJson = null;
		try
		{
			stringAsJson = new JSONObject(p_value);
		}
		catch (JSONException e)
		{
			stringAsJson = null;
		}
		return stringAsJson;
	}
	
	static private void trace(String p_string)
	{
		if ( _debug )
		{
			System.out.println( "AmplitudeWrapper -> " + p_string );
		}
	}
}
