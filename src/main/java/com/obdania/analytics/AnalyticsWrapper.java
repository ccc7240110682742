/*
 * Wraps one static Google Analytics tracker for the game host. initialise gets the tracker from
 * the game activity, sets the SDK debug mode and sets the dispatch period. Every later call checks
 * for a null tracker, so it does nothing until initialise has run. Custom dimensions, metrics and
 * transactions arrive as flat strings, with records separated by "||" and fields by "::"; these
 * are split and parsed here before being handed to the tracker. When debug is on, each call is
 * echoed to standard output.
 */
package com.obdania.analytics;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import org.haxe.nme.GameActivity;

public class AnalyticsWrapper
{
	// Private Members
	private static GoogleAnalytics		_analytics;
	private static Tracker				_tracker;
	private static boolean				_debug = false;
	
	// Methods
	static public void initialise(String p_trackingID, int p_dispatchPeriodSecs, boolean p_debug)
	{
		_analytics = GoogleAnalytics.getInstance(GameActivity.getInstance());
		_analytics.setDebug(p_debug);
		_tracker = _analytics.getTracker( p_trackingID );
		// The dispatch period is set on the GAServiceManager singleton, not on the tracker just
		// created.
		GAServiceManager.getInstance().setDispatchPeriod( p_dispatchPeriodSecs );
		_debug = p_debug;
	}
	
	static public void setDimensions(String p_dimensions)
	{
		if (_tracker != null)
		{
			trace("setDimensions with:\n    p_dimensions=" + p_dimensions);
			// String.split takes a regex, so the pipes are escaped. For example,
			// "1::free||3::level5" sets dimension 1 to "free" and dimension 3 to "level5". An
			// entry with no "::" or with a non-numeric index throws.
			String dimensionStrings[] = p_dimensions.split( "\\|\\|" );
			// The counter starts at -1 and is pre-incremented, so it visits indices 0 through l-1.
			for (int i=-1, l=dimensionStrings.length; ++i < l;)
			{
				String dimensionSplit[] = dimensionStrings[i].split("::");
				_tracker.setCustomDimension( Integer.parseInt( dimensionSplit[0] ), dimensionSplit[1] );
			}
		}
	}
	
	static public void setMetrics(String p_metrics)
	{
		if (_tracker != null)
		{
			trace("setMetrics with:\n    p_metrics=" + p_metrics);
			String metricStrings[] = p_metrics.split( "\\|\\|" );
			for (int i=-1, l=metricStrings.length; ++i < l;)
			{
				String metricSplit[] = metricStrings[i].split( "::" );
				// Metric values are parsed as long, so "2::12" sets metric 2 to 12 while "2::12.5"
				// throws NumberFormatException.
				_tracker.setCustomMetric( Integer.parseInt( metricSplit[0] ), Long.parseLong( metricSplit[1] ) );
			}
		}
	}
	
	static public void sendEvent(String p_category, String p_action, String p_label, int p_value)
	{
		if (_tracker != null)
		{
			trace("sendEvent with:\n    p_category=" + p_category + "\n    p_action=" + p_action + "\n    p_label=" + p_label + "\n    p_value" + p_value);
			_tracker.sendEvent( p_category, p_action, p_label, (long) p_value );
		}
	}

	static public void sendView(String p_screen)
	{
		if (_tracker != null)
		{
			trace("sendView with:\n    p_screen=" + p_screen);
			_tracker.sendView( p_screen );
		}
	}

	static public void sendSocial(String p_network, String p_action, String p_target)
	{
		if (_tracker != null)
		{
			trace("sendSocial with:\n    p_network=" + p_network + "\n    p_action=" + p_action + "\n    p_target=" + p_target);
			_tracker.sendSocial( p_network, p_action, p_target );
		}
	}

	static public void sendTiming(String p_category, int p_intervalMS, String p_name, String p_label)
	{
		if (_tracker != null)
		{
			trace("sendTiming with:\n    p_category=" + p_category + "\n    p_intervalMS=" + p_intervalMS + "\n    p_name=" + p_name + "\n    p_label" + p_label);
			_tracker.sendTiming( p_category, p_intervalMS, p_name, p_label );
		}
	}

	static public void sendException(String p_description, boolean p_fatal)
	{
		if (_tracker != null)
		{
			trace("sendException with:\n    p_description=" + p_description + "\n    p_fatal=" + p_fatal);
			_tracker.sendException( p_description, p_fatal );
		}
	}
	
	static public void sendTransaction(String p_transactionData)
	{
		if (_tracker != null)
		{
			trace("sendTransaction with:\n    p_transactionData=" + p_transactionData);
			// The first record is "id::revenue::affiliation::currency::shipping::tax" and each
			// later record is "sku::name::price::quantity::category". All six header fields and
			// all five item fields must be present, or indexing throws.
			String transactionStrings[] = p_transactionData.split( "(\\|\\|)" );
			String mainStrings[] = transactionStrings[0].split( "(::)" );
			// Money fields are decimal amounts multiplied by 1e6 in float arithmetic to give
			// micros; for example, "2.5" becomes 2500000.
			Transaction transaction = new Transaction.Builder( mainStrings[0], (long) ( Float.parseFloat( mainStrings[1] ) * 1e6f ) )
																	.setAffiliation( mainStrings[2] )
																	.setCurrencyCode( mainStrings[3] )
																	.setShippingCostInMicros( (long) ( Float.parseFloat( mainStrings[4] ) * 1e6f ) )
																	.setTotalTaxInMicros( (long) ( Float.parseFloat( mainStrings[5] ) * 1e6f ) )
																	.build();
			// The counter starts at 0 and is pre-incremented, so the header at index 0 is skipped
			// and items are read from index 1. A string with only a header adds no items.
			for (int i=0, l=transactionStrings.length; ++i < l;)
			{
				String itemStrings[] = transactionStrings[i].split( "(::)" );
				// The quantity is parsed as long, so it must be an integer string, whereas the
				// price takes a decimal.
				Transaction.Item item = new Transaction.Item.Builder( itemStrings[0], itemStrings[1], (long) ( Float.parseFloat( itemStrings[2] ) * 1e6f ), Long.parseLong( itemStrings[3] ) )
												.setProductCategory( itemStrings[4] )
												.build();
				transaction.addItem( item );
			}
			_tracker.sendTransaction( transaction );
		}
	}
	
	// Private Methods
	static private void trace(String p_string)
	{
		if ( _debug )
		{
			System.out.println( "AnalyticsWrapper -> " + p_string );
		}
	}
}
