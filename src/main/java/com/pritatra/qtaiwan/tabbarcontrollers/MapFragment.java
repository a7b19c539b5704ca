/*
 * Shows a Google map centred on the phone's GPS position with a red marker there, plus a button
 * that switches between normal and satellite map types. Each onResume runs the location start-up.
 * On Android M and later, checkPermission requests fine location when it is missing.
 * startLocationService then either prompts to open location settings when GPS is off, or
 * subscribes this fragment to GPS updates and shows a progress dialog. onLocationChanged closes
 * the dialog, moves the camera and adds the marker, onPause unsubscribes, and lifecycle calls are
 * forwarded to the MapView when it exists.
 */
package com.pritatra.qtaiwan.tabbarcontrollers;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pritatra.qtaiwan.R;
import com.pritatra.qtaiwan.common.DLog;
import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

public class MapFragment extends GSFragment implements LocationListener {

    private static final int MinTime = 5000; //最短更新時間(毫秒)
    private static final float MinDistance = 500; //最短更新距離
    private LocationManager locationManager;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this fragment's own
     * request.
     */
    private final int REQUEST_PERMISSION = 1000;

    /**
     * Null until onMapReady delivers it; fixes that arrive earlier skip the camera move and
     * marker.
     */
    private GoogleMap map;
    private MapView mapView;
    /**
     * Starts false, matching the normal map type; each button tap flips it.
     */
    private boolean isSatelliteMap;

    private ImageButton changeMapModeButton;

    private ProgressDialog progress; //搜尋
    private Bitmap resizeStoreIcon;

    /**
     * Built afresh for each fix with that fix's position; addDefaultMarker reads it, so it must be
     * set first.
     */
    private MarkerOptions options;
    private Marker mMarker;
    private Handler mapViewHandler;

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 檢查權限
     */
    public void checkPermission() {

        // Fine location is checked because updates come from the GPS provider.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

          startLocationService();

        } else {

            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {

        // Asks for fine and coarse location together; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivity(),
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION },
                REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The first result is the fine location, which the GPS provider needs.
        if (requestCode == REQUEST_PERMISSION &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            startLocationService();
        }
    }

