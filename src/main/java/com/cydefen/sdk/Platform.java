package com.cydefen.sdk;

/**
 * The platform that a messaging action is meant for.
 */
public enum Platform {
	/**
	 * Declaration order fixes the ordinals: PlatformAny 0, PlatformIOS 1, PlatformAndroid 2.
	 */
	PlatformAny,
	PlatformIOS,
	PlatformAndroid
}
