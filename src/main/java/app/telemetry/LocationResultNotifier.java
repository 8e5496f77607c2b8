/*
 * Runnable that reports the outcome of a location request when a listener is waiting. It reports
 * success when the fused step is done, or when the IP step is done and a cached location exists,
 * passing that location's precision. Otherwise it reports failure with precision 0.
 */
package app.telemetry;

import net.welravio.core.LocationProvider;
import net.welravio.core.LocationRequestResult;

public final class LocationResultNotifier implements Runnable {
    final LocationProvider core;

    public LocationResultNotifier(LocationProvider core) {
        this.core = core;
    }

    @Override
    public final void run() {
        if (LocationProvider.getResultListener(core) != null) {
            if (!LocationProvider.isFusedDone(core) && (!LocationProvider.isIpDone(core) || LocationProvider.getCachedLocation(core) == null)) {
                LocationProvider.notifyResult(core, LocationRequestResult.LOCATION_FAILED, 0);
            } else {
                LocationProvider.notifyResult(core, LocationRequestResult.LOCATION_SUCCESS, LocationProvider.getCachedLocation(core).precision);
            }
        }
    }
}
