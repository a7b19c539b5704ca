// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /**
     * The stand-in maps need no set-up; it only checks it was given a context.
     */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return ConnectionResult.SUCCESS;
    }
}
