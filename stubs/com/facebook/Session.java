// Stand-in for the Facebook Android SDK 3.x with its sign-in service (com.facebook.*), which
// reaches the service only over HTTPS to its own hosts and can't be had: only what FacebookWrapper
// calls. It works on a small graph that it holds: the player, the friends and the granted
// permissions, which the example or a test fills as the service's part, and what requests and
// dialogs post. Callbacks run on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session
{
	/** The service's part: the player who logs in (none: the log-in fails), the friends, the permissions granted at log-in. */
	public static JSONObject player;
	public static JSONArray friends = new JSONArray();
	public static final List<String> grantedPermissions = new ArrayList<String>();
	/** While set, the service can't be reached: requests and permission requests fail. */
	public static boolean offline;
	/** What requests and dialogs posted, by the id that each got. */
	public static final Map<String, String> posted = new LinkedHashMap<String, String>();

	static final Handler mainThread = new Handler(Looper.getMainLooper());
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest
	{
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.permissions = permissions;
		}
	}

	static String post(String graphPath, Bundle parameters)
	{
		String id = String.valueOf(1000 + posted.size());
		posted.put(id, graphPath + " " + parameters);
		return id;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	/** Logs the player in, or fails when there is none. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		// allowLoginUI is ignored, so a session always opens or fails; with false and no cached
		// token the SDK gives null and opens nothing.
		final Session session = new Session();
		activeSession = session;
		session.callbacks.add(callback);
		session.state = SessionState.OPENING;
		mainThread.post(() ->
		{
			if (player == null)
			{
				session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("nobody to log in"));
			}
			else
			{
				session.permissions.addAll(grantedPermissions);
				session.setState(SessionState.OPENED, null);
			}
		});
		return session;
	}

	private void setState(SessionState newState, Exception exception)
	{
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
		{
			callback.call(this, newState, exception);
		}
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public boolean isClosed()
	{
		return state.isClosed();
	}

	public void close()
	{
		setState(SessionState.CLOSED, null);
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(permissions);
	}

	/** Grants the permissions and reports OPENED_TOKEN_UPDATED, or reports the failure when offline. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request)
	{
		mainThread.post(() ->
		{
			if (offline)
			{
				setState(state, new FacebookException("no network"));
				return;
			}
			permissions.addAll(request.permissions);
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
		});
	}

	/** True while a log-in is under way, the one result that a session takes. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		// The request code and result are ignored here; the SDK takes only the result whose
		// request code matches its pending log-in.
		return state == SessionState.OPENING;
	}
}
