/*
 * Outcome of a location request, passed to LocationListener.
 */
package net.welravio.core;

public enum LocationRequestResult {
    LOCATION_SUCCESS,
    LOCATION_FAILED;
}
