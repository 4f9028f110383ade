// Stand-in for the AMap location SDK: hands location requests on to Android's LocationManager
// (the AMap network provider becomes LocationManager.NETWORK_PROVIDER) and reports each fix as an
// AMapLocation on the main looper. When no fix can be asked for (no such provider, provider off,
// no permission) the listener gets null, which is how its callers read a failure.
package com.amap.api.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Relay> relays = new ArrayList<Relay>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether GPS may be asked as well as the network provider. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		String androidProvider = LocationProviderProxy.AMapNetwork.equals(provider)
				? LocationManager.NETWORK_PROVIDER : provider;
		final Relay relay = new Relay(listener);
		relays.add(relay);

		List<String> providers = new ArrayList<String>();
		providers.add(androidProvider);
		if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(androidProvider)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		boolean working = false;
		Location last = null;
		for (String p : providers) {
			if (request(p, minTime, minDistance, relay) && isEnabled(p)) {
				working = true;
				if (last == null) {
					last = lastKnown(p);
				}
			}
		}

		if (!working) {
			// No fix will come: report a failure.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					relay.fail();
				}
			});
		} else if (last != null) {
			// A cached fix answers at once; later fixes follow as the provider reports them.
			final Location first = last;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(first);
				}
			});
		}
	}

	private boolean isEnabled(String provider) {
		try {
			return locationManager.isProviderEnabled(provider);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Location lastKnown(String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private boolean request(String provider, long minTime, float minDistance, Relay relay) {
		if (locationManager == null) {
			return false;
		}
		try {
			locationManager.requestLocationUpdates(provider, minTime, minDistance, relay,
					Looper.getMainLooper());
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (int i = relays.size() - 1; i >= 0; i--) {
			Relay relay = relays.get(i);
			if (relay.listener == listener) {
				stop(relay);
				relays.remove(i);
			}
		}
	}

	public void destroy() {
		for (Relay relay : relays) {
			stop(relay);
		}
		relays.clear();
	}

	private void stop(Relay relay) {
		relay.active = false;
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(relay);
			} catch (RuntimeException e) {
				// nothing was registered
			}
		}
	}

	/** Passes what LocationManager reports on to the AMap listener while it is registered. */
	private static final class Relay implements LocationListener {

		final AMapLocationListener listener;
		boolean active = true;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		void fail() {
			if (active) {
				listener.onLocationChanged((AMapLocation) null);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if (active) {
				listener.onLocationChanged(location == null ? null : new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (active) {
				listener.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (active) {
				listener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (active) {
				listener.onProviderDisabled(provider);
			}
		}
	}
}
