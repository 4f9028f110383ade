// Stand-in for xUtils' HttpException: why a request made with HttpUtils failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
