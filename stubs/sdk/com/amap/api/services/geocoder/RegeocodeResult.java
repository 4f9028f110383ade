// Stand-in for the AMap search SDK: the answer type of a reverse lookup. No reverse lookup is
// asked for, so none is ever made.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private RegeocodeResult() {
	}
}
