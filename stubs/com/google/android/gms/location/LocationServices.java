// Stand-in for Google Play services' fused location, a device's service: the last location is the
// newest last known location of the host's LocationManager, or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = "LocationServices.API";

    public static final FusedLocation FusedLocationApi = new FusedLocation();

    public static final class FusedLocation {
        /**
         * This works before connect(), unlike Play services, which then throws.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }
}
