/*
 * Looks up the device's advertising ID info on an AsyncTask background thread and hands it to an
 * AdIdCallback on the main thread. doInBackground calls fetchAdInfo, which returns null when Play
 * Services is missing, needs repair or hits an I/O failure. onPostExecute then passes that result
 * to the listener, null included, so callers must handle a null Info.
 */
package app.telemetry;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

final class AdIdFetchTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {
	final AdIdCallback listener;
	final Context context;

	AdIdFetchTask(Context context, AdIdCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	private AdvertisingIdClient.Info fetchAdInfo() {
		AdvertisingIdClient.Info info = null;
		try {
			// The lookup is given the application context rather than the context passed in.
			info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
		} catch (GooglePlayServicesNotAvailableException e) {
		} catch (GooglePlayServicesRepairableException e) {
		} catch (IOException e) {
		}
		return info;
	}

	@Override
	protected final AdvertisingIdClient.Info doInBackground(Void... voids) {
		return fetchAdInfo();
	}

	@Override
	protected final void onPostExecute(AdvertisingIdClient.Info info) {
		listener.onAdIdReady(info);
	}
}
