/*
 * Single-method callback that receives an Event; Session.init has a form that takes one.
 */
package com.cydefen.sdk;

public interface EventHandler {
	void handleEvent(Event event);
}
