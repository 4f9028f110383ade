// Stand-in for the AMap maps SDK: a marker on the map (not drawn).
package com.amap.api.maps.model;

public class Marker {

	public void setPosition(LatLng position) {
	}
}
