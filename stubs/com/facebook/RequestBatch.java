// Stand-in for the Facebook SDK 3.x's RequestBatch (see Session): its requests run in order.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch
{
	private final List<Request> requests = new ArrayList<Request>();

	public boolean add(Request request)
	{
		return requests.add(request);
	}

	public void executeAsync()
	{
		// Each request goes out on its own; the SDK sends a batch in one call.
		for (Request request : requests)
		{
			request.executeAsync();
		}
	}
}