    private void startLocationService(){

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // GPS is the only provider subscribed, so when it is off the user is sent toward settings
        // instead.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gpsEnabled) {//定位服務尚未開啟，轉到服務設置
            enableLocationSettings();
        }
        else {

            if (locationManager != null) {
                Log.d("LocationActivity", "locationManager.requestLocationUpdates");

                try{

                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {

                        return;
                    }

                    // LocationManager takes MinTime in milliseconds and MinDistance in metres;
                    // fixes arrive in onLocationChanged on this fragment.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MinTime,
                            MinDistance, this);

                    // The dialog stays until the first fix, an exception here, or onPause.
                    searchingLocation("Searching mobile current location...");
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                }

                super.onResume();
            }
        }
    }

    private void enableLocationSettings() {

        // The positive button of this prompt opens the system location settings through
        // alertViewClickButtonIndex.
        showAlert("Location services disabled",
                "Google Maps needs access to your location. Please turn on location access.", true);
    }

    /**
     * Any positive button on an alert from this fragment opens the location settings; other
     * buttons do nothing here.
     */
    protected void alertViewClickButtonIndex(int buttonIndex, AlertViewFragment alertView) {
        switch (buttonIndex) {
            case AlertDialog.BUTTON_POSITIVE:
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Coming back resumes the fragment, and onResume retries the location start-up.
                startActivity(settingsIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        // If the Maps initializer fails, the bare layout is returned and mapView stays null, which
        // is why the lifecycle methods check it.
        try {
            MapsInitializer.initialize(getActivity());
        } catch(Exception e) {

            e.printStackTrace();
            return rootView;
        }

        mapView = (MapView) rootView.findViewById(R.id.mapView);
        changeMapModeButton = (ImageButton) rootView.findViewById(R.id.imageButton_changeMapMode);

        // A MapView needs its host's lifecycle calls forwarded, starting with onCreate.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The button listener is set only once the map exists, so it never touches a null
                // map.
                changeMapModeButton.setOnClickListener(buttonListener);
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);

                // The my-location layer needs location permission; without it the map still shows,
                // only without the dot.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    map.setMyLocationEnabled(true);
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        } else {
                            marker.showInfoWindow();
                        }

                        // Returning true consumes the click, so the map skips its default marker
                        // behaviour and this toggle alone controls the info window.
                        return true;
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Needs options holding a position and a ready map, which onLocationChanged ensures before
     * calling it.
     */
    private void addDefaultMarker() {

        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        mMarker = map.addMarker(options);


        // The info window opens only if addMarker returned a marker.
        if(mMarker != null)
            mMarker.showInfoWindow();

        mapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Forwarded before the location start-up, so the map resumes even when permission is
        // missing.
        if(mapView != null)
            mapView.onResume();

        super.onResume();

        // Runtime permission requests apply from Android M; earlier versions skip the check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            startLocationService();
        }
    }

    /**
     * Removes the marker and hides the map when the view goes away; a later fix makes the map
     * visible again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mMarker != null)
            mMarker.remove();

        if(mapView != null)
            mapView.setVisibility(View.INVISIBLE);

        if(resizeStoreIcon != null && !resizeStoreIcon.isRecycled()){
            resizeStoreIcon.recycle();
        }
    }

    @Override
    public void onPause() {

        // Stops GPS updates while the fragment is paused; onResume subscribes again.
        if (locationManager != null) {
            Log.d("LocationActivity", "locationManager.removeUpdates");
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {

                return;
            }
            locationManager.removeUpdates(this);
        }

        dismissProgress();
        super.onPause();
    }

    private void searchingLocation(String message){

        // Any showing dialog is closed first, so at most one progress dialog is on screen at a
        // time.
        dismissProgress();

        progress = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        progress.setMessage(message);
        // Cancelable, so Back can close it before a fix arrives.
        progress.setCancelable(true);
        progress.show();
    }

    private void dismissProgress(){

        if(progress != null && progress.isShowing())
            progress.dismiss();
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The icon and the map type switch together, so the icon always matches the mode.
            isSatelliteMap = !isSatelliteMap;

            if(isSatelliteMap) {
                changeMapModeButton.setImageResource(R.drawable.earth_s);
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            else {
                changeMapModeButton.setImageResource(R.drawable.earth);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

        }
    };

    @Override
    public void onDestroy() {

        super.onDestroy();

        // MapView.onDestroy runs 1000 ms later on this thread's looper rather than at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mapView != null)
                    mapView.onDestroy();
            }
        }, 1000);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal to the MapView and removes the marker; the next fix adds a
        // new one.
        if(mapView != null)
            mapView.onLowMemory();

        if(mMarker != null)
            mMarker.remove();
    }

    @Override
    public void onLocationChanged(Location _location) {

        dismissProgress();

        DLog.Log(getClass().getSimpleName(), "location.getLatitude = " + _location.getLatitude());
        DLog.Log(getClass().getSimpleName(), "location.getLongitude = " + _location.getLongitude());

        try
        {
            // Needs the map; a fix before onMapReady only logs and closes the dialog.
            if(map != null && !GSNull.isEmpty(_location.getLatitude()) && !GSNull.isEmpty(_location.getLongitude())) {

                double lat = _location.getLatitude();
                double lng = _location.getLongitude();

                LatLng location = new LatLng(lat, lng);

                //設置定位點
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 13);
                // moveCamera jumps straight to the fix at zoom level 13 without animating.
                map.moveCamera(cameraUpdate);

                options = new MarkerOptions();
                options.position(location);
                addDefaultMarker();
            }

            // Runs for each fix, marker or not, and shows the map 300 ms later, undoing the hiding
            // in onDestroyView.
            mapViewHandler = new Handler();
            mapViewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mapView != null)
                        mapView.setVisibility(View.VISIBLE);
                }
            }, 300);

        } catch (NumberFormatException e) {

            e.printStackTrace();

            DLog.Log("LatLng Error", "" + e.getMessage());
        }
    }

    /**
     * Required by LocationListener; status and provider changes are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
