package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id and its do-not-track flag, fetched once in the background and kept, and the
 * status of the ids.
 */
public final class DeviceIds {
    /**
     * The same DEVICE_PREFS file also holds DeviceInfo's userId.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DEVICE_PREFS", Context.MODE_PRIVATE);
    }

    public static String getStatus(Context context) {
        // Gives "empty" until setStatus is first called.
        return prefs(context).getString("status", "empty");
    }

    public static void setStatus(Context context, String status) {
        prefs(context).edit().putString("status", status).apply();
    }

    /**
     * The stored advertising id, or null while the first fetch, which this starts, runs.
     */
    public static String getAdId(final Context context) {
        String adId = prefs(context).getString("adId", null);
        // Every call made while no id is stored starts another fetch, including calls made before
        // the first fetch ends.
        if (adId == null) {
            new AdIdFetchTask(context, new AdIdCallback() {
                @Override
                public void onAdIdReady(AdvertisingIdClient.Info info) {
                    // A null info stores nothing, so the next call fetches again.
                    if (info != null) {
                        prefs(context).edit().putString("adId", info.getId())
                                .putBoolean("doNotTrack", info.isLimitAdTrackingEnabled()).apply();
                    }
                }
            }).execute();
        }
        // This is the value read before the fetch; a fetched id is seen only by a later call.
        return adId;
    }

    public static boolean isDoNotTrack(Context context) {
        // Stays false until a fetch succeeds.
        return prefs(context).getBoolean("doNotTrack", false);
    }
}
