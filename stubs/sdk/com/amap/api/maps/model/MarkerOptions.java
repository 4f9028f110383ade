// Stand-in for the AMap maps SDK: what a marker is to look like when it is added to the map
// (nothing is drawn, so nothing of it is kept).
package com.amap.api.maps.model;

public class MarkerOptions {

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
