// Stand-in for Fabric (not served by any registry): crash reporting is a sign-in-type service that isn't rebuilt, so with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    /**
     * Kits are ignored and nothing is initialised.
     */
    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
