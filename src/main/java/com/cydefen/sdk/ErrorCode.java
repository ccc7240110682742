package com.cydefen.sdk;

/**
 * Error codes that a Response carries; 0 is success.
 */
public enum ErrorCode {

	/**
	 * Values start at 1; 0 means success and has no constant.
	 */
	TANGO_SDK_TANGO_APP_NOT_INSTALLED(1),
	TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT(2),
	TANGO_SDK_ADDRESS_BOOK_NOT_READY(3);

	private final int value;

	private ErrorCode(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}
}
