// Stand-in for the AMap maps SDK: the map object of a MapView. It keeps the camera and the
// markers and reports itself loaded once the view is laid out; nothing is drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Keeps only a camera target and zoom for projections and taps; unlike the AMap SDK it draws no
 * map tiles, so the view shows nothing of the map.
 */
public class AMap {

	static final double TILE_SIZE = 256;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private final MapView mapView;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 10;
	private boolean loaded;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMapClickListener onMapClickListener;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
		if (loaded) {
			postLoaded();
		}
	}

	/** Nothing is drawn, so no marker is ever tapped. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** Called by the view on a tap at a view pixel. */
	void onTap(int x, int y) {
		OnMapClickListener l = onMapClickListener;
		if (l != null) {
			l.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(x, y)));
		}
	}

	/**
	 * The options are ignored and a new Marker is returned that is neither kept nor shown, whereas
	 * the SDK adds the marker to the map.
	 */
	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public Projection getProjection() {
		return new Projection(target, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			moveTo(update.bounds, update.padding);
		} else {
			if (update.target != null) {
				target = update.target;
			}
			if (!Float.isNaN(update.zoom)) {
				zoom = clampZoom(update.zoom);
			}
		}
	}

	private void moveTo(LatLngBounds bounds, int padding) {
		double west = worldX(bounds.southwest.longitude);
		double east = worldX(bounds.northeast.longitude);
		double north = worldY(bounds.northeast.latitude);
		double south = worldY(bounds.southwest.latitude);
		target = new LatLng(latitudeOf((north + south) / 2), longitudeOf((west + east) / 2));
		int width = mapView.getWidth() - 2 * padding;
		int height = mapView.getHeight() - 2 * padding;
		double spanX = east - west;
		double spanY = south - north;
		if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
			double scale = Math.min(spanX > 0 ? width / (spanX * TILE_SIZE) : Double.MAX_VALUE,
					spanY > 0 ? height / (spanY * TILE_SIZE) : Double.MAX_VALUE);
			zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
		}
	}

	private static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	/** Called by the view after its first layout. */
	void onViewLaidOut() {
		if (!loaded) {
			loaded = true;
			postLoaded();
		}
	}

	private void postLoaded() {
		mapView.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedListener l = onMapLoadedListener;
				if (l != null) {
					l.onMapLoaded();
				}
			}
		});
	}

	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	static double worldY(double latitude) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitudeOf(double x) {
		return x * 360 - 180;
	}

	static double latitudeOf(double y) {
		double n = Math.PI * (1 - 2 * y);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
