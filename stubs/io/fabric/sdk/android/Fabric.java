// Stand-in for Fabric, the host of the Crashlytics kit, which no registry here serves: starting it
// with its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
