// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps;

/**
 * Keeps the map's control switches; the stand-in map draws no controls.
 */
public final class UiSettings {

    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
