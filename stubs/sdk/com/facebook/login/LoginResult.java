// Stand-in for the Facebook SDK: the outcome of a successful sign-in. Sign-in never succeeds
// here, so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	private LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
