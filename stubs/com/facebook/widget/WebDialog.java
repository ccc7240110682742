// Stand-in for the Facebook SDK 3.x's WebDialog (see com.facebook.Session): the requests dialog
// sends to "to" and completes with a request id, or cancels when there is nobody to send to.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog
{
	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener)
	{
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	public static class RequestsDialogBuilder
	{
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(session, parameters, listener);
		}
	}

	/**
	 * No dialog appears and the player gives no input, unlike the SDK's web view; the listener
	 * still hears on the main thread.
	 */
	public void show()
	{
		String to = parameters.getString("to");
		if (to == null || to.isEmpty())
		{
			new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, new FacebookOperationCanceledException("nobody to send to")));
			return;
		}
		new Request(session, "apprequests", parameters, HttpMethod.POST, response ->
		{
			if (response.getError() != null)
			{
				listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
			}
			else
			{
				// Only the request id comes back, while the SDK's dialog also lists the recipients
				// as to[0], to[1] and so on.
				Bundle values = new Bundle();
				values.putString("request", (String) response.getGraphObject().getProperty("id"));
				listener.onComplete(values, null);
			}
		}).executeAsync();
	}
}
