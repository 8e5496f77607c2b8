package net.welravio;

import app.telemetry.SdkSettings;

import android.content.Context;

/**
 * Static entry points that pass each flag straight to SdkSettings. This class keeps no state of
 * its own.
 */
public class AdSettings {

    /**
     * Sets the flag that causes the app to be set to test ad mode.
     *
     * @param context the context.
     * @param value true to turn it on.
     */
    public static void setTestMode(Context context, boolean value) {
        SdkSettings.setTestMode(context, value);
    }

    /**
     * Sets the flag that causes the SDK to enable logging.
     *
     * @param context the context.
     * @param value true to enable it.
     */
    public static void setLoggingEnabled(Context context, boolean value) {
        SdkSettings.setLoggingEnabled(context, value);
    }

}
