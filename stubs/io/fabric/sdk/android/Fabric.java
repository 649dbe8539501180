// A stand-in for Fabric (io.fabric.sdk.android), which is not served: nothing is started or sent.
package io.fabric.sdk.android;

import android.content.Context;

/** Fabric's entry point. with() starts no kit and reports nowhere. */
public class Fabric {
    private static Fabric instance;

    public static Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric();
        return instance;
    }
}
