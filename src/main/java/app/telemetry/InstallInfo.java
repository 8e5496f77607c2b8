package app.telemetry;

import android.content.Context;

/**
 * Facts of the install that the SDK's configuration and the store's install referrer leave in
 * PERMANENT_CONFIG_PREFS; null where none was left.
 */
public final class InstallInfo {
    /**
     * Both getters only read these keys; a key never written gives null.
     */
    public static String getConfigTest(Context context) {
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getString("configTest", null);
    }

    public static String getInstallReferrer(Context context) {
        return context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).getString("installReferrer", null);
    }
}
