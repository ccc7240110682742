/*
 * Bridges in-app billing for the game host through one BillingWrapper instance, created by connect
 * and removed by disconnect. The constructor binds a BillingService to the game activity,
 * registers a purchase observer on the UI thread and asks whether billing is supported. Answers
 * arrive asynchronously in that observer, which records them in public int fields and a
 * comma-joined purchase-state string. The host polls these through the static getters, which clear
 * a result once it is no longer pending, so each final result is reported once. Purchases and
 * restores are refused until the observer has confirmed support.
 */
package com.obdania.billing;

import android.os.Handler;

import com.melmetec.MelmeTecSDK;

import org.haxe.nme.GameActivity;

public class BillingWrapper
{
	// Private Static Members
	private static final boolean			DEBUG = true;
	
	/**
	 * These are the codes returned by purchase and restorePurchases; they say whether a request
	 * was sent, not how it ended.
	 */
	private static final int				SEND_SUCCESS = 0;
	private static final int				SEND_NOT_INITIALISED = 1;
	private static final int				SEND_UNSUPPORTED = 2;
	private static final int				SEND_ERROR = 3;
	
	// Individual purchase states.
	private static final int				STATE_PURCHASED = 0;
	private static final int				STATE_CANCELED = 1;
	private static final int				STATE_REFUNDED = 2;
	private static final int				STATE_SECURITY_ERROR = 3;
	
	// Response codes for requesting and restoring purchases.
	private static final int				RESPONSE_NONE = 0;
	/**
	 * Pending marks a request that was sent but has not been answered yet; the polling getters
	 * keep it rather than resetting it to none.
	 */
	private static final int				RESPONSE_PENDING = -1;
	private static final int				RESPONSE_OK = 1;
	private static final int				RESPONSE_USER_CANCELED = 2;
	private static final int				RESPONSE_SERVICE_UNAVAILABLE = 3;
	private static final int				RESPONSE_BILLING_UNAVAILABLE = 4;
	private static final int				RESPONSE_ITEM_UNAVAILABLE = 5;
	private static final int				RESPONSE_DEVELOPER_ERROR = 6;
	private static final int				RESPONSE_UNKNOWN_ERROR = 7;
	
	// Types of responses from connecting to Google Play.
	private static final int				CONNECT_NONE = 0;
	private static final int				CONNECT_PENDING = -1;
	private static final int				CONNECT_SUCCESS = 1;
	private static final int				CONNECT_UNSUPPORTED = 2;
	
	// Private Members
	private Handler							_handler;
	private CustomPurchaseObserver			_purchaseObserver;
	private BillingService					_billingService;
	private boolean							_supported = false;
	
	// Public Members
	public int								connectionResult = CONNECT_NONE;
	public int								purchaseResponse = RESPONSE_NONE;
	public int								restoreResponse = RESPONSE_NONE;
	public String							purchaseStates = "";
	
	// Singleton
	public static BillingWrapper			instance;
	/**
	 * Overwritten with the key passed to connect just before the instance is constructed.
	 */
	public static String					B64EPK = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
	
	// Constructor
	public BillingWrapper()
	{
		trace( "BillingWrapper" );
		
		// Create the purchase observer.
		purchaseStates = "";
		_billingService = new BillingService();
		_billingService.setContext( GameActivity.getInstance() );
		// Creating the Handler inside runOnUiThread ties it to the main looper. This block may run
		// after the constructor returns, so _handler and _purchaseObserver can still be null until
		// then.
		GameActivity.getInstance().runOnUiThread( new Runnable()
		{
			public void run()
			{
				_handler = new Handler();
				_purchaseObserver = new CustomPurchaseObserver( _handler );
				ResponseHandler.register( _purchaseObserver );
			}
		});
		
		// Check if billing is supported.
		connectionResult = CONNECT_PENDING;
		if ( !_billingService.checkBillingSupported() )
		{
			connectionResult = CONNECT_UNSUPPORTED;
		}
	}

