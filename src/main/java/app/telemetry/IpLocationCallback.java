/*
 * Turns the response of an IP-based location lookup into a GeoInfo of precision 1 and reports it
 * to LocationProvider. Every path ends in deliverResult. A failure, a missing or unsuccessful
 * response, a gone context or a parse error marks the IP step as not done. A parsed body is merged
 * into the provider's location and saved, and the IP step is marked done. The response keys read
 * are lat, lon, countryCode, region, city, zip, isp and query, the last one giving the IP address.
 */
package app.telemetry;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import net.welravio.core.LocationProvider;

public final class IpLocationCallback implements Callback {
    final LocationProvider core;
    public IpLocationCallback(LocationProvider core) {
        this.core = core;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        LocationProvider.setIpDone(core, false);
        LocationProvider.deliverResult(core);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        Context context;
        // When the provider reports its context gone, the body is never read. The success path
        // below needs that context for saveLocation.
        if (LocationProvider.isContextGone(core) || response == null || !response.isSuccessful()) {
            LocationProvider.setIpDone(core, false);
            LocationProvider.deliverResult(core);
        } else {
            context = LocationProvider.getContextRef(core).get();
            GeoInfo geo = new GeoInfo(core);
            geo.precision = 1;
            try {
                JSONObject json = new JSONObject(response.body().string());
                // optDouble returns NaN for a missing or non-numeric key. The NaN checks below
                // then leave the coordinate at 0, which GeoInfo.isValid treats as no location.
                Double lat = json.optDouble("lat");
                Double lon = json.optDouble("lon");
                String country = json.optString("countryCode");
                String region = json.optString("region");
                String city = json.optString("city");
                String zip = json.optString("zip");
                String isp = json.optString("isp");
                String ip = json.optString("query");

                if (!lat.isNaN()) {
                    geo.lat = lat;
                }
                if (!lon.isNaN()) {
                    geo.lon = lon;
                }
                // A string field is copied only when it is non-empty and not the text "null", so
                // absent keys leave GeoInfo fields null. Country and region are lowercased with
                // Locale.US, so "US" becomes "us" whatever the device locale.
                if (country != null && country.length() != 0 && !country.equals("null")) {
                    geo.country = country.toLowerCase(Locale.US);
                }
                if (region != null && region.length() != 0 && !region.equals("null")) {
                    geo.region = region.toLowerCase(Locale.US);
                }
                if (city != null && city.length() != 0 && !city.equals("null")) {
                    geo.city = city;
                }
                if (zip != null && zip.length() != 0 && !zip.equals("null")) {
                    geo.zip = zip;
                }
                if (ip != null && ip.length() != 0 && !ip.equals("null")) {
                    geo.ip = ip;
                }
                if (isp != null && isp.length() != 0 && !isp.equals("null")) {
                    geo.isp = isp;
                }

                // The order is merge, save, mark done, then deliver, the same order
                // ReverseGeocodeTask uses on its success path.
                LocationProvider.mergeLocation(core, geo);
                LocationProvider.saveLocation(core, context);
                LocationProvider.setIpDone(core, true);
                LocationProvider.deliverResult(core);
            } catch (Exception e) {
                Logger.log(Logger.TAG_IP_RESPONSE, e.getMessage(), e);
                LocationProvider.setIpDone(core, false);
                LocationProvider.deliverResult(core);
            }
        }
    }
}
