// Stand-in for Twitter Kit: passes activity results on to a Twitter sign-in. No Twitter screen is
// ever opened, so it has nothing to do.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {

	public TwitterAuthClient() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
