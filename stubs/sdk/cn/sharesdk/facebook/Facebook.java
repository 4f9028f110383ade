// Stand-in for ShareSDK's Facebook platform: never signs in, never shares (see Platform).
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public Facebook(Context context) {
		super(context, "Facebook");
	}
}
