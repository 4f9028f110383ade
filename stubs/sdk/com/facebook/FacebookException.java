// Stand-in for the Facebook SDK: a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
