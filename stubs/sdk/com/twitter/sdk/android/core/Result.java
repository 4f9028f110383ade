// Stand-in for Twitter Kit: the value of a successful Twitter call (never made here).
package com.twitter.sdk.android.core;

public class Result<T> {

	public final T data;

	Result(T data) {
		this.data = data;
	}
}
