/*
 * Captures one telemetry event: the caller's type, tag, label and detail, plus device and app
 * facts read at construction time, and a JSON string of extra fields. The constructor fills the
 * public fields first and calls buildJson last. This order matters because buildJson reads
 * eventType, tag, label and detail from those fields. Lookups that fail leave fields at their
 * defaults instead of throwing.
 */
package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;

public final class EventPayload {
    public int eventType;
    public String tag;
    public String label;
    public String detail;
    public String userId;
    public String appId;
    public String json;
    public String network;
    public String appVersion;
    public String sdkVersion;
    public String deviceType;

    public EventPayload(Context context, int eventType, String tag, String label, String detail) {
        this.eventType = eventType;
        this.tag = tag;
        this.label = label;
        this.detail = detail;

        // User Id
        this.userId = DeviceInfo.getUserId(context);

        // App version
        this.appVersion = "";

        // SDK version
        this.sdkVersion = "0.9.896";

        // Network
        this.network = DeviceInfo.getNetwork(context);

        // Device type (phone/tablet)
        this.deviceType = DeviceInfo.isTablet(context) ? "tablet" : "phone";

        // A carrier connection is reported as "roaming" when the device is roaming. Any other
        // network value is kept as DeviceInfo returned it.
        if (this.network.equals("carrier") && DeviceInfo.isRoaming(context)) {
            this.network = "roaming";
        }

        this.appId = "";
        // If the package lookup fails, appVersion stays the empty string set above.
        try {
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.appId = DeviceInfo.getAppId(context);

        // Event type specific data json
        this.json = buildJson(context);
    }

    private String buildJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // Config test flag
            String configTest = InstallInfo.getConfigTest(context);
            json.put("configTest", configTest);

            boolean charging = false;
            try {
                // Registering a null receiver for the sticky battery-changed broadcast returns the
                // last such intent without subscribing, and that intent is where the plug state is
                // read.
                Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (batteryIntent != null) {
                    // EXTRA_PLUGGED defaults to -1 when it is absent. That value matches no plug
                    // type, so charging stays false.
                    int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    boolean acCharge = false;
                    boolean usbCharge, wirelessCharge = false;

                    usbCharge = status == BatteryManager.BATTERY_PLUGGED_USB;
                    acCharge = status == BatteryManager.BATTERY_PLUGGED_AC;
                    // The wireless plug type is only checked from API 17 (JELLY_BEAN_MR1), where
                    // BATTERY_PLUGGED_WIRELESS exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        wirelessCharge = (status == BatteryManager.BATTERY_PLUGGED_WIRELESS);
                    }

                    charging = usbCharge || acCharge;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        charging = charging || wirelessCharge;
                    }
                }
                // If anything in the battery check throws, the exception is swallowed and "plg" is
                // left out of the JSON, while the fields after it are still written.
                json.put("plg", charging);
            } catch (Exception e) {
            }

            // Emulator flag
            json.put("emu", DeviceInfo.isEmulator());

            // Install referrer string
            String referrer = InstallInfo.getInstallReferrer(context);
            json.put("ref", referrer);

            // SDK Version code
            json.put("versionCode", SdkConstants.VERSION_CODE);

            // Running data, only for event type 101
            if (tag != null && eventType == 101) {
                // Event type 101 carries the raw tag as runningData.
                json.put("runningData", tag);
            }

            // Encrypted event tag data for event type 400
            if (eventType == 400) {
                // For event type 400, tag, label and detail are each AES-encrypted separately. A
                // null field is sent as the literal text "null" rather than omitted.
                String at = tag != null ? AesCrypto.encrypt(tag) : "null";
                String al = label != null ? AesCrypto.encrypt(label) : "null";
                String ad = detail != null ? AesCrypto.encrypt(detail) : "null";
                json.put("ec", at);
                json.put("em", al);
                json.put("es", ad);
            }
        } catch (Exception e) {
            // An exception here stops further fields from being added, but the partly filled
            // object is still returned as a string.
            Logger.log(Logger.TAG_EVENT, e.getMessage(), e);
        }
        return json.toString();
    }
}
