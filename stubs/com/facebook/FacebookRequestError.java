// Stand-in for the Facebook SDK 3.x's FacebookRequestError (see Session).
package com.facebook;

public class FacebookRequestError
{
	private final String errorMessage;

	public FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
