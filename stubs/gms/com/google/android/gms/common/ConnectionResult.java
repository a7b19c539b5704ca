// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
