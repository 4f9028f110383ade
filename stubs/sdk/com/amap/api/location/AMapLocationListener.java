// Stand-in for the AMap location SDK: the listener an app registers with LocationManagerProxy.
// It is an android LocationListener that also takes the AMap fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	/** A fix, or null when no fix could be had. */
	void onLocationChanged(AMapLocation location);
}
