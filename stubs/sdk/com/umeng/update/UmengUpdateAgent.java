// Stand-in for the Umeng update SDK: no update check is made; the call does nothing.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}
}
