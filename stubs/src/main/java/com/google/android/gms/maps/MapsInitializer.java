// Stand-in for Google Play services maps: nothing to initialise here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (success); there is nothing to set up. */
    public static int initialize(Context context) {
        return 0;
    }
}
