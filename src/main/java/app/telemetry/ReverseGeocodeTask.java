/*
 * Reverse-geocodes a latitude and longitude on an AsyncTask background thread and writes the
 * country, region, city and zip of the first match into a GeoInfo. It then merges, saves and
 * delivers that GeoInfo through LocationProvider and marks the fused step done. Any exception
 * instead marks the fused step not done and still delivers. The task's own result is always null.
 */
package app.telemetry;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

import net.welravio.core.LocationProvider;

public final class ReverseGeocodeTask extends AsyncTask<Double, Void, String> {
	final Context context;
	final GeoInfo geoInfo;
	final LocationProvider core;

	public ReverseGeocodeTask(LocationProvider core, Context context, GeoInfo geoInfo) {
		this.core = core;
		this.context = context;
		this.geoInfo = geoInfo;
	}

	private String geocode(Double... params) {
		try {
			Geocoder geocoder = new Geocoder(context, Locale.US);
			// params[0] is the latitude and params[1] the longitude, in the order
			// Geocoder.getFromLocation expects. At most one address is requested.
			List<Address> addresses = geocoder.getFromLocation(params[0], params[1], 1);

			// If no address is found, geoInfo keeps its prior values and is still merged, saved
			// and marked done.
			if (addresses != null && addresses.size() > 0) {
				String country = addresses.get(0).getCountryCode();
				String region = addresses.get(0).getAdminArea();
				String city = addresses.get(0).getLocality();
				String zip = addresses.get(0).getPostalCode();

				if (country != null) {
					geoInfo.country = country.toLowerCase(Locale.US);
				}

				if (region != null) {
					// The region is passed through LocationProvider.getStateAbbreviation and then
					// lowercased.
					geoInfo.region = LocationProvider.getStateAbbreviation(region).toLowerCase(Locale.US);
				}

				if (city != null) {
					geoInfo.city = city;
				}

				if (zip != null) {
					geoInfo.zip = zip;
				}
			}
			LocationProvider.mergeLocation(core, geoInfo);
			LocationProvider.saveLocation(core, context);
			LocationProvider.setFusedDone(core, true);
			LocationProvider.deliverResult(core);
		} catch (Exception e) {
			Logger.log(Logger.TAG_GEOCODE, e.getMessage(), e);
			LocationProvider.setFusedDone(core, false);
			LocationProvider.deliverResult(core);
		}
		return null;
	}

	@Override
	protected final String doInBackground(Double[] params) {
		return this.geocode(params);
	}
}
