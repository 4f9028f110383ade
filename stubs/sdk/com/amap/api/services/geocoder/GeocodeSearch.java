// Stand-in for the AMap search SDK: hands address lookups on to android.location.Geocoder and
// answers through the listener on the main looper, with rCode 0 on success (the list may be empty)
// and a non-zero rCode when the lookup failed.
package com.amap.api.services.geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

	private static final int MAX_RESULTS = 5;
	private static final int CODE_OK = 0;
	private static final int CODE_FAILED = 1;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final String name = nameOf(query);
		// Unlike the SDK, which asks AMap's own service, lookups here go through the platform
		// Geocoder, so on a device with no Geocoder backend every lookup fails.
		if (name.length() == 0 || !Geocoder.isPresent()) {
			answer(null);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= 33) {
			try {
				geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						answer(addresses);
					}

					@Override
					public void onError(String errorMessage) {
						answer(null);
					}
				});
			} catch (RuntimeException e) {
				answer(null);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Address> addresses;
					try {
						addresses = geocoder.getFromLocationName(name, MAX_RESULTS);
					} catch (IOException e) {
						addresses = null;
					} catch (RuntimeException e) {
						addresses = null;
					}
					answer(addresses);
				}
			}).start();
		}
	}

	private static String nameOf(GeocodeQuery query) {
		if (query == null || query.locationName == null) {
			return "";
		}
		String name = query.locationName.trim();
		String city = query.city == null ? "" : query.city.trim();
		// The SDK uses the city as a separate limit on where to search; here it is only appended
		// to the address text, and it is skipped when the address already contains it.
		if (name.length() > 0 && city.length() > 0 && !name.contains(city)) {
			name = name + ", " + city;
		}
		return name;
	}

	/** Answers on the main looper; null addresses mean the lookup failed. */
	private void answer(List<Address> addresses) {
		final int rCode = addresses == null ? CODE_FAILED : CODE_OK;
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		if (addresses != null) {
			for (Address address : addresses) {
				if (address != null && address.hasLatitude() && address.hasLongitude()) {
					found.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(),
							address.getLongitude())));
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGeocodeSearchListener l = listener;
				if (l != null) {
					l.onGeocodeSearched(new GeocodeResult(found), rCode);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {

		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
