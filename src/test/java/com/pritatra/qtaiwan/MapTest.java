/*
 * Drives the map tab of the main screen under Robolectric, using the shadow location manager in
 * gps to control GPS state and to push fixes. Each test sets the provider state and the
 * permissions before the main screen opens, so that setup is in place when the tab opens. openMap
 * taps the third tab item and returns the fragment's view only once a resumed MapFragment sits in
 * the container, so later lookups of the map view and its buttons find a laid-out screen. The
 * tests cover three cases: a fix that moves the camera and places a marker, a coarse-only grant
 * that keeps the GPS unused, and GPS off leading to the location settings.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.pritatra.qtaiwan.tabbarcontrollers.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Shadow of the application's LocationManager, fetched again in each setUp; tests switch
     * providers and simulate fixes through it.
     */
    private ShadowLocationManager gps;

    @Before
    public void setUp() {
        Host.begin();
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Opens the map tab and waits for its fragment. */
    private View openMap(GSViewActivity main) {
        main.tabbarItem3.performClick();
        // Both checks are needed: a MapFragment can be in the container before it has resumed, and
        // its view is read only once it has.
        Host.until("the map tab", () -> main.getFragmentManager().findFragmentById(R.id.container) instanceof MapFragment
                && main.getFragmentManager().findFragmentById(R.id.container).isResumed());
        return main.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void aGpsFixMovesTheCameraThereAndPlacesAMarkerAndTheModeButtonTogglesSatellite() {
        // The provider is enabled before the screen opens, so the GPS is already on when the tab
        // is first shown.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        View mapScreen = openMap(main);
        // A first run asks for the permission; the platform's prompt pauses the screen and,
        // once granted, resumes it.
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.controllerOf(main).pause().resume();
        // This one-element array lets the lambda hand out the map; map[0] is read below without a
        // null check, so the callback must have run by the time the fix is checked.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapScreen.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);

        // This GPS fix is at 25.0339, 121.5645, and the asserts below compare against these values
        // to within 1e-9 degrees.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0339);
        fix.setLongitude(121.5645);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        // Advances the looper 400 ms so the location update and the camera move are handled before
        // the asserts.
        Host.step(400);

        LatLng target = map[0].getCameraPosition().target;
        assertEquals(25.0339, target.latitude, 1e-9);
        assertEquals(121.5645, target.longitude, 1e-9);
        // Exactly one marker means this fix placed it and no other marker was on the map.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(25.0339, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(View.VISIBLE, mapScreen.findViewById(R.id.mapView).getVisibility());

        ImageButton mode = mapScreen.findViewById(R.id.imageButton_changeMapMode);
        // Each click flips the type: normal to satellite with the earth_s icon, then back to
        // normal with earth, so two clicks restore the start state.
        mode.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
        assertEquals(R.drawable.earth_s, shadowOf(mode.getDrawable()).getCreatedFromResId());
        mode.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        assertEquals(R.drawable.earth, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withOnlyCoarseLocationGrantedTheGpsIsNotAskedForFixesButFineLocationIsRequested() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        openMap(main);

        // the GPS provider needs fine location: a device refuses it updates with coarse alone
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        // Fine location is still requested, together with coarse and in the same order as in the
        // first test.
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withGpsOffTheAlertOffersTheLocationSettings() {
        // With GPS off and both permissions granted, only the disabled-provider path is left to
        // react.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        openMap(Host.mainScreen("1955yes_en/"));
        // The alert is expected as soon as the tab has opened, without any further step.
        Dialog alert = Host.dialog();
        assertNotNull(alert);

        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the button's click handling, so the started settings
        // activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}
