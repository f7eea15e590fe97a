package com.melvarel.sdk;

/**
 * The platform the host app is built with
 */
public enum Platform {
	/**
	 * Runs on native app
	 */
	none,
	/**
	 * Native modules in React Native app
	 */
	reactNative,
	/**
	 * Native plugins in Cordova app
	 */
	cordova,
	/**
	 * Xamarin native app
	 */
	xamarinNative
}
