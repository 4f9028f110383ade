// Stand-in for the AMap location SDK: a fix, built from the android Location that
// LocationManager reported.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final AMapException exception;

	AMapLocation(Location location) {
		super(location);
		exception = new AMapException(0);
	}

	/** The outcome of the fix; its error code is 0 for a good fix. */
	public AMapException getAMapException() {
		return exception;
	}
}
