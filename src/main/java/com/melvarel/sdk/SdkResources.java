package com.melvarel.sdk;

public final class SdkResources {
	public static final int layoutResourceId;

	static {
		// Assigned once at class initialization, and the field is final.
		layoutResourceId = 2131034206;
	}
}
