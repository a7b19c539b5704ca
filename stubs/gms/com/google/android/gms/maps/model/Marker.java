// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker placed on a GoogleMap; remove() takes it off that map's list.
 */
public final class Marker {

    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }
}
