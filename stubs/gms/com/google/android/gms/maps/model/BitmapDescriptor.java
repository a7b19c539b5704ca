// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps.model;

/**
 * A marker image; the stand-in's default marker is known by its hue.
 */
public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
