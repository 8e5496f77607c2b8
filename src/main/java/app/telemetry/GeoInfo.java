/*
 * Holds a location estimate (coordinates, country, region, city, zip, IP, ISP and a precision
 * level) and converts it to and from a JSON string with the same keys. Parsing fills whichever
 * keys are present. Malformed JSON is logged and leaves the defaults in place. isValid treats a
 * zero latitude, a zero longitude or a missing country as no location.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;

import net.welravio.core.LocationProvider;

public final class GeoInfo {
    final LocationProvider core;
    public String country;
    public String region;
    public String city;
    public String zip;
    public String ip;
    public String isp;
    public double lat;
    public double lon;
    public int precision;

    public GeoInfo(LocationProvider core) {
        this.core = core;
        precision = 0;
    }

    public GeoInfo(LocationProvider core, String json) {
        this.core = core;
        precision = 0;
        try {
            JSONObject obj = new JSONObject(json);
            lat = obj.optDouble("lat", 0);
            lon = obj.optDouble("lon", 0);
            // Only country falls back to null when missing. The other strings fall back to an
            // empty string through optString, which is why isValid checks only country for
            // absence.
            country = obj.optString("country", null);
            region = obj.optString("region");
            city = obj.optString("city");
            zip = obj.optString("zip");
            isp = obj.optString("isp");
            ip = obj.optString("ip");
            precision = obj.optInt("precision", 0);
        } catch (JSONException e) {
            Logger.log(Logger.TAG_GEO_PARSE, e.getMessage(), e);
        }
    }

    public final boolean isValid() {
        // A point exactly on the equator or the prime meridian therefore counts as invalid.
        return lat != 0 && lon != 0 && country != null;
    }

    public final String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("lon", lon);
            obj.put("country", country);
            obj.put("region", region);
            obj.put("city", city);
            obj.put("zip", zip);
            obj.put("isp", isp);
            obj.put("ip", ip);
            obj.put("precision", precision);
        } catch (Exception e) {
            Logger.log(Logger.TAG_GEO_JSON, e.getMessage(), e);
            // Returns null instead of a partial string if any put throws, for example on a NaN
            // coordinate.
            return null;
        }
        return obj.toString();
    }
}
