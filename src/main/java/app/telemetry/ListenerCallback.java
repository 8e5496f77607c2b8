package app.telemetry;

import net.welravio.core.LocationRequestResult;
import net.welravio.core.LocationProvider;

public final class ListenerCallback implements Runnable {
    final LocationProvider core;
    final LocationRequestResult result;
    final int code;

    public ListenerCallback(LocationProvider core, LocationRequestResult result, int value) {
        this.core = core;
        this.result = result;
        this.code = value;
    }

    @Override
    public final void run() {
        if (LocationProvider.getResultListener(core) != null) {
            LocationProvider.getResultListener(core).onResult(result, code);
            LocationProvider.clearResultListener(core);
        }
    }
}
