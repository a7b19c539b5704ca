// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view holding one GoogleMap from onCreate until onDestroy.
 */
public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
    }

    public void onResume() {
        invalidate();
    }

    public void onLowMemory() {
        // The stand-in holds no tiles or caches to free.
    }

    public void onDestroy() {
        map = null;
    }

    /**
     * Hands the map to the callback at once, on the calling thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        callback.onMapReady(map);
    }
}