	private class CustomPurchaseObserver extends PurchaseObserver
	{
		public CustomPurchaseObserver(Handler p_handler)
		{
			super( GameActivity.getInstance(), p_handler );
		}

		@Override
		public void onBillingSupported(boolean p_supported)
		{
			// _supported gates instancePurchase and instanceRestorePurchases, which return
			// SEND_UNSUPPORTED until this callback reports true.
			_supported = p_supported;
			connectionResult = (_supported) ? CONNECT_SUCCESS : CONNECT_UNSUPPORTED;
			trace( "onBillingSupported with:\n    supported=" + p_supported );
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState p_purchaseState, String p_itemId, int p_quantity, long p_purchaseTime, String p_developerPayload)
		{
			// Convert the purchase state to an int.
			int state = 0;
			switch ( p_purchaseState )
			{
				case PURCHASED: { state = STATE_PURCHASED; } break;
				case CANCELED: { state = STATE_CANCELED; } break;
				case REFUNDED: { state = STATE_REFUNDED; } break;
				case SECURITY_ERROR: { state = STATE_SECURITY_ERROR; } break;
			}
			
			// Create the state string.
			String splitCharacter = "::";
			// For example, item "gem_pack" purchased with quantity 1, time 12345 and no payload
			// gives "gem_pack::0::1::12345::null".
			String stateString = p_itemId + splitCharacter + state + splitCharacter + p_quantity + splitCharacter + p_purchaseTime + splitCharacter + ((p_developerPayload == null) ? "null" : p_developerPayload);
			
			// Append the current state string.
			if (purchaseStates.length() > 0)
			{
				purchaseStates += ",";
			}
			purchaseStates += stateString;
			trace( "onPurchaseStateChange with:\n    stateString=" + stateString );
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase p_request, Consts.ResponseCode p_responseCode)
		{
			purchaseResponse = responseToInt( p_responseCode );
			trace( "onRequestPurchaseResponse with:\n    responseCode=" + p_responseCode );
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions p_request, Consts.ResponseCode p_responseCode)
		{
			restoreResponse = responseToInt( p_responseCode );
			trace( "onRestoreTransactionsResponse with:\n    responseCode=" + p_responseCode );
		}
	}
	
	// Methods
	public int responseToInt(Consts.ResponseCode p_responseCode)
	{
		// Any response code not listed below is returned as RESPONSE_NONE.
		int responseInt = RESPONSE_NONE;
		switch ( p_responseCode )
		{
			case OK: { responseInt = RESPONSE_OK; } break;
			case USER_CANCELED: { responseInt = RESPONSE_USER_CANCELED; } break;
			case SERVICE_UNAVAILABLE: { responseInt = RESPONSE_SERVICE_UNAVAILABLE; } break;
			case BILLING_UNAVAILABLE: { responseInt = RESPONSE_BILLING_UNAVAILABLE; } break;
			case ITEM_UNAVAILABLE: { responseInt = RESPONSE_ITEM_UNAVAILABLE; } break;
			case DEVELOPER_ERROR: { responseInt = RESPONSE_DEVELOPER_ERROR; } break;
			case ERROR: { responseInt = RESPONSE_UNKNOWN_ERROR; } break;
		}
		return responseInt;
	}
	
	public int instanceRestorePurchases()
	{
		trace( "instanceRestorePurchases" );
		int result = SEND_SUCCESS;

		// We send the restore purchase request.
		if ( !_supported )
		{
			result = SEND_UNSUPPORTED;
		}
		else if ( !_billingService.restoreTransactions() )
		{
			result = SEND_ERROR;
		}
		else
		{
			// Only a request the service accepted is marked pending; the observer later replaces
			// this with the final code.
			restoreResponse = RESPONSE_PENDING;
		}

		return result;
	}
	
