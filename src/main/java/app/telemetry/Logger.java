/*
 * The SDK's logger writes nothing unless enabled, and then writes every message at warning level
 * under the tag it is given.
 */
package app.telemetry;

import android.util.Log;

/**
 * The SDK's log: silent unless logging was turned on through SdkSettings.
 */
public final class Logger {
    public static final String TAG_ENCRYPT = "SdkEncrypt";
    public static final String TAG_DECRYPT = "SdkDecrypt";
    public static final String TAG_EVENT = "SdkEvent";
    public static final String TAG_GEO_PARSE = "SdkGeoParse";
    public static final String TAG_GEO_JSON = "SdkGeoJson";
    public static final String TAG_IP_RESPONSE = "SdkIpResponse";
    public static final String TAG_URL_ENCODE = "SdkUrlEncode";
    public static final String TAG_INIT = "SdkInit";
    public static final String TAG_GEOCODE = "SdkGeocode";
    public static final String WARN = "SdkWarn";

    /**
     * SdkSettings.setLoggingEnabled sets this, so logging stays off until that call.
     */
    static boolean enabled = false;

    public static void log(String tag, String message, Throwable throwable) {
        if (enabled) {
            // String.valueOf turns a null message into "null".
            Log.w(tag, String.valueOf(message), throwable);
        }
    }
}
