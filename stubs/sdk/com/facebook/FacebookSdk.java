// Stand-in for the Facebook SDK: set-up does nothing (Facebook sign-in is never available).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
