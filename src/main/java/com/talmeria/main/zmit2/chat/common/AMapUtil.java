package com.talmeria.main.zmit2.chat.common;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.talmeria.main.AppApplication;
import com.talmeria.model.StaticString;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 高德定位工具: keeps the latest network fix (at most every 60 s or 100 m) and its address for the
 * chat's "send my location". It starts locating when created; each good fix is also written to
 * StaticString.lat/lng, which the chat screen reads.
 */
public class AMapUtil implements AMapLocationListener {

	private static final String TAG = "AMapUtil";
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 100;

	private LocationManagerProxy mLocationManager;
	private volatile double mLatitude = 0.0;
	private volatile double mLongitude = 0.0;
	private volatile String mAddress = null;
	private volatile boolean mHasFix = false;

	public AMapUtil() {
		activate();
	}

	/**
	 * 开始定位
	 */
	public void activate() {
		if (mLocationManager != null) {
			return;
		}
		mLocationManager = LocationManagerProxy.getInstance(AppApplication.getApp());
		mLocationManager.setGpsEnable(false);
		mLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, MIN_TIME,
				MIN_DISTANCE, this);
	}

	/**
	 * 停止定位; the last fix stays available.
	 */
	public void deactivate() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mLocationManager.destroy();
			mLocationManager = null;
		}
	}

	/** Latitude of the last fix, 0.0 before the first one. */
	public double getLatitude() {
		return mLatitude;
	}

	/** Longitude of the last fix, 0.0 before the first one. */
	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * The address of the last fix, or its coordinates while the address is unknown. Before the
	 * first fix, the address found at startup (StaticString.allAddress, which goes with
	 * StaticString.lat/lng then), else "".
	 */
	public String getLocationStr() {
		if (mHasFix) {
			if (mAddress != null && mAddress.length() > 0) {
				return mAddress;
			}
			return String.format(Locale.US, "%.5f, %.5f", mLatitude, mLongitude);
		}
		return StaticString.allAddress == null ? "" : StaticString.allAddress;
	}

	/**
	 * Whether a position lies in mainland China's coordinate range (where AMap maps are used).
	 * Unparsable values count as outside.
	 */
	public static boolean isInChina(String lat, String lng) {
		double la;
		double lo;
		try {
			la = Double.parseDouble(lat.trim());
			lo = Double.parseDouble(lng.trim());
		} catch (RuntimeException e) {
			return false;
		}
		return lo >= 72.004 && lo <= 137.8347 && la >= 0.8293 && la <= 55.8271;
	}

	@Override
	public synchronized void onLocationChanged(AMapLocation location) {
		if (location == null || location.getAMapException().getErrorCode() != 0) {
			Log.e(TAG, "定位失败");
			return;
		}
		final double la = location.getLatitude();
		final double lo = location.getLongitude();
		boolean moved = !mHasFix || la != mLatitude || lo != mLongitude;
		mLatitude = la;
		mLongitude = lo;
		mHasFix = true;
		StaticString.lat = la;
		StaticString.lng = lo;
		if (moved) {
			mAddress = null;
			lookUpAddress(la, lo);
		}
	}

	// Geocoder blocks, so the reverse lookup runs on its own thread.
	private void lookUpAddress(final double la, final double lo) {
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Geocoder geocoder = new Geocoder(AppApplication.getApp(), Locale.getDefault());
					List<Address> list = geocoder.getFromLocation(la, lo, 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					Address address = list.get(0);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						if (address.getAddressLine(i) != null) {
							sb.append(address.getAddressLine(i));
						}
					}
					// only the answer for the latest fix is kept
					synchronized (AMapUtil.this) {
						if (sb.length() > 0 && la == mLatitude && lo == mLongitude) {
							mAddress = sb.toString();
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "address " + e.toString());
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "address " + e.toString());
				}
			}
		}, "AMapUtil-address").start();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
