package app.telemetry;

/**
 * Kept as a string, and it must match the build number named below.
 */
public final class SdkConstants {
    /**
     * The build number of SDK version 0.9.896.
     */
    public static final String VERSION_CODE = "896";
}
