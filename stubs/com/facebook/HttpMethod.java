// Stand-in for the Facebook SDK 3.x's HttpMethod (see Session).
package com.facebook;

public enum HttpMethod
{
	GET, POST, DELETE
}
