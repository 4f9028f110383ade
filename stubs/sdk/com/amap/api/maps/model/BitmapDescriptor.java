// Stand-in for the AMap maps SDK: a marker icon (nothing is drawn).
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
