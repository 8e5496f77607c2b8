/*
 * Receives the advertising ID info once a background lookup finishes.
 */
package app.telemetry;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public interface AdIdCallback {
	public void onAdIdReady(AdvertisingIdClient.Info info);
}
