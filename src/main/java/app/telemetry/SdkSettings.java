package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that the app gives the SDK, and the SDK's own switches.
 */
public final class SdkSettings {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SDK_PREFS", Context.MODE_PRIVATE);
    }

    public static void setTestMode(Context context, boolean value) {
        prefs(context).edit().putBoolean("testMode", value).apply();
    }

    public static void setLoggingEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("logging", value).apply();
        // Logger reads only this field, so storing the value alone would not change logging.
        Logger.enabled = value;
    }

    /**
     * Whether events are held in the queue instead of being sent, as the SDK's configuration
     * ("eqe" in CONFIG_PREFS, beside "eit") says.
     */
    public static boolean isEventQueueingEnabled(Context context) {
        // Gives false until the configuration has stored "eqe".
        return context.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getBoolean("eqe", false);
    }
}
