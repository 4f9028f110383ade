// Stand-in for the Facebook SDK: the token of a signed-in user. Nobody is ever signed in, so none
// is made.
package com.facebook;

public final class AccessToken {

	private final String userId;

	private AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
