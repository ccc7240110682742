package com.cydefen.sdk;

/**
 * Receives the Response of an async Session call.
 */
public interface Callback {
	/**
	 * Gets the Response of the call that this callback was passed to.
	 */
	void process(Response response);
}
