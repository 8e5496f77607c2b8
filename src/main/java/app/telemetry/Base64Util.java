/*
 * Wraps Android's Base64 with the NO_WRAP flag, so encoded output carries no line breaks.
 */
package app.telemetry;

import android.util.Base64;

public final class Base64Util {
    public static byte[] encode(byte[] input) {
        return Base64.encode(input, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
