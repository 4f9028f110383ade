// Stand-in for the AMap location SDK: provider names. The AMap network provider is handed on to
// Android's network provider by LocationManagerProxy.
package com.amap.api.location;

public final class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}
