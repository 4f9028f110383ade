/*
 * Reads the last known network-provider location once, on construction, and stores longitude and
 * latitude in static StaticString fields. When no location can be read, both are set to 0.0.
 */
package com.talmeria.model;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class MyLocation {
    private Context context;

    public MyLocation(Context context) {
        this.context = context;
        getLocation();
    }

    public void getLocation() {
        // "location" is the value of Context.LOCATION_SERVICE.
        LocationManager locationManager = (LocationManager) this.context.getSystemService("location");
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        criteria.setSpeedRequired(false);
        locationManager.getBestProvider(criteria, true);
        // Returns null when the network provider has no cached fix.
        Location location = locationManager.getLastKnownLocation("network");
        try {
            StaticString.lng = location.getLongitude();
            StaticString.lat = location.getLatitude();
        } catch (Exception e) {
            StaticString.lng = 0.0d;
            StaticString.lat = 0.0d;
        }
    }
}
