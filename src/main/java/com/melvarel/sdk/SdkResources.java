/*
 * Holds one resource id constant, assigned once when the class loads.
 */
package com.melvarel.sdk;

public final class SdkResources {
	public static final int accentColorId;

	static {
		accentColorId = 2131034206;
	}
}
