/*
 * Runnable that gives a fixed result and precision to the provider's result listener, then clears
 * the listener so later runs do nothing. If no listener is set, it does nothing.
 */
package app.telemetry;

import net.welravio.core.LocationProvider;
import net.welravio.core.LocationRequestResult;

public final class ListenerCallback implements Runnable {
    final LocationProvider core;
    final LocationRequestResult result;
    final int precision;

    public ListenerCallback(LocationProvider core, LocationRequestResult result, int precision) {
        this.core = core;
        this.result = result;
        this.precision = precision;
    }

    @Override
    public final void run() {
        if (LocationProvider.getResultListener(core) != null) {
            LocationProvider.getResultListener(core).onResult(result, precision);
            LocationProvider.clearResultListener(core);
        }
    }
}
