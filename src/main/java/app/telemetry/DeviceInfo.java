/*
 * Reads what the SDK reports of the device, its network and the app, each from the Context passed
 * in or from Build, keeping no state but the user id. Network answers come from the active
 * NetworkInfo, which is missing when there is no ConnectivityManager or no active network; the
 * device then counts as offline and not roaming. Package facts come from a fresh getPackageInfo
 * lookup on each call, and a failed lookup is logged and gives null or 0.
 */
package app.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * What the SDK reports of the device, its network and the app.
 */
public final class DeviceInfo {
    /**
     * A random id made on first use and kept, so that one install reports as one user.
     */
    public static synchronized String getUserId(Context context) {
        // The method is synchronized and apply updates the in-memory prefs at once, so a second
        // caller finds the first caller's id and does not make another.
        SharedPreferences prefs = context.getSharedPreferences("DEVICE_PREFS", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    /**
     * Null when the ConnectivityManager is missing or no network is active; every caller below
     * handles that case.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOffline(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected, such as one still connecting, also counts as
        // offline.
        return info == null || !info.isConnected();
    }

    /**
     * "offline", "wifi", "carrier" for mobile data, or "other".
     */
    public static String getNetwork(Context context) {
        if (isOffline(context)) {
            return "offline";
        }
        // Any type other than Wi-Fi or mobile, for example ethernet, gives "other".
        switch (activeNetwork(context).getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "carrier";
            default:
                return "other";
        }
    }

    public static boolean isRoaming(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isRoaming();
    }

    public static boolean isTablet(Context context) {
        // Only the size bits are kept: LARGE and XLARGE screens count as tablets, while SMALL and
        // NORMAL do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null on a device without a telephony service.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // A failed lookup is logged under TAG_INIT, and callers fall back to a null version
            // name and a version code of 0.
            Logger.log(Logger.TAG_INIT, e.getMessage(), e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isEmulator() {
        // The check relies only on the build fingerprint and model strings.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static String padTwo(int value) {
        // 7 becomes "07", while 12 stays "12".
        return value < 10 ? "0" + value : Integer.toString(value);
    }
}
