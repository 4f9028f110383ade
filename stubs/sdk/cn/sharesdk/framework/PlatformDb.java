// Stand-in for ShareSDK: what a platform knows of the signed-in user. Nobody is ever signed in,
// so it knows nothing.
package cn.sharesdk.framework;

public class PlatformDb {

	PlatformDb() {
	}

	/** The signed-in user's id: always null, as no sign-in happens. */
	public String getUserId() {
		return null;
	}
}
