// Stand-in for Fabric: starts kits. The only kit is the Twitter stand-in, which needs no start.
package io.fabric.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.Twitter;

public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Twitter kit) {
	}
}