	public int instancePurchase(String p_itemId, String p_payload)
	{
		trace( "instancePurchase with:\n    p_itemId=" + p_itemId + "\n    p_payload=" + p_payload );
		int result = SEND_SUCCESS;

		// We send the purchase request.
		if ( !_supported )
		{
			result = SEND_UNSUPPORTED;
		}
		else if (!_billingService.requestPurchase( p_itemId, p_payload ))
		{
			result = SEND_ERROR;
		}
		else
		{
			purchaseResponse = RESPONSE_PENDING;
		}

		return result;
	}
	
	public void instanceDisconnect()
	{
		trace( "instanceDisconnect" );
		
		// Each field is nulled after it is released, so a second call skips the release steps.
		if (_billingService != null)
		{
			_billingService.unbind();
			_billingService = null;
		}
		
		_handler = null;
		if (_purchaseObserver != null)
		{
			ResponseHandler.unregister( _purchaseObserver );
			_purchaseObserver = null;
		}
		
		// The results are reset so that a later connect starts with nothing pending or stale.
		purchaseStates = "";
		purchaseResponse = RESPONSE_NONE;
		restoreResponse = RESPONSE_NONE;
		connectionResult = CONNECT_NONE;
	}

	// Static Methods
	static private void trace(String p_string)
	{
		if ( DEBUG )
		{
			System.out.println( "BillingWrapper -> " + p_string );
		}
	}

	public static void disconnect()
	{
		if (instance != null)
		{
			instance.instanceDisconnect();
			instance = null;
		}
	}
	
	public static boolean connect(String p_key)
	{
		boolean status = true;
		
		// If an instance already exists, this returns false and keeps it along with its original
		// key; disconnect must be called before connecting with a new key.
		if (instance != null)
		{
			status = false;
		}
		else
		{
			B64EPK = p_key;
			instance = new BillingWrapper();
		}
		
		return status;
	}
	
	public static int restorePurchases()
	{
		// Before connect, this returns SEND_NOT_INITIALISED instead of reaching the instance.
		return (instance == null) ? SEND_NOT_INITIALISED : instance.instanceRestorePurchases();
	}
	
	public static int purchase(String p_itemId, String p_payload)
	{
		return (instance == null) ? SEND_NOT_INITIALISED : instance.instancePurchase( p_itemId, p_payload );
	}
	
	public static int getConnectionResult()
	{
		// This getter needs connect to have been called. Reading clears a final value back to
		// none, while a pending value is kept so polling can continue. For example, after a
		// success the first call returns 1 and the next returns 0.
		int result = instance.connectionResult;
		if ( instance.connectionResult != CONNECT_PENDING )
		{
			instance.connectionResult = CONNECT_NONE;
		}
		return result;
	}

	public static int getPurchaseResponse()
	{
		// This follows the same read-once rule: a final purchase code is returned once, then reset
		// to none.
		int response = instance.purchaseResponse;
		if ( instance.purchaseResponse != RESPONSE_PENDING )
		{
			instance.purchaseResponse = RESPONSE_NONE;
		}
		return response;
	}

	public static int getRestoreResponse()
	{
		// A final restore code is likewise returned once, then reset to none, while a pending code
		// is kept.
		int response = instance.restoreResponse;
		if ( instance.restoreResponse != RESPONSE_PENDING )
		{
			instance.restoreResponse = RESPONSE_NONE;
		}
		return response;
	}
	
	public static String getUpdatedPurchases()
	{
		String states = "";
		
		// Returns every state string queued since the last call and empties the queue, so each
		// change is delivered only once.
		states += instance.purchaseStates;
		instance.purchaseStates = "";
		
		return states;
	}
	
	public static void startMelmeTecSession(String p_apiKey)
	{
		trace("startMelmeTecSession");
		// Tells Security to use MelmeTec, which then applies to later purchases.
		Security.useMelmeTec = true;
		MelmeTecSDK.startSession(GameActivity.getInstance(), p_apiKey);
	}
			
	public static void stopMelmeTecSession()
	{
		trace("stopMelmeTecSession");
		// Stops the session started by startMelmeTecSession; the Security flag set there is not
		// cleared here.
		MelmeTecSDK.stopSession(GameActivity.getInstance());
	}
}
