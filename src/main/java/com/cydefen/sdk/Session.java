/*
 * Contract for a client session: the init forms set it up with a server URL and an app id, uninit
 * tears it down, and the other calls read or write profiles, friends, possessions, metrics and
 * leaderboards, or send messages. Each request comes as a pair: an asynchronous form that takes a
 * Callback and returns an int, and a Sync form that takes an int requestId and returns a Response.
 */
package com.cydefen.sdk;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public interface Session {
	 int authenticate(Activity parentActivity, Callback callback);
	 Response authenticateSync(Activity parentActivity, int requestId);
	 int getAccessToken(Activity parentActivity, Callback callback);
	 Response getAccessTokenSync(Activity parentActivity, int requestId);
	 int getAllPossessions(Activity parentActivity, Callback callback);
	 Response getAllPossessionsSync(Activity parentActivity, int requestId);
	 int getCachedFriends(Activity parentActivity, Callback callback);
	 Response getCachedFriendsSync(Activity parentActivity, int requestId);
	 int getFriendsProfiles(Activity parentActivity, Callback callback); 
	 Response getFriendsProfilesSync(Activity parentActivity, int requestId);
	 int getMyProfile(Activity parentActivity, Callback callback);
	 Response getMyProfileSync(Activity parentActivity, int requestId);
	 /**
	  * Payload form: sends raw bytes with a type string and a preview, passing the preview length
	  * separately from its array, plus a ContentConverter and its name.
	  */
	 int sendMessageToRecipients(Activity parentActivity, List<String> recipients, String title, String text, String data, byte[] payload, String payloadType, byte[] preview, int previewLength, String previewName, ContentConverter converter, String converterName, Callback callback);
	 Response sendMessageToRecipientsSync(Activity parentActivity, int requestId,List<String> recipients, String title, String text, String data, byte[] payload, String payloadType, byte[] preview, int previewLength, String previewName, ContentConverter converter, String converterName);
	 
	 
	 /**
	  * Action form: instead of a payload, it takes a MessagingAction for each Platform.
	  */
	 int sendMessageToRecipients(Activity parentActivity,List<String> recipients, String title, String text, String data, Map<Platform, MessagingAction> actions, Callback callback);
	 Response sendMessageToRecipientsSync(Activity parentActivity, int requestId,List<String> recipients, String title, String text, String data, Map<Platform, MessagingAction> actions);
	 int setPossessions(Activity parentActivity, List<Possession> possessions, Callback callback);
	 Response setPossessionsSync(Activity parentActivity, int requestId, List<Possession> possessions);
	 int setRawMetrics(Activity parentActivity, List<Metrics> metrics, Callback callback);
	 Response setRawMetricsSync(Activity parentActivity, int requestId, List <Metrics> metrics);
     /**
      * Takes a list of users as well as the metrics, unlike setRawMetrics.
      */
     int getComputedMetrics(Activity parentActivity, List<String> users, List<Metrics> metrics, Callback callback);
     Response getComputedMetricsSync(Activity parentActivity, int requestId, List<String> users, List<Metrics> metrics);
     /**
      * Each LeaderboardMetric can be turned into JSON through its toJSON method.
      */
     int getLeaderboard(Activity parentActivity, List<LeaderboardMetric> metrics, Callback callback);
     Response getLeaderboardSync(Activity parentActivity, int requestId, List<LeaderboardMetric> metrics);
	 
	 
	 
	 boolean init(Activity parentActivity, String serverUrl, String prelocatorAppId);
	 /**
	  * Same as the three-argument init, but it also takes an EventHandler.
	  */
	 boolean init(Activity parentActivity, String serverUrl, String prelocatorAppId, EventHandler ev);
	 boolean initForNative(Activity parentActivity,String serverUrl, String prelocatorAppId);
	 boolean isAuthenticated();
	 boolean installTango();
	 boolean tangoIsInstalled();
	 boolean tangoHasSdkSupport();
	 void acceptURI(String inURI);
	 /**
	  * Takes the same kind of int id that the Sync methods receive as requestId.
	  */
	 void cancelRequest(int requestId);
	 String getEnvironmentName();
	 String getVersion();
	 void processEventNotification(Event inEvent);
	 void postSessionUpdate(Response inSession);
	 
	 
	 void uninit();
}
