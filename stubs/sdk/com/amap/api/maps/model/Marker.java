// Stand-in for the AMap maps SDK: a marker on the map (kept, not drawn).
package com.amap.api.maps.model;

public class Marker {

	private LatLng position;

	/** Made by the map when a marker is added. */
	public Marker(MarkerOptions options) {
		position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
