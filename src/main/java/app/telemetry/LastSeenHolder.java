/*
 * Holds one process-wide timestamp in a static field, which is zero until assigned.
 */
package app.telemetry;

public final class LastSeenHolder {
    public static long timestamp;
}
