// Stand-in for the Tango SDK's core, the Tango app and Tango's server, a sign-in service that
// can't be had. Its one Session does the called work on the data that it holds: the player's
// profile and address book, which the example or a test gives it, and the Tango app's reply URI,
// which reaches it through TangoTokenReceiverService and acceptURI. Answers come on the main
// thread. The methods that the project never calls stay plain.
package com.cydefen.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionFactory {

	private static final AppSession session = new AppSession();

	public static Session getSession() {
		return session;
	}

	public static class AppSession implements Session {
		private final Handler m_handler = new Handler(Looper.getMainLooper());
		private int m_nextRequestId = 1;
		private boolean m_authenticated = false;
		private int m_authRequestId;
		private Callback m_authCallback;
		private JSONObject m_profile = new JSONObject();
		private JSONArray m_addressBook;

		/** What init was given: the server URL and the app id. */
		public String serverUrl, appId;
		/** The last message sent: recipients, title, text, data and actions. */
		public List<String> messageRecipients;
		public String messageTitle, messageText, messageData;
		public Map<Platform, MessagingAction> messageActions;

		/** The Tango app's part: the signed-in player's contact. */
		public void setProfile(JSONObject profile) {
			m_profile = profile;
		}

		/** The Tango app's part: the player's friends; null while the address book is not ready. */
		public void setAddressBook(JSONArray addressBook) {
			m_addressBook = addressBook;
		}

		private int answer(final Callback callback, final int errorCode, final String errorText, final JSONObject result) {
			final int requestId = m_nextRequestId++;
			m_handler.post(new Runnable() {
				public void run() {
					callback.process(new Response(requestId, errorCode, errorText, result));
				}
			});
			return requestId;
		}

		private static JSONObject wrap(String key, Object value) {
			try {
				return new JSONObject().put(key, value);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		public boolean init(Activity parentActivity, String serverUrl, String prelocatorAppId) {
			this.serverUrl = serverUrl;
			this.appId = prelocatorAppId;
			return true;
		}

		public boolean init(Activity parentActivity, String serverUrl, String prelocatorAppId, EventHandler ev) {
			return init(parentActivity, serverUrl, prelocatorAppId);
		}

		public boolean isAuthenticated() {
			return m_authenticated;
		}

		/** Waits for the Tango app's reply, which comes through acceptURI. */
		public int authenticate(Activity parentActivity, Callback callback) {
			m_authRequestId = m_nextRequestId++;
			m_authCallback = callback;
			return m_authRequestId;
		}

		/** A reply with error_code fails the authentication with it; any other signs the player in. */
		public void acceptURI(String inURI) {
			Callback callback = m_authCallback;
			if (callback == null) {
				return;
			}
			m_authCallback = null;
			Uri uri = Uri.parse(inURI);
			String errorCode = uri.getQueryParameter("error_code");
			if (errorCode != null) {
				callback.process(new Response(m_authRequestId, Integer.valueOf(errorCode), uri.getQueryParameter("error_text"), null));
			} else {
				m_authenticated = true;
				callback.process(new Response(m_authRequestId, 0, null, null));
			}
		}

		public int getMyProfile(Activity parentActivity, Callback callback) {
			return answer(callback, 0, null, wrap("Profile", new JSONArray().put(m_profile)));
		}

		public int getFriendsProfiles(Activity parentActivity, Callback callback) {
			if (m_addressBook == null) {
				return answer(callback, ErrorCode.TANGO_SDK_ADDRESS_BOOK_NOT_READY.getValue(), "Address book is not ready", null);
			}
			return answer(callback, 0, null, wrap("Friends", m_addressBook));
		}

		public int sendMessageToRecipients(Activity parentActivity, List<String> recipients, String title, String text, String data, Map<Platform, MessagingAction> actions, Callback callback) {
			messageRecipients = recipients;
			messageTitle = title;
			messageText = text;
			messageData = data;
			messageActions = actions;
			return answer(callback, 0, null, null);
		}

		public Response authenticateSync(Activity parentActivity, int requestId) { return null; }
		public int getAccessToken(Activity parentActivity, Callback callback) { return 0; }
		public Response getAccessTokenSync(Activity parentActivity, int requestId) { return null; }
		public int getAllPossessions(Activity parentActivity, Callback callback) { return 0; }
		public Response getAllPossessionsSync(Activity parentActivity, int requestId) { return null; }
		public int getCachedFriends(Activity parentActivity, Callback callback) { return 0; }
		public Response getCachedFriendsSync(Activity parentActivity, int requestId) { return null; }
		public Response getFriendsProfilesSync(Activity parentActivity, int requestId) { return null; }
		public Response getMyProfileSync(Activity parentActivity, int requestId) { return null; }
		public int sendMessageToRecipients(Activity parentActivity, List<String> recipients, String title, String text, String data, byte[] payload, String payloadType, byte[] preview, int previewLength, String previewName, ContentConverter converter, String converterName, Callback callback) { return 0; }
		public Response sendMessageToRecipientsSync(Activity parentActivity, int requestId, List<String> recipients, String title, String text, String data, byte[] payload, String payloadType, byte[] preview, int previewLength, String previewName, ContentConverter converter, String converterName) { return null; }
		public Response sendMessageToRecipientsSync(Activity parentActivity, int requestId, List<String> recipients, String title, String text, String data, Map<Platform, MessagingAction> actions) { return null; }
		public int setPossessions(Activity parentActivity, List<Possession> possessions, Callback callback) { return 0; }
		public Response setPossessionsSync(Activity parentActivity, int requestId, List<Possession> possessions) { return null; }
		public int setRawMetrics(Activity parentActivity, List<Metrics> metrics, Callback callback) { return 0; }
		public Response setRawMetricsSync(Activity parentActivity, int requestId, List<Metrics> metrics) { return null; }
		public int getComputedMetrics(Activity parentActivity, List<String> users, List<Metrics> metrics, Callback callback) { return 0; }
		public Response getComputedMetricsSync(Activity parentActivity, int requestId, List<String> users, List<Metrics> metrics) { return null; }
		public int getLeaderboard(Activity parentActivity, List<LeaderboardMetric> metrics, Callback callback) { return 0; }
		public Response getLeaderboardSync(Activity parentActivity, int requestId, List<LeaderboardMetric> metrics) { return null; }
		public boolean initForNative(Activity parentActivity, String serverUrl, String prelocatorAppId) { return true; }
		public boolean installTango() { return false; }
		public boolean tangoIsInstalled() { return true; }
		public boolean tangoHasSdkSupport() { return true; }
		public void cancelRequest(int requestId) {}
		public String getEnvironmentName() { return null; }
		public String getVersion() { return null; }
		public void processEventNotification(Event inEvent) {}
		public void postSessionUpdate(Response inSession) {}
		public void uninit() {}
	}
}
