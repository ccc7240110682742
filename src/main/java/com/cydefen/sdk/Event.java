/*
 * Mutable pair of an integer event code and a text payload; the no-argument constructor leaves
 * them as 0 and null.
 */
package com.cydefen.sdk;

public class Event {
	int eventCode;
	String content;

	public Event() {};
	
	public Event(int code, String text) { eventCode = code; content = text; };
	
	public int getEventCode() {
		return eventCode;
	}

	public String getContent() {
		return content;
	}

	public void setEventCode(int code) {
		eventCode = code;
	}
	
	public void setContent(String text) {
		content = text;
	}
}
