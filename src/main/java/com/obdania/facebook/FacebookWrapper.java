package com.obdania.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.haxe.nme.GameActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper 
{
	private static final boolean DEBUG = true;
	
	// PUBLIC STATIC 
	//================================================================================
	public static final String DEFAULT_IMG_URL = "http://b.static.ak.fbcdn.net/rsrc.php/v1/yo/r/UlIqmHJn-SK.gif";
	public static final String DEFAULT_PLATFORMS = "IOS::ANDROID";
	public static final int PLATFORM_IOS = 1;
	public static final int PLATFORM_ANDROID = 2;
	public static final int PLATFORM_ANY = 0;
	public static final int PLATFORM_UNKNOWN = 3;
	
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
	public static final int SESSION_STATE_NONE = -1;
	
	private static final String REQUEST_ME = "me";
	private static final String REQUEST_FRIENDS = "me/friends";
	private static final String REQUEST_STORY_OBJECT = "me/objects/";
	private static final String REQUEST_STORY_ACTION = "me/";
	
	public static String APP_ID = "";
	public static String CALLBACK_SCHEME = "";
	
	// PRIVATE STATIC 
	//================================================================================
	private static int sessionState = SESSION_STATE_NONE;
	private static String sessionErrorMessage = null;
	public static Collection<GraphUser> selectedUsers = null;
	public static List<GraphUser> myFriends = null;
	public static String myFriendsString = null;
	public static GraphUser myUser = null;
	public static String myUserString = null;
	public static int requestState = -1;
	public static boolean loginFailed = false;
	private static boolean pendingPublishReauthorization = false;
	private static List<String> queuePublishStories = null;
	private static boolean isQueuePublishStoriesFree = true;
	
	// FACEBOOK EVENT	LISTENERS
	//================================================================================	
	 
	// Session Callback
	private static Session.StatusCallback sessionCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	System.out.println("Session.StatusCallback() call()");
	        // When an exception is passed, its message is kept and a pending publish reauthorization
	        // is given up, but onSessionStateChange() is not called, so loginFailed is not set on that path.
	        if (exception != null) {
	        	System.err.println(state + " - " + exception.getMessage());
	        	sessionErrorMessage = exception.getMessage();
	        	pendingPublishReauthorization = false;
	        } else
	        	FacebookWrapper.onSessionStateChange(session, state, exception);
	    }
	};
	
	// Callback for req me
	private static Request.GraphUserCallback graphUserCallback = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(GraphUser p_user, Response p_response) 
		{
			System.out.println("Request.GraphUserCallback() onCompleted()");
			
			// Make sure any request has completed
			if (p_response.getRequest().getGraphPath().equals(REQUEST_ME)) 
			{
				if (p_user != null) 
				{
					System.out.println("ME: " + p_user.getName() + "   ID: " + p_user.getId() + " || " + p_user.toString());
					
					myUser = p_user;
					myUserString = parseGraphUser(p_user, "You");
					System.out.println("ME: " + myUserString);
				}
			}
		}
	};
	
	// Callback for req friend list
	private static Request.Callback graphUserListCallback = new Request.Callback() {

		@Override
		public void onCompleted(Response p_response) 
		{
			System.out.println("Request.graphUserListCallback() onCompleted()");
			
			// A null list means the response had no graph object or no data array. That is stored
			// as "error"; an empty list is stored as "none".
			List<GraphUser> users = getRequestFriendResults(p_response);

			if (users != null) 
			{
				String usersListString = "";
				for (GraphUser user : users) 
				{
					// Each friend is one pipe-separated record from parseGraphUser(). Records are
					// joined with commas.
					if (usersListString.length() > 0)
						usersListString += ",";
					
					usersListString += parseGraphUser(user, "Friend");
				}
				myFriends = users;
				myFriendsString = usersListString;
				if (myFriendsString.length() == 0)
					myFriendsString = "none";
			}
			else
				myFriendsString = "error";
			
			System.out.println("FRIENDS: " + myFriendsString);
		}
	};
	
	// FACEBOOK USER INTERFACE
	//================================================================================

	// ================================
	// INIT
	// Stores the app id and callback scheme
	public static boolean initialise(String p_appId, String p_callbackScheme) 
	{
		trace("Initialise with\n"
			+ "    p_appId=" + p_appId + "\n"
			+ "    p_callbackScheme=" + p_callbackScheme);

		APP_ID = p_appId;
		CALLBACK_SCHEME = p_callbackScheme;
		
		return true;
	}
	
	// ================================
	// SESSION 
	
	// startSession();
	// Desc: Check and request openActiveSession, and call callbacks
	public static void startSession() 
	{
		System.out.println("startSession()");
		
		// Invalidate session
		closeSession();
		
	    // start Facebook Login
	    Session session = Session.getActiveSession();
	    // closeSession() above leaves the active session closed when it was open. A session that
	    // exists but was never opened is not replaced here.
	    if (session == null || session.isClosed()) 
	    {
	        // Open a new active session, allowing the login UI
	        Session.openActiveSession(GameActivity.getInstance(), true, sessionCallback);
	    }
	}
	
	// closeSession();
	// Desc: Close session
	public static void closeSession() 
	{
		System.out.println("closeSession()");
		
		Session session = Session.getActiveSession();
	    // The callback is removed before close() so closing doesn't feed a CLOSED state back into
	    // onSessionStateChange().
	    if (session != null && session.getState().isOpened()) 
	    {
	    	// Detach our callback and close the open session
	    	session.removeCallback(sessionCallback);
	    	session.close();
	    }
	    
	    // Empty the data
	    selectedUsers = null;
	    myFriends = null;
	    myFriendsString = null;
	    myUser = null;
	    myUserString = null;
	    loginFailed = false;

	    //Clear out the publish stories queue too
	    queuePublishStories = new ArrayList<String>();
	    isQueuePublishStoriesFree = true;
	}	
	
	// sendTextMessage();
	// Desc: Send text message, aka. request dialog
	public static boolean sendTextMessage(String p_messageText, String p_description, String p_accountIds, String p_thumbnailURL, String p_actions)
	{
		sendRequestDialog(p_description, p_messageText, null, p_accountIds);
		return true;
	}
	
	// requestFriends();
	// Desc: Request friends
	public static boolean requestFriends() 
	{
		System.out.println("requestFriends()");
		
		Session session = Session.getActiveSession();
		
		Request requestFriends = createRequestFriends(session);
		
		requestFriends.setCallback(graphUserListCallback);
		requestFriends.executeAsync();
		
		return true;
	}
	
	// requestMe();
	// Desc: Request me
	public static boolean requestMe()
	{
		System.out.println("requestMe()");
		
		Session session = Session.getActiveSession();
		
	    Request.executeMeRequestAsync(session, graphUserCallback);
	    
	    return true;
	}
	
	// ================================
	// GETTERS
	
	// getSessionState();
	// Desc: returns the current state of this manager.
	public static int getSessionState() 
	{
		Session session = Session.getActiveSession();
		
		SessionState state = null;
		
		if (session != null)
			state = session.getState();
		
		int s = SESSION_STATE_NONE;
		
		// loginFailed takes priority over the session state. It is cleared only by closeSession().
		if (loginFailed) {
			s = SESSION_STATE_FAILED_AUTHENTICATE;
		} else if (state != null) {
		
			// CREATED, CREATED_TOKEN_LOADED and OPENING all count as pending. Both OPENED states
			// count as connected.
			switch(state) {
			case CLOSED:
				s = SESSION_STATE_CLOSED;
				break;
			case CLOSED_LOGIN_FAILED:
				s = SESSION_STATE_FAILED_AUTHENTICATE;
				break;
			case CREATED:
				s = SESSION_STATE_PENDING;
				break;
			case CREATED_TOKEN_LOADED:
				s = SESSION_STATE_PENDING;
				break;
			case OPENED:
				s = SESSION_STATE_CONNECTED;
				break;
			case OPENED_TOKEN_UPDATED:
				s = SESSION_STATE_CONNECTED;
				break;
			case OPENING:
				s = SESSION_STATE_PENDING;
				break;
			default:
				s = SESSION_STATE_FAILED_UNKNOWN;
				break;
			}
		}
				
		return s;
	}
	
	// getSelectedUsers();
	// Desc: After user request a dialog, this contains the resulting users.
	public static String getSelectedUsers() 
	{
		System.out.println("getSelectedUsers()");
		
		String userList = "";
		
		if (selectedUsers != null && selectedUsers.size() > 0) 
		{
			for (GraphUser user : selectedUsers)
			{
				// Every name is followed by a comma, so a single user gives "Ann,". An empty or
				// null selection returns a placeholder text instead.
				userList += user.getName() + ",";
			}
		}
		else
			userList = "<No friends selected>";
		
		return userList;
	}
	
	// getCurrentUserDetails();
	// Desc: Returns the current signed in user's details
	public static String getCurrentUserDetails() {
		System.out.println("getCurrentUserDetails()");
		return myUserString;
	}
	
	// getFriendListString();
	// Desc: Returns the results of the request friend list
	public static String getFriendListString() {
		System.out.println("getFriendListString()");
		return myFriendsString;
	}
	
	// getSessionErrorMessage();
	// Desc: If connection failed, facebook passes an error message, get here
	public static String getSessionErrorMessage() {
		return sessionErrorMessage;
	}
	
	// ================================
	// REQUESTS
	// Push notifications
	
	public static int getRequestState() {
		return requestState;
	}
	
	// sendRequestDialog();
	// Desc: Clean user interface to send to selected friend lists
	public static void sendRequestDialog(final String p_title, final String p_message, final String p_data, final String p_ids) 
	{
		// -1 means the dialog has not completed yet. The listener sets 0 on cancel, error or no
		// request id, and 1 when a request id comes back.
		requestState = -1;
		
		 GameActivity.getInstance().runOnUiThread(new Runnable() {
	         public void run() {
	        	 
        		Bundle params = new Bundle();
        		params.putString("title", p_title);
        		params.putString("message", p_message);
        		
	        	// "to" and "data" are sent only when non-empty, so the dialog lets the user choose
	        	// recipients when p_ids is blank.
	        	if (p_ids != null && p_ids.length() > 0)
		        	params.putString("to", p_ids);
	        	if (p_data != null && p_data.length() > 0)
		        	params.putString("data", p_data);
	        	
	        	WebDialog requestsDialog = (
	        			new WebDialog.RequestsDialogBuilder(GameActivity.getInstance(),
	        					Session.getActiveSession(),
	        					params))
	        			.setOnCompleteListener(new WebDialog.OnCompleteListener() {

	        				@Override
	        				public void onComplete(Bundle values,
	        						FacebookException error) {
	        		        	requestState = 0;
	        		        	
	        		        	if (error != null) {
	        		        		if (error instanceof FacebookOperationCanceledException)
	        		        		{}
	        		        	} else {
	        		                final String requestId = values.getString("request");
	        		                if (requestId != null) {
	        		                    // Request sent
	        		                	requestState = 1;
	        		                } 
	        		        	}
	        					
	        				}
	        			})
	        			.build();
	        	// just show it
	        	requestsDialog.show();
	         }
		 });
	}
	    

	// ================================
	// STORIES
	// Announce achievements
	
	// sendStory();
	// Desc: Message to feed
	// p_story: JSON string with "object_namespace", "action_namespace", "object" and "action" entries.

	public static void sendStory(String p_story) {
		
		// The queue is null until closeSession() has run at least once (startSession() calls it).
		// Stories sent before that are ignored.
		if (queuePublishStories != null) {
			queuePublishStories.add(p_story);
			// When a story is already in flight, it only joins the queue and is picked up when the
			// current one's action callback fires.
			if (isQueuePublishStoriesFree)
				publishStory();
		}
	}
		
	
	// isHasPublishStoryPermission();
	// Desc: Whether the session has the publish permission (or a reauthorization for it is pending).
	public static boolean isHasPublishStoryPermission() 
	{
		// While a publish reauthorization is pending this reports true, even though the permission
		// has not been granted yet.
		if (!pendingPublishReauthorization) {
			Session session = Session.getActiveSession();
			if (session == null) {
				return false;
			} else {
				Collection<String> permissions = session.getPermissions();
				if (!permissions.contains(PUBLISH_PERMISSIONS))
					return false;
			}
		}
		
		return true;
	}
	
	// ================================
	// Private functions
	private static List<GraphUser> getRequestFriendResults(Response response) {
	    GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
	    if (multiResult == null)
	    	return null;
	    GraphObjectList<GraphObject> data = multiResult.getData();
	    if (data == null)
	    	return null;
	    return data.castToListOf(GraphUser.class);
	}
	
	private static Request createRequestFriends(Session session) {
	    Request request = Request.newGraphPathRequest(session, REQUEST_FRIENDS, null);
	    
	    // The field set is joined into a single "fields" parameter. HashSet order is unspecified,
	    // so the order of the names in it may vary.
	    Set<String> fields = new HashSet<String>();
	    String[] requiredFields = new String[] {
	        "id",
	        "name",
	        "picture",
	        "installed"
	    };
	    fields.addAll(Arrays.asList(requiredFields));

	    Bundle parameters = request.getParameters();
	    parameters.putString("fields", TextUtils.join(",", fields));
	    request.setParameters(parameters);

	    return request;
	}	
	
	private static String parseGraphUser(GraphUser p_user, String p_defaultFirstName) {
		//returns string for game to parse c++ struct side
		String s = "";
		String imgSrc = FacebookWrapper.DEFAULT_IMG_URL;
		JSONObject picture = (JSONObject) p_user.getProperty("picture");
		if (picture != null) {
			picture = picture.optJSONObject("data");
		}
		/*
		"url" : "http://example.com/image.jpg",
		"width" : 50,
		"height" : 50 */
		String pictureUrl = ((picture == null) ? "" : picture.optString("url", ""));
		
		if (pictureUrl != null && pictureUrl.length() > 0)
			imgSrc = pictureUrl;
		
		String uid = p_user.getId();
		String firstName, lastName;
		firstName = p_user.getFirstName();
		lastName = p_user.getLastName();
		// When no first name is available, the full name goes into the first-name field and the
		// last name is left empty. p_defaultFirstName is not used.
		if (firstName == null || firstName.length() == 0) {
			firstName = p_user.getName();
			lastName = "";
		}
		
		Boolean installed = (Boolean) p_user.getProperty("installed");
		
		int install;
		// An absent "installed" property maps to -1, so the game side can tell unknown apart from
		// 0.
		if (installed == null) 
			install = -1;
		else
			install = installed ? 1 : 0;
			
		s += "";					//nature pf userdata depending on caller
		s += "|" + imgSrc; 	// user Photo 
		s += "|" + uid;		// user id 
		s += "|" + firstName;		// First Name 
		s += "|" + lastName; 	// Last Name 
		s += "|" + install; 	// 1 installed, 0 not installed, -1 unknown
		
		return s;
	}
	
	private static final String PUBLISH_PERMISSIONS = "publish_actions";
	
	private static void publishStory() 
	{
		if (queuePublishStories.size() == 0) {
			isQueuePublishStoriesFree = true;
			return;
		}
		
		// This runs only while no story is in flight. getPublishStoryPermission() returns false
		// only when publish_actions is already granted. Otherwise the story stays queued and the
		// queue resumes from onSessionStateChange once the token is updated.
		if (isQueuePublishStoriesFree && !getPublishStoryPermission()) {
			
			isQueuePublishStoriesFree = false;
			
			String story = queuePublishStories.get(0);
			
			// The story is dequeued before its JSON is parsed, so a malformed story is dropped
			// rather than retried. The catch below then frees the queue and goes on with the next.
			queuePublishStories.remove(0); //Remove from the queue since we're processing it.
			
			try {
				JSONObject storyObject = new JSONObject(story);
				
				JSONObject objectData = storyObject.getJSONObject("object");
				JSONObject actionData = storyObject.getJSONObject("action");
				
				RequestBatch requestBatch = new RequestBatch();
				
				Bundle objectParams = new Bundle();
				objectParams.putString("object", objectData.toString());

				Request.Callback objectCreateCallback = new Request.Callback() 
					{
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) 
							{
								trace("publishStory: objectCallback.onCompleted error: " + error.getErrorMessage());
							} 
						}
					};
				
				Request objectRequest = new Request(
							Session.getActiveSession(), 
							REQUEST_STORY_OBJECT + storyObject.getString("object_namespace"),
							objectParams,
							HttpMethod.POST,
							objectCreateCallback );
				// Naming this batch entry lets later requests in the same batch refer to its
				// result. The action request is added after it for that reason.
				objectRequest.setBatchEntryName("objectCreate");
				requestBatch.add(objectRequest);
				
				
				Bundle actionParams = new Bundle();
				// Only String values are copied into the action parameters. Numbers, booleans,
				// nested objects and arrays in "action" are silently skipped.
				Iterator<String> keys = actionData.keys();
				while(keys.hasNext()) 
				{
					String key = keys.next();
					if (actionData.get(key) instanceof String) {
						actionParams.putString(key, (String) actionData.get(key));
					}
				}
				
				Request.Callback actionCreateCallback = new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						FacebookRequestError error = response.getError();
						if (error != null) 
						{
							trace("publishStory: actionCallback.onCompleted error: " + error.getErrorMessage());
							
							isQueuePublishStoriesFree = true;
							publishStory();
						} 
						else //we're ok
						{
							String actionId = null;
							try {
								actionId = response.getGraphObject().getInnerJSONObject().getString("id");
							}
							catch (JSONException ex)
							{
								trace("publishStory: actionCallback.onCompleted JSON error " + ex.getMessage());
							}
							
							trace("publishStory ===> " + actionId);
							
							//Let's go again!
							isQueuePublishStoriesFree = true;
							publishStory();
						}
					}
				};
				
				Request actionRequest = new Request(
							Session.getActiveSession(), 
							REQUEST_STORY_ACTION + storyObject.getString("action_namespace"),
							actionParams,
							HttpMethod.POST,
							actionCreateCallback);
				requestBatch.add(actionRequest);
				
			    // The batch is started from the UI thread, the same thread the dialogs in this
			    // class use.
			    GameActivity.getInstance().runOnUiThread(new Runnable()
			    {
			       public void run() 
			       {
		                requestBatch.executeAsync();	       }
			    });
			} 
			catch (JSONException ex) {
				trace("publishStory JSON error " + ex.getMessage());
				
				isQueuePublishStoriesFree = true;
				publishStory();
			}
		}
	}
	
	// Returns false only when the active session already has the publish permission;
	// otherwise requests it (if possible) and returns true.
	private static boolean getPublishStoryPermission() 
	{
		// A pending reauthorization, or no active session, also returns true. In both cases
		// publishStory() leaves the queue untouched.
		if (!pendingPublishReauthorization) 
		{
			Session session = Session.getActiveSession();
			if (session != null){
			    if (!session.getPermissions().contains(PUBLISH_PERMISSIONS)) 
			    {
			        // This is set before the request so repeated calls don't open a second
			        // permission prompt. It is cleared on OPENED_TOKEN_UPDATED, or when the request fails.
			        pendingPublishReauthorization = true;
			        Session.NewPermissionsRequest newPermissionsRequest = new Session
			                .NewPermissionsRequest(GameActivity.getInstance(), Arrays.asList(PUBLISH_PERMISSIONS));
			        session.requestNewPublishPermissions(newPermissionsRequest);
			        
			        return true;
			    }
			    
			    return false;
			}
		}
		
		return true;
	}
	
	// ================================
	// Session call back
	private static void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
		System.out.println("onSessionStateChange()");
		System.out.println("The state is: " + state);
		
	    if (session != null && session.isOpened()) 
	    {
	    	// OPENED_TOKEN_UPDATED with a pending reauthorization means the publish permission
	    	// request finished, so a waiting queue is resumed.
	    	if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) 
	    	{
	    		//Got reauthorized, publish the queue
	            pendingPublishReauthorization = false;
	            
	            if (isQueuePublishStoriesFree)
	            	publishStory();
	        } 
    		//if state = opened_token_updated then we have new publish stories permission
    		//if state = opened then we have initial authorization for read permissions
	    	else if (state == SessionState.OPENED)
	    	{
		        // make request to the /me API
		    	requestMe();
		    	// Plain OPENED is the first read login. Both profile and friend list are fetched
		    	// then, filling myUserString and myFriendsString asynchronously.
		    	requestFriends();
	    	}
	    } 
	    else //Not open or it's an error
	    {
	    	// Only a login failure is recorded. getSessionState() reports it ahead of whatever the
	    	// session's own state is.
	    	if (state == SessionState.CLOSED_LOGIN_FAILED) {
	    		loginFailed = true;
	    	}
	    }
	}
	
	
	// ================================
	// Activity result
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		System.out.println("onActivityResult()");
		
		boolean ret = false;
		
		// Pass the 'activityResult' call for ready session.
		Session session = Session.getActiveSession();
		
		// Without an active session the result is not handled here and false is returned.
		if (session == null)
			ret = false;
		else
			ret = session.onActivityResult(GameActivity.getInstance(), requestCode, resultCode, data);
		
		return ret;
	}
	
	private static void trace(String p_string) 
	{
		System.out.println("FacebookWrapper -> " + p_string);
	}
}
