// Stand-in for the Facebook SDK 3.x's Response (see Session): a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
	private final Request request;
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(Request request, GraphObject graphObject, FacebookRequestError error)
	{
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public Request getRequest()
	{
		return request;
	}

	public FacebookRequestError getError()
	{
		return error;
	}

	public GraphObject getGraphObject()
	{
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass)
	{
		// A plain cast here; the SDK wraps the data as whatever graph interface is asked for.
		return (graphObject == null) ? null : graphObjectClass.cast(graphObject);
	}
}
