/*
 * Static bridge between a game activity and the session SDK, driven by polling from the game side.
 * initialise stores the app id and callback scheme, and startSession reads them to create, init
 * and authenticate the session. Each step chains to the next: a successful authentication calls
 * requestMe, the profile callback calls requestFriends, and the friends callback stores the
 * friends result or a failure state. The game polls getSessionState and the two string getters,
 * which turn the stored JSON into delimited strings and clear it, so each result is handed out
 * once. All state lives in static fields shared by the callbacks and getters, and closeSession
 * resets them.
 */
package com.obdania.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Platform;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.Session;
import com.cydefen.sdk.SessionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.haxe.nme.GameActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TangoWrapper
{
	/***** CONSTANTS *****/
	private static final boolean DEBUG = true;
	
	/**
	 * Codes for the first field of each action in sendTextMessage; PLATFORM_UNKNOWN and any other
	 * value fall to the default case and map to Platform.PlatformAny.
	 */
	public static final int PLATFORM_ANY = 0;
	public static final int PLATFORM_IOS = 1;
	public static final int PLATFORM_ANDROID = 2;
	public static final int PLATFORM_UNKNOWN = 3;	
	
	/**
	 * The callbacks test sessionState > SESSION_STATE_PENDING, so this order matters: NONE and
	 * PENDING block profile handling, while CONNECTED and every failure code let it through.
	 */
	public static final int SESSION_STATE_NONE = -1;
	public static final int SESSION_STATE_PENDING = 0;
	public static final int SESSION_STATE_CONNECTED = 1;
	public static final int SESSION_STATE_CLOSED = 2;
	public static final int SESSION_STATE_FAILED_INIT = 3;
	public static final int SESSION_STATE_FAILED_CREATE = 4;
	public static final int SESSION_STATE_FAILED_AUTHENTICATE = 5;
	public static final int SESSION_STATE_FAILED_NOT_INSTALLED = 6;
	public static final int SESSION_STATE_FAILED_NO_SDK_SUPPORT = 7;
	public static final int SESSION_STATE_FAILED_ADDRESS_BOOK_NOT_READY = 8;
	public static final int SESSION_STATE_FAILED_UNKNOWN = 9;	
		
	/**
	 * Platform string used by parseContactInfoJSON when a contact has no SupportedPlatforms array.
	 */
	public static final String DEFAULT_PLATFORMS = "IOS::ANDROID";
	public static final String DEFAULT_IMG_URL = "http://sdk.tango.me/assets/t/tango/sdk/profile_placeholder_2x.png";
	
	/***** MEMBER VARS *****/
	public static String APP_ID = "";
	/**
	 * Must be set by initialise before startSession passes it to session.init;
	 * TangoTokenReceiverService also uses it as the scheme of its error URI.
	 */
	public static String CALLBACK_SCHEME = "";
	
	private static Session session;
	
	/**
	 * Starts at NONE, is set by startSession and the callbacks, and goes back to NONE only in
	 * closeSession.
	 */
	private static int sessionState = SESSION_STATE_NONE;
	private static String sessionErrorMessage = null;
	/**
	 * Buffers filled by callbacks and cleared by the getters once serialized, so a getter returns
	 * a given result only once.
	 */
	private static JSONObject myProfileJSON = null;
	private static JSONObject friendsProfilesJSON = null;
	private static boolean friendsProfilesError = false;
	
	/***** CALLBACKS *****/
	private static Callback onMyProfileCallback = new Callback() 
	{
		@Override
		public void process(Response p_response) 
		{
	    	// Only process the response if we haven't manually changed session state (i.e. closed)
			if(sessionState > SESSION_STATE_PENDING)
			{
				Integer errorCode = p_response.getErrorCode();
				trace("Got my profile callback with\n"
						+ "    requedId=" + p_response.getRequestId() + "\n"
						+ "    errorCode=" + errorCode);
				// Stored whatever the error code, and with no check, unlike the friends callback.
				myProfileJSON = p_response.getResult();
				
				//Now that we have the details, get the friends profiles
				TangoWrapper.requestFriends();
			}
		}
	};
	private static Callback onFriendsProfilesCallback = new Callback() 
	{
		@Override
		public void process(Response p_response) 
		{
	    	// Only process the response if we haven't manually changed session state (i.e. closed)
			if(sessionState > SESSION_STATE_PENDING)
			{
				Integer errorCode = p_response.getErrorCode();
				trace("Got friends profiles callback with\n"
						+ "    requedId=" + p_response.getRequestId() + "\n"
						+ "    errorCode=" + errorCode);
				// The getter never clears this flag, so getFriendListString keeps returning
				// "error" until closeSession.
				friendsProfilesError = !(errorCode == 0);
				
				if(!friendsProfilesError)
				{
					friendsProfilesJSON = p_response.getResult();
				}
				else
				{
					//Retrieve Failed
					if(errorCode == ErrorCode.TANGO_SDK_ADDRESS_BOOK_NOT_READY.getValue())
					{
						sessionState = SESSION_STATE_FAILED_ADDRESS_BOOK_NOT_READY;
						trace("Connection failed - Address book not ready");
					}
					else
					{
						sessionState = SESSION_STATE_FAILED_UNKNOWN;
						trace("Connection failed - friends");
					}
					
					friendsProfilesJSON = null;
					friendsProfilesError = true;
					sessionErrorMessage = p_response.getErrorText();
				}
			}
		}
	};
	private static Callback onMessageSentCallback = new Callback() 
	{
		@Override
		public void process(Response p_response) 
		{
			Integer errorCode = p_response.getErrorCode();
			trace("Got message sent callback with\n"
					+ "    requedId=" + p_response.getRequestId() + "\n"
					+ "    errorCode=" + errorCode);
		}
    };
	private static Callback onAuthenticateCallback = new Callback() 
	{
		@Override
		public void process(Response p_response) 
		{
			// Only a response that arrives while the session is pending is used; after
			// closeSession the state is NONE and the response is ignored.
			if(sessionState == SESSION_STATE_PENDING)
			{
				Integer errorCode = p_response.getErrorCode();
				trace("Got authenticate callback with\n"
						+ "    requedId=" + p_response.getRequestId() + "\n"
						+ "    errorCode=" + errorCode);
				
				//Connection is ok
				if(errorCode == 0)
				{
					sessionState = SESSION_STATE_CONNECTED;
					// Starts the profile-then-friends chain, the same as the already-authenticated
					// branch in startSession.
					requestMe();
					trace("Connected on Callback");
				}
				else //Connection failed
				{
					if(errorCode == ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue())
					{
						sessionState = SESSION_STATE_FAILED_NOT_INSTALLED;
						trace("Connection failed - Tango not installed");
					}
					else if(errorCode == ErrorCode.TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT.getValue())
					{
						sessionState = SESSION_STATE_FAILED_NO_SDK_SUPPORT;
						trace("Connection failed - No sdk support");
					}
					else
					{
						sessionState = SESSION_STATE_FAILED_AUTHENTICATE;
						trace("Connection failed - authenticate");
					}
					
					sessionErrorMessage = p_response.getErrorText();
				}
			}
		}
    };
	
	
    /***************************
     * PUBLIC HELPER FUNCTIONS * 
     ***************************/ 
	
	//initialise
	public static boolean initialise(String p_appId, String p_callbackScheme)
	{
		trace("Initialise with\n"
				+ "    p_appId=" + p_appId + "\n"
				+ "    p_callbackScheme=" + p_callbackScheme);
		
		//Set app details 
	    APP_ID = p_appId;
	    CALLBACK_SCHEME = p_callbackScheme;
	    
	    return true;    
	}
	
	//Start Session
	public static void startSession()
	{
		trace("Starting session with\n"
				+ "    APP_ID=" + APP_ID + "\n"
				+ "    CALLBACK_SCHEME=" + CALLBACK_SCHEME);
	    
		//Create session
	    session = SessionFactory.getSession();
	    
	    // Checks run in order (create, init, authentication), so the first failure decides the
	    // reported state and later steps are skipped.
	    if(session == null)
		{
	    	trace("Failed creation on startSession");
	    	sessionState = SESSION_STATE_FAILED_CREATE;
		}
	    else if(!session.init(GameActivity.getInstance(), APP_ID, CALLBACK_SCHEME))
		{
	    	trace("Failed init on startSession");
	    	sessionState = SESSION_STATE_FAILED_INIT;
		}
	    else if(!session.isAuthenticated())
		{
	    	//If not authenticated already, start authentication process
	    	int responseId = session.authenticate(GameActivity.getInstance(), onAuthenticateCallback);	    	
	    	trace("Authenticating with\n"
	    			+ "    responseId=" + responseId);
	    	// Stays pending until onAuthenticateCallback sets CONNECTED or a failure code.
	    	sessionState = SESSION_STATE_PENDING;
		}
	    else
	    {
	    	//Already authenticated
	    	trace("Connected on startSession");
			sessionState = SESSION_STATE_CONNECTED;
	    	requestMe();
	    }
	}
	
	//Close Session
	public static void closeSession()
	{
		// Setting NONE makes any profile or friends response still in flight be ignored by its
		// callback's state check.
		sessionState = SESSION_STATE_NONE;
		session = null;
		
		myProfileJSON = null;
	    sessionErrorMessage = null;
	    friendsProfilesJSON = null;
	    friendsProfilesError = false;
	}
	
	//Sending message
	public static boolean sendTextMessage(String p_messageText, String p_description, String p_accountIds, String p_thumbnailURL, String p_actions)
	{
		trace("Sending Text Message with\n"
				+ "    messageText=" + p_messageText + "\n"
				+ "    description=" + p_description + "\n"
				+ "    accountIds=" + p_accountIds + "\n"
				+ "    thumbnailURL=" + p_thumbnailURL + "\n"
				+ "    actions=" + p_actions);
		
		//Parse the actions string (A|B|C)
		//  A = PLATFORM::TEXT::BUTTON_TEXT::URL_KEY
		//  e.g. 0::Cool demo::Try it out::cool-demo
		HashMap<Platform, MessagingAction> actionMap = new HashMap<>();
		// For example "0::Cool demo::Try it out::cool-demo|2::Play::Go::k2" gives PlatformAny
		// mapped to MessagingAction("Try it out", "Cool demo", "cool-demo") and PlatformAndroid
		// mapped to MessagingAction("Go", "Play", "k2"). A later action for the same platform
		// replaces the earlier one. Each action needs at least four fields and a numeric first
		// field, or the split and parse throw.
		if(p_actions != null)
		{
			String[] actions = p_actions.split("\\|");
			int i = -1;
			int l = actions.length;
			while(++i < l) {
				String[] vals = actions[i].split("::");
				//Convert platform to enum
				Platform platform;
				switch (Integer.parseInt(vals[0]))
				{
				case PLATFORM_ANY:
					platform = Platform.PlatformAny;
					break;
				case PLATFORM_IOS:
					platform = Platform.PlatformIOS;
					break;
				case PLATFORM_ANDROID:
					platform = Platform.PlatformAndroid;
					break;
				default:
					platform = Platform.PlatformAny;
					break;
				}
				actionMap.put(platform, new MessagingAction(vals[2], vals[1], vals[3]));
			}
		}
		
		//Create array of account ids
		List<String> recipients = new ArrayList<String>();
		// p_accountIds must be non-null; "a,b" becomes ["a", "b"], with no trimming of spaces.
		String[] ids = p_accountIds.split(",");
		int i = -1;
		int l = ids.length;
		while(++i < l) {
			recipients.add(ids[i]);
		}
		
		//Send
		session.sendMessageToRecipients(GameActivity.getInstance(), recipients, p_description, p_thumbnailURL, p_messageText, actionMap, onMessageSentCallback);
		// Returns true once the send is queued; the send result is only traced in
		// onMessageSentCallback.
		return true;	
	}
	
	//Getting info
	public static boolean requestFriends()
	{
		trace("Requesting friends");
		// Uses the session set by startSession; after closeSession it is null.
		session.getFriendsProfiles(GameActivity.getInstance(), onFriendsProfilesCallback);
		return true;
	    
	}
	public static boolean requestMe()
	{
		trace("Requesting me");
		session.getMyProfile(GameActivity.getInstance(), onMyProfileCallback);
		return true;
	    
	}
	
	//State
	public static int getSessionState()
	{
		return sessionState;
	}
	public static String getCurrentUserDetails()
	{
		String details = null;
		// Returns null until a profile arrives, and null again after one call until a new profile
		// is stored.
		if(myProfileJSON != null)
		{
		    details = parseMyProfileJSON(myProfileJSON);
		    myProfileJSON = null;
		    trace("Someone wants my details: " + details);
		}
		
	    return details;  
	}
	public static String getFriendListString() 
	{
	    String details = null;
	    // The result is "error" after a friends failure, the serialized list or "none" when a
	    // result is waiting, and null otherwise.
	    if(friendsProfilesError) details = "error";
	    else if(friendsProfilesJSON != null)
	    {
	    	details = parseFriendsProfilesJSON(friendsProfilesJSON);
	    	friendsProfilesJSON = null;
	    	trace("Someone wants friends details: " + details);
	    }
	    
	    return details;
	}
	public static String getSessionErrorMessage()
	{
		return sessionErrorMessage;
	}
	
	
    /***************************
     * PRIVATE HELPER FUNCTIONS * 
     ***************************/   
	
	//Parse contact info JSON into a string (A|B)
	//  A = PLATFORM[::PLATFORM]
	//  B = PROFILE_PHOTO_URL|ACCOUNT_ID|FIRST_NAME|LAST_NAME|APP_INSTALLED
	private static String parseContactInfoJSON(JSONObject p_json, String p_defaultFirstName)
	{
		// Builds for example "IOS::ANDROID|url|id|Ann|Lee|1", where the last field is 1 only when
		// AppInstalled is true.
		int appInstalled = 0;
		trace("Getting contact info\n"
				+ "    p_json=" + p_json.toString());
		
		//Get values
		String platformString = "";
	    String imgUrl = p_json.optString("ProfilePhotoUrl", DEFAULT_IMG_URL);
	    String accountId = p_json.optString("AccountId", "guest");
	    String firstName = p_json.optString("FirstName", p_defaultFirstName);
	    String lastName = p_json.optString("LastName", "");
	    if(p_json.optBoolean("AppInstalled", false)) appInstalled = 1;
	    
	    //Parse JSON array of Platforms
	    JSONArray platforms = p_json.optJSONArray("SupportedPlatforms");
	    // Only a missing array uses the defaults; an empty array gives an empty platform field.
	    if(platforms == null)
	    {
	    	//No platforms in returned info so use defaults
	    	platformString = DEFAULT_PLATFORMS;
	    }
	    else
	    {
	    	int i = -1;
			int l = platforms.length();
			while(++i < l) {
				if(i > 0) platformString += "::";
				try {
					// If an element fails here, its "::" separator has already been added and the
					// element is left out.
					platformString += platforms.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    }
	    
	    //Create string
	    String detailsString = platformString + "|" + imgUrl + "|" + accountId + "|" + firstName + "|" + lastName + "|" + appInstalled;	    
	    return detailsString;
	}	
	
	//Build friend list string (with commas separating each friend, with sub fields for a friend separated using vertical bars)
	private static String parseFriendsProfilesJSON(JSONObject p_profile) 
	{		
	    //Get subentry profiles
	    String detailsString = "";
		try 
		{			
			//Get friends
			JSONArray friends = p_profile.getJSONArray("Friends");
			if(friends != null)
			{
				int i = -1;
				int l = friends.length();
				while(++i < l) {
					// Friends are joined with commas, so a field that itself holds a comma can't
					// be told apart when the string is split.
					if(i > 0) detailsString += ",";
					detailsString += parseContactInfoJSON(friends.getJSONObject(i), "Friend");
				}
			}
		}
		catch (JSONException e) { }
		
		//Check to see if no friends found
	    if(detailsString.length() == 0) detailsString = "none";
	    // A missing Friends key throws before anything is added, so the result becomes "none"; an
	    // exception partway through keeps the friends built so far.
	    return detailsString;
	}
	
	//Build my profile string
	private static String parseMyProfileJSON(JSONObject p_profile) 
	{		
		//Get subentry profiles
	    String detailsString = "";
		try 
		{
			//Get subprofile list
			JSONArray contacts = p_profile.getJSONArray("Profile");
			if(contacts != null)
			{
				// Only the first Profile entry is used; a missing or empty Profile array throws,
				// is caught, and gives "".
				detailsString = parseContactInfoJSON(contacts.getJSONObject(0), "Me");
			}
		}
		catch (JSONException e) { }
		
	    return detailsString;
	}
	
	//String tracing
	private static void trace(String p_string)
	{
		// DEBUG is a compile-time true, so every trace, including message text and profile JSON,
		// goes to standard output.
		if(DEBUG)
		{
			System.out.println("TangoWrapper -> " + p_string);
	    }
	}
}
