/*
 * Callback interface for receiving an Android Location object.
 */
package app.telemetry;

import android.location.Location;

public interface OnLocationListener {
    void onLocation(Location location);
}
