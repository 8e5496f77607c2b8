/*
 * Collects device, app, user, location and environment facts into a string map of request
 * parameters when the builder is constructed. Each value goes through putParam, which drops nulls,
 * so an absent value becomes a missing key rather than a null entry. One outer try covers the
 * whole sequence: an exception at any step is logged and stops the rest, leaving only the
 * parameters gathered before it. urlEncode is a separate helper that encodes a value as UTF-8.
 */
package app.telemetry;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.welravio.core.LocationProvider;

public class ParamBuilder {
    private String userAgent;
    public final Map<String, String> params = new HashMap<>();

    public ParamBuilder(Context context) {
        populateParams(context);
    }

    /**
     * If encoding throws, the exception is logged and the original text is returned unchanged.
     */
    public static String urlEncode(String text) {
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            Logger.log(Logger.TAG_URL_ENCODE, e.getMessage(), e);
        }
        return text;
    }

    public void populateParams(Context context) {
        try {
            // API
            putParam("api", Integer.toString(Build.VERSION.SDK_INT));

            // Android version: "4.1"
            putParam("androidVersion", Build.VERSION.RELEASE);

            // User id
            putParam("u", DeviceInfo.getUserId(context));

            putParam("app", DeviceInfo.getAppId(context));

            // Device
            putParam("device", Build.MODEL);

            // Manufacturer
            putParam("make", Build.MANUFACTURER);

            // Compute width & height
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();

            // Width is always the longer screen side and height the shorter, so the values don't
            // depend on orientation. For example, a 1080x2400 portrait screen gives width 2400 and
            // height 1080.
            putParam("width", Integer.toString(Math.max(dm.heightPixels, dm.widthPixels)));
            putParam("height", Integer.toString(Math.min(dm.heightPixels, dm.widthPixels)));

            putParam("doNotTrack", Boolean.toString(DeviceIds.isDoNotTrack(context)));

            //Full AdvertisingId
            putParam("aid", DeviceIds.getAdId(context));

            // User agents
            if (userAgent == null) {
                // The WebView user agent is cached in the field, so later populateParams calls on
                // the same builder create no further WebView. A WebView has to be created on the
                // main thread; if creation throws, the outer catch ends population here.
                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
            putParam("userAgentWebview", userAgent);
            putParam("userAgentSystem", System.getProperty("http.agent"));

            // append geo info
            LocationProvider provider = LocationProvider.getInstance(context);
            // The geo values come from the provider's cached location. Its string fields may be
            // null, and putParam then omits them.
            GeoInfo geo = provider.loadCachedLocation(context);

            putParam("lat", Double.toString(geo.lat));
            putParam("lon", Double.toString(geo.lon));
            putParam("locPrecision", Integer.toString(geo.precision));
            putParam("country", geo.country);
            putParam("region", geo.region);
            putParam("city", geo.city);
            putParam("zip", geo.zip);
            putParam("ip", geo.ip);
            putParam("isp", geo.isp);

            // Language
            putParam("language", Locale.getDefault().toString());

            // Package name
            putParam("appBundle", context.getPackageName());

            // Network carrier
            putParam("network", DeviceInfo.getNetwork(context));

            putParam("carrier", DeviceInfo.getCarrier(context));

            // Client app version name
            putParam("clientVersionName", DeviceInfo.getAppVersionName(context));
            putParam("clientVersionCode", Integer.toString(DeviceInfo.getAppVersionCode(context)));

            // SDK version
            putParam("version", "0.9.896");
            putParam("versionCode", SdkConstants.VERSION_CODE);

            //Local Time
            Calendar c = Calendar.getInstance();
            // HOUR_OF_DAY gives 0 to 23 and MINUTE gives 0 to 59. Each is passed through
            // DeviceInfo.padTwo and the two are concatenated.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            putParam("localTime", DeviceInfo.padTwo(hour) + DeviceInfo.padTwo(minute));

            //Local Time Zone
            TimeZone tz = TimeZone.getDefault();
            // getDisplayName returns the zone's long name in the default locale rather than its
            // ID.
            putParam("localTimeZone", tz.getDisplayName());

            // Emulator
            putParam("emu", Boolean.toString(DeviceInfo.isEmulator()));

            // Config Test flag
            String configTest = InstallInfo.getConfigTest(context);
            putParam("configTest", configTest);

            // Install referrer string
            String referrer = InstallInfo.getInstallReferrer(context);
            putParam("installReferrer", referrer);

            // App target SDK version
            try {
                // This lookup has its own catch, so a failure is only logged. It is also the last
                // step, so no other parameter depends on it.
                int targetSdkVersion = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).applicationInfo.targetSdkVersion;
                putParam("targetSdkVersion", Integer.toString(targetSdkVersion));
            } catch (Exception e) {
                Logger.log(Logger.TAG_INIT, e.getMessage(), e);
            }
        } catch (Exception e) {
            Logger.log(Logger.TAG_INIT, e.getMessage(), e);
        }
    }

    /**
     * Null values are skipped, so a key set by an earlier populateParams call on the same builder
     * keeps its old value instead of being removed.
     */
    public final void putParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
