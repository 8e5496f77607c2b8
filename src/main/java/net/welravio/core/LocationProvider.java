/*
 * Works out the device location from two sources at once: the fused location provider, reached
 * through a GoogleApiClient, and an IP lookup sent with OkHttp. It keeps the best answer in one
 * cached GeoInfo, which can be saved to and restored from shared preferences. A round starts with
 * requestLocation, which clears both done flags before launching the two lookups. mergeLocation
 * folds each new reading into the cache, and deliverResult reports success once either flag is set
 * and a cache exists, on the main thread. The static methods that take a provider let code outside
 * the class read and set its private state.
 */
package net.welravio.core;

import app.telemetry.GeoInfo;
import app.telemetry.HttpClientFactory;
import app.telemetry.IpLocationCallback;
import app.telemetry.ListenerCallback;
import app.telemetry.LocationResultNotifier;
import app.telemetry.OnLocationListener;
import app.telemetry.ReverseGeocodeTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The one shared provider; its flags, listeners and cache carry over between rounds, so each
     * round must begin with requestLocation to reset the flags.
     */
    private static LocationProvider instance;
    private GoogleApiClient apiClient;
    /**
     * Held weakly in a static singleton so the provider does not keep a Context alive; each method
     * here that reads it checks isContextGone first.
     */
    private WeakReference<Context> contextRef;
    private GeoInfo cachedLocation;
    private OnLocationListener locationListener;
    private LocationListener resultListener;
    /**
     * Set true only from outside through setFusedDone and setIpDone; inside, requestLocation
     * clears both and the failure paths clear ipDone.
     */
    private boolean fusedDone = false;
    private boolean ipDone = false;

    /**
     * Maps the full names of US states, DC, several US territories and Canadian provinces and
     * territories to two-letter postal codes; lookups are exact and case-sensitive.
     */
    private static final Map<String, String> STATE_ABBREVIATIONS = new HashMap<>();

    static {
        STATE_ABBREVIATIONS.put("Alabama", "AL");
        STATE_ABBREVIATIONS.put("Alaska", "AK");
        STATE_ABBREVIATIONS.put("Alberta", "AB");
        STATE_ABBREVIATIONS.put("Arizona", "AZ");
        STATE_ABBREVIATIONS.put("Arkansas", "AR");

        STATE_ABBREVIATIONS.put("British Columbia", "BC");
        STATE_ABBREVIATIONS.put("California", "CA");
        STATE_ABBREVIATIONS.put("Colorado", "CO");
        STATE_ABBREVIATIONS.put("Connecticut", "CT");

        STATE_ABBREVIATIONS.put("Delaware", "DE");
        STATE_ABBREVIATIONS.put("District Of Columbia", "DC");
        STATE_ABBREVIATIONS.put("Florida", "FL");
        STATE_ABBREVIATIONS.put("Georgia", "GA");

        STATE_ABBREVIATIONS.put("Guam", "GU");
        STATE_ABBREVIATIONS.put("Hawaii", "HI");
        STATE_ABBREVIATIONS.put("Idaho", "ID");
        STATE_ABBREVIATIONS.put("Illinois", "IL");
        STATE_ABBREVIATIONS.put("Indiana", "IN");

        STATE_ABBREVIATIONS.put("Iowa", "IA");
        STATE_ABBREVIATIONS.put("Kansas", "KS");
        STATE_ABBREVIATIONS.put("Kentucky", "KY");
        STATE_ABBREVIATIONS.put("Louisiana", "LA");

        STATE_ABBREVIATIONS.put("Maine", "ME");
        STATE_ABBREVIATIONS.put("Manitoba", "MB");
        STATE_ABBREVIATIONS.put("Maryland", "MD");
        STATE_ABBREVIATIONS.put("Massachusetts", "MA");
        STATE_ABBREVIATIONS.put("Michigan", "MI");

        STATE_ABBREVIATIONS.put("Minnesota", "MN");
        STATE_ABBREVIATIONS.put("Mississippi", "MS");
        STATE_ABBREVIATIONS.put("Missouri", "MO");
        STATE_ABBREVIATIONS.put("Montana", "MT");

        STATE_ABBREVIATIONS.put("Nebraska", "NE");
        STATE_ABBREVIATIONS.put("Nevada", "NV");
        STATE_ABBREVIATIONS.put("New Brunswick", "NB");
        STATE_ABBREVIATIONS.put("New Hampshire", "NH");
        STATE_ABBREVIATIONS.put("New Jersey", "NJ");

        STATE_ABBREVIATIONS.put("New Mexico", "NM");
        STATE_ABBREVIATIONS.put("New York", "NY");
        STATE_ABBREVIATIONS.put("Newfoundland", "NF");
        STATE_ABBREVIATIONS.put("North Carolina", "NC");

        STATE_ABBREVIATIONS.put("North Dakota", "ND");
        STATE_ABBREVIATIONS.put("Northwest Territories", "NT");
        STATE_ABBREVIATIONS.put("Nova Scotia", "NS");
        STATE_ABBREVIATIONS.put("Nunavut", "NU");
        STATE_ABBREVIATIONS.put("Ohio", "OH");

        STATE_ABBREVIATIONS.put("Oklahoma", "OK");
        STATE_ABBREVIATIONS.put("Ontario", "ON");
        STATE_ABBREVIATIONS.put("Oregon", "OR");
        STATE_ABBREVIATIONS.put("Pennsylvania", "PA");

        STATE_ABBREVIATIONS.put("Prince Edward Island", "PE");
        STATE_ABBREVIATIONS.put("Puerto Rico", "PR");
        STATE_ABBREVIATIONS.put("Quebec", "QC");
        STATE_ABBREVIATIONS.put("Rhode Island", "RI");

        STATE_ABBREVIATIONS.put("Saskatchewan", "SK");
        STATE_ABBREVIATIONS.put("South Carolina", "SC");
        STATE_ABBREVIATIONS.put("South Dakota", "SD");

        STATE_ABBREVIATIONS.put("Tennessee", "TN");
        STATE_ABBREVIATIONS.put("Texas", "TX");

        STATE_ABBREVIATIONS.put("Utah", "UT");

        STATE_ABBREVIATIONS.put("Vermont", "VT");
        STATE_ABBREVIATIONS.put("Virgin Islands", "VI");
        STATE_ABBREVIATIONS.put("Virginia", "VA");

        STATE_ABBREVIATIONS.put("Washington", "WA");
        STATE_ABBREVIATIONS.put("West Virginia", "WV");
        STATE_ABBREVIATIONS.put("Wisconsin", "WI");
        STATE_ABBREVIATIONS.put("Wyoming", "WY");

        STATE_ABBREVIATIONS.put("Yukon Territory", "YT");
    }

    /**
     * Returns the code for a name found in the map, otherwise the name itself: "Texas" gives "TX",
     * "texas" and "District of Columbia" come back unchanged, and null returns null.
     */
    public static String getStateAbbreviation(String stateName) {
        return STATE_ABBREVIATIONS.containsKey(stateName)
                ? STATE_ABBREVIATIONS.get(stateName) : stateName;
    }

    /**
     * Stores the given context only when none is held or the earlier one has been collected, so a
     * live context from an earlier call is kept over a different one passed now; a null context
     * leaves the provider counting as context-gone.
     */
    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider();
        }
        if (instance.isContextGone()) {
            instance.contextRef = new WeakReference<>(context);
        }
        return instance;
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public final void onConnected(Bundle bundle) {
        // With no context no reverse geocoding can run, so the answer must come from the IP side
        // and the cache through deliverResult.
        if (isContextGone()) {
            ipDone = false;
            deliverResult();
            return;
        }
        final Context context = contextRef.get();
        // Gives the last location the fused provider knows, or null when it has none.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            // Null when the round came from requestLocation, which passes no listener.
            if (locationListener != null) {
                locationListener.onLocation(location);
            }
            final Double lat = location.getLatitude();
            final Double lon = location.getLongitude();
            final float accuracy = location.getAccuracy();
            // Accuracy is a radius in meters: 65 gives precision 2, while 20 or exactly 50 gives
            // 3; mergeLocation compares this number so the finer reading wins.
            int precision = (accuracy > 50.0f) ? 2 : 3;
            GeoInfo geo = new GeoInfo(this);
            geo.lat = lat;
            geo.lon = lon;
            geo.precision = precision;

            ReverseGeocodeTask task = new ReverseGeocodeTask(this, context, geo);
            // From Honeycomb on, plain execute runs AsyncTasks one at a time on a single thread,
            // so the thread pool is named to keep this lookup from waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        lat, lon);
            } else {
                task.execute(lat, lon);
            }
        } else {
            // No last known location, so the result can only come from the IP side and the cache.
            ipDone = false;
            deliverResult();
        }
    }

    /**
     * Posts to the main looper so the listener always runs on the UI thread, even when the caller
     * is on a background thread.
     */
    private void notifyResult(LocationRequestResult resultStatus, int locPrecision) {
        new Handler(Looper.getMainLooper()).post(
                new ListenerCallback(this, resultStatus, locPrecision));
    }

    /**
     * Does nothing without a result listener. It succeeds once either source is done and a cache
     * object exists; otherwise it posts a LocationResultNotifier to the main looper after 2500 ms,
     * and it never reports a failure itself.
     */
    private void deliverResult() {
        if (resultListener != null) {
            if ((fusedDone || ipDone) && cachedLocation != null) {
                notifyResult(LocationRequestResult.LOCATION_SUCCESS,
                        cachedLocation.precision);
            } else {
                // Nothing usable yet: check again later
                new Handler(Looper.getMainLooper()).postDelayed(
                        new LocationResultNotifier(this), 2500L);
            }
        }
    }

    /**
     * True when no context was ever stored or the stored one has been collected.
     */
    private boolean isContextGone() {
        return contextRef == null || contextRef.get() == null;
    }

    /**
     * A failed connection is handled the same way as a missing location.
     */
    @Override
    public final void onConnectionFailed(ConnectionResult failureResult) {
        ipDone = false;
        deliverResult();
    }

    /**
     * Does nothing, so a suspended connection leads to no report or reconnect here.
     */
    @Override
    public final void onConnectionSuspended(int cause) {
    }

    /**
     * Builds a new GoogleApiClient on every call. connect returns at once, and the outcome arrives
     * later in onConnected or onConnectionFailed. A null listener is allowed and only skips the
     * raw Location callback.
     */
    public final void startLocationRequest(OnLocationListener listener) {
        locationListener = listener;
        if (isContextGone()) {
            ipDone = false;
            deliverResult();
        } else {
            Context ctx = contextRef.get();
            apiClient = new GoogleApiClient.Builder(ctx)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        }
    }

    /**
     * Resets both flags so a finished earlier round cannot count, then runs the fused lookup and
     * the IP request side by side. With no context it fails at once with precision 0 and starts
     * neither.
     */
    public final void requestLocation(LocationListener callback) {
        resultListener = callback;
        fusedDone = false;
        ipDone = false;
        if (isContextGone()) {
            if (resultListener != null) {
                notifyResult(LocationRequestResult.LOCATION_FAILED, 0);
            }
            return;
        }
        startLocationRequest(null);
        OkHttpClient client = HttpClientFactory.getClient();
        Request ipRequest = new Request.Builder()
                .url("http://ip-api.com/json")
                .build();
        // OkHttp runs this callback on a background thread and hands it this provider.
        client.newCall(ipRequest).enqueue(new IpLocationCallback(this));
    }

    /**
     * Reads preferences only while the in-memory cache is null; after that it returns the same
     * object, so changes made to it change the cache. No stored JSON gives an empty GeoInfo rather
     * than null.
     */
    public final GeoInfo loadCachedLocation(Context ctx) {
        if (cachedLocation == null) {
            SharedPreferences prefs = ctx.getSharedPreferences("LOC_PREFS", Context.MODE_PRIVATE);
            String storedJson = prefs.getString("ldt", null);
            if (storedJson != null) {
                cachedLocation = new GeoInfo(this, storedJson);
            } else {
                cachedLocation = new GeoInfo(this);
            }
        }
        return cachedLocation;
    }

    /**
     * Static wrappers such as this one give code outside the class access to private methods and
     * fields.
     */
    public static void deliverResult(LocationProvider provider) {
        provider.deliverResult();
    }

    /**
     * A null update is ignored. The position fields move as one group, and only from a valid
     * update that is at least as precise or replaces an invalid cache: with a valid cache at
     * precision 3, an update at 2 is rejected and one at 3 or more replaces it. isp and ip are
     * copied whenever they are non-null, even when the position is rejected.
     */
    public static void mergeLocation(LocationProvider provider, GeoInfo update) {
        if (update != null) {
            if (provider.cachedLocation == null) {
                provider.cachedLocation = new GeoInfo(provider);
            }
            boolean isAtLeastAsPrecise = update.precision >= provider.cachedLocation.precision;
            boolean hasCurrent = provider.cachedLocation.isValid();
            boolean hasUpdate = update.isValid();
            // Take the new fix when it is at least as precise or nothing valid is cached yet
            if ((isAtLeastAsPrecise || !hasCurrent) && hasUpdate) {
                provider.cachedLocation.lat = update.lat;
                provider.cachedLocation.lon = update.lon;
                provider.cachedLocation.city = update.city;
                provider.cachedLocation.region = update.region;
                provider.cachedLocation.country = update.country;
                provider.cachedLocation.zip = update.zip;
                provider.cachedLocation.precision = update.precision;
            }
            String isp = update.isp;
            String ip = update.ip;
            if (isp != null) {
                provider.cachedLocation.isp = isp;
            }
            if (ip != null) {
                provider.cachedLocation.ip = ip;
            }
        }
    }

    /**
     * Writes only a valid cache whose JSON is non-null, under the same file and key that
     * loadCachedLocation reads; apply writes in the background.
     */
    public static void saveLocation(LocationProvider provider, Context context) {
        if (provider.cachedLocation != null && provider.cachedLocation.isValid()) {
            String serialized = provider.cachedLocation.toJson();
            if (serialized != null) {
                context.getSharedPreferences("LOC_PREFS", Context.MODE_PRIVATE).edit().putString("ldt", serialized).apply();
            }
        }
    }

    public static void notifyResult(LocationProvider provider,
            LocationRequestResult resultStatus, int locPrecision) {
        provider.notifyResult(resultStatus, locPrecision);
    }

    /**
     * Returns the value given, so a caller can set and test the flag in one expression.
     */
    public static boolean setFusedDone(LocationProvider provider, boolean done) {
        provider.fusedDone = done;
        return done;
    }

    public static boolean isContextGone(LocationProvider provider) {
        return provider.isContextGone();
    }

    /**
     * Returns the value given, the same as setFusedDone.
     */
    public static boolean setIpDone(LocationProvider provider, boolean done) {
        provider.ipDone = done;
        return done;
    }

    /**
     * Returns the reference itself, which may be null or already cleared.
     */
    public static WeakReference<Context> getContextRef(LocationProvider provider) {
        return provider.contextRef;
    }

    public static OnLocationListener getLocationListener(LocationProvider provider) {
        return provider.locationListener;
    }

    public static LocationListener getResultListener(LocationProvider provider) {
        return provider.resultListener;
    }

    public static boolean isFusedDone(LocationProvider provider) {
        return provider.fusedDone;
    }

    public static boolean isIpDone(LocationProvider provider) {
        return provider.ipDone;
    }

    public static GeoInfo getCachedLocation(LocationProvider provider) {
        return provider.cachedLocation;
    }

    /**
     * Always returns null, so a caller can clear the listener and assign in one expression.
     */
    public static LocationListener clearResultListener(LocationProvider provider) {
        provider.resultListener = null;
        return null;
    }

}
