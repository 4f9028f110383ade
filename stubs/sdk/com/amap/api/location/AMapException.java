// Stand-in for the AMap location SDK: the outcome attached to a fix (0 = ok).
package com.amap.api.location;

public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	AMapException(int errorCode) {
		super("error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
