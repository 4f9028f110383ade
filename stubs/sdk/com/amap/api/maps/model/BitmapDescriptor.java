// Stand-in for the AMap maps SDK: a marker icon (a drawable resource id; nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
