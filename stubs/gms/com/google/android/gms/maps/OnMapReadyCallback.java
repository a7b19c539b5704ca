// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
