// Stand-in for the Facebook SDK 3.x's Request (see Session): answers "me" and "me/friends" from
// the graph that Session holds, and gives each POST a new id.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private Bundle parameters;
	private Callback callback;
	private String batchEntryName;

	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = (parameters == null) ? new Bundle() : parameters;
		this.httpMethod = (httpMethod == null) ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback)
	{
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback)
	{
		new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response)).executeAsync();
	}

	public String getGraphPath()
	{
		return graphPath;
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	public void setBatchEntryName(String batchEntryName)
	{
		this.batchEntryName = batchEntryName;
	}

	/**
	 * Returns nothing and sends nothing, unlike the SDK, which returns a RequestAsyncTask and
	 * calls the server; here the answer is built later on the main thread from Session's own data.
	 */
	public void executeAsync()
	{
		Session.mainThread.post(() ->
		{
			Response response = execute();
			if (callback != null)
			{
				callback.onCompleted(response);
			}
		});
	}

	private Response execute()
	{
		if (session == null || !session.isOpened())
		{
			return new Response(this, null, new FacebookRequestError("the session is not open"));
		}
		if (Session.offline)
		{
			return new Response(this, null, new FacebookRequestError("no network"));
		}
		try
		{
			JSONObject result;
			if (httpMethod == HttpMethod.POST)
			{
				// The batch entry name only tags the path that Session records, and no later
				// request can refer to this result.
				String name = (batchEntryName == null) ? "" : " as " + batchEntryName;
				result = new JSONObject().put("id", Session.post(graphPath + name, parameters));
			}
			else if (graphPath.equals("me"))
			{
				result = Session.player;
			}
			else if (graphPath.equals("me/friends"))
			{
				result = new JSONObject().put("data", Session.friends);
			}
			else
			{
				return new Response(this, null, new FacebookRequestError("unknown graph path " + graphPath));
			}
			return new Response(this, GraphObject.Factory.create(result), null);
		}
		catch (JSONException e)
		{
			return new Response(this, null, new FacebookRequestError(e.getMessage()));
		}
	}
}
