/*
 * Shows a map of drivers and tracks the device location. onCreateView inflates the layout and
 * starts loading the MapView; onActivityCreated records the activity, connects a location client,
 * prepares a high-accuracy request and offers to open location settings when location is off. When
 * the map is ready it goes into the static mMap and a GET for driver points is sent with an
 * authorization header; showDriversOnMap, reached through a new instance, draws onto that same
 * static map. Once the client connects, location updates begin and each fix is kept in the static
 * lastLocation; onDestroy releases the map view and client and clears mMap.
 */
package com.selvivo.map;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selvivo.activities.NewOrderActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.model.DriverPoint;
import com.selvivo.mfleet.R;

import java.util.ArrayList;
import java.util.List;

public class MapHomeFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMarkerClickListener
        , OnMapReadyCallback {

    /**
     * Static so other instances, such as the one DriverPointsParser creates, draw on the map this
     * fragment received; it is null before onMapReady and after onDestroy.
     */
    public static GoogleMap mMap;
    private MapView mapView;
    private View rootView;
    private Activity activity;
    protected GoogleApiClient googleApiClient;
    private LatLngBounds.Builder latLngBoundsBuilder;
    private TextView newOrderButton;
    private AlertDialog gpsDialog;
    private AlertDialog.Builder gpsDialogBuilder;
    /**
     * Most recent fix passed to onLocationChanged, shared across instances because it is static.
     */
    private static Location lastLocation;
    private LocationRequest locationRequest;
    /**
     * Parallel lists: the header at index i in headerNames takes the value at index i in
     * headerValues.
     */
    private ArrayList<String> headerNames;
    private ArrayList<String> headerValues;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("MapHomeFragment", "onCreateView");

        // Inflated with no parent, so layout parameters from container are not applied to the
        // root.
        rootView = inflater.inflate(R.layout.fragment_map, null, false);

        try {
            mapView = (MapView) rootView.findViewById(R.id.map);
            // MapView needs the host's lifecycle calls forwarded to it, starting with onCreate;
            // getMapAsync then delivers the map to onMapReady.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the MapView, as its lifecycle requires; onPause does the same for
        // pause.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MapHomeFragment", "onDestroy");

        // The map view is destroyed first, then the location client is disconnected if connected
        // or connecting, and the shared map is cleared so later calls to showDriversOnMap find no
        // map.
        mapView.onDestroy();

        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }

        mMap = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first because it sets activity, which the client builder, the
        // location check and the dialog all use.
        initViews();

        buildGoogleApiClient();
        createLocationRequest();

        if (!FleetApplication.isLocationEnabled(activity)) {
            showEnableGpsDialog();
        }
    }


    private void initViews() {
        activity = getActivity();

        newOrderButton = (TextView) rootView.findViewById(R.id.tv_add_new_order);
        newOrderButton.setOnClickListener(this);
    }


    /**
     * Builds a location-services client reporting to this fragment and starts connecting;
     * onConnected or onConnectionFailed follows.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        googleApiClient.connect();
    }

    protected void createLocationRequest() {
        // Uses Keys.intervalMs (5000 ms) and Keys.fastestIntervalMs (3000 ms) with high-accuracy
        // priority; the request is only sent once the client connects.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(Keys.intervalMs);
        locationRequest.setFastestInterval(Keys.fastestIntervalMs);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds the enable-location dialog from a layout; both buttons route to onClick, which
     * dismisses it and, for enable, opens the system location settings.
     */
    private void showEnableGpsDialog() {
        LinearLayout mapAlertView = new LinearLayout(activity);

        LayoutInflater.from(activity).inflate(R.layout.dialog_enable_gps, mapAlertView);

        TextView enableGpsView = (TextView) mapAlertView.findViewById(R.id.tv_enable_gps);
        TextView cancelGpsView = (TextView) mapAlertView.findViewById(R.id.tv_cancel_gps);

        enableGpsView.setOnClickListener(this);
        cancelGpsView.setOnClickListener(this);

        gpsDialogBuilder = new AlertDialog.Builder(activity);

        gpsDialog = gpsDialogBuilder.setView(mapAlertView).create();
        gpsDialog.show();

        gpsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /*  Requests the driver positions to be shown on the map
    */
    private void requestDriversPoints() {
        // Fresh header lists on each call, with Authorization set to token type and access token
        // joined by a space, e.g. Bearer abc123.
        headerNames = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        headerNames.add(ApiEndpoints.authorizationHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        // Sends a GET to the driver map endpoint tagged caller_drivers_points, with three null
        // arguments and the header lists; the reply is not handled in this method.
        new ApiRequestTask(activity,
                "GET",
                "caller_drivers_points",
                ApiEndpoints.mapCustomerUrl,
                null,
                null,
                null,
                headerNames,
                headerValues).execute();
    }

    /**
     * Adds one car marker per point, titled with its service type, and grows a bounds box around
     * every point; needs mMap set and at least one point, which DriverPointsParser checks before
     * calling.
     */
    public void showDriversOnMap(Activity activity, List<DriverPoint> driverPoints) {
        Log.e("MapHomeFragment", "Drivers points size: " + driverPoints.size());

        latLngBoundsBuilder = new LatLngBounds.Builder();

        for (int i = 0; i < driverPoints.size(); i++) {
            LatLng driverPoint = new LatLng(driverPoints.get(i).getLatitude(), driverPoints.get(i).getLongitude());
            mMap.addMarker(new MarkerOptions()
                    .position(driverPoint)
                    .title(driverPoints.get(i).getServiceType())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_directions_car_black_24dp)));
            latLngBoundsBuilder.include(driverPoint);
        }

        try {
            // Fits the camera to all markers with 100 px padding; this throws if the bounds are
            // empty or the map has no size yet, in which case the error is printed and the camera
            // stays where it was.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e("MapHomeFragment", "onMapReady");

        if (googleMap != null) {

            // Stored in the shared field before drivers are requested, so points drawn later have
            // a map to land on.
            mMap = googleMap;
            mMap.setOnMarkerClickListener(this);

            requestDriversPoints();

            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(true);

            // The my-location layer is enabled if either fine or coarse permission is granted;
            // activity must already be set by initViews.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }

        }
    }



    protected void startLocationUpdates() {
        Log.e("MapHomeFragment", "request_permission: " + (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED));

        // Unlike onMapReady, updates are requested only when both fine and coarse permission are
        // granted; otherwise nothing happens and no permission is asked for.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            @SuppressWarnings({"MissingPermission"}) Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (lastKnownLocation != null) {
                Log.e("MapHomeFragment", "lastKnownLocation: " + lastKnownLocation.getLatitude());
                // The last known fix, if any, is passed through onLocationChanged at once so
                // lastLocation is set without waiting for the first update.
                onLocationChanged(lastKnownLocation);
            }
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("MapHomeFragment", "onConnected");

        // Location updates need a connected client, so they start from this callback rather than
        // when the client is built.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("MapHomeFragment", "Connection suspended");
        // Reconnects right away after a suspension; onConnected then restarts updates.
        googleApiClient.connect();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the two dialog buttons dismiss it, enable also opening location
        // settings with request code 1, and the new-order button opens NewOrderActivity.
        if (v.getId() == R.id.tv_enable_gps) {
            gpsDialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
        } else if (v.getId() == R.id.tv_cancel_gps) {
            gpsDialog.dismiss();
        } else if (v.getId() == R.id.tv_add_new_order) {
            startActivity(new Intent(activity, NewOrderActivity.class));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("MapHomeFragment", "onLocationChanged, Lat: " + location.getLatitude());

        // Only records the fix; the camera is not moved here.
        lastLocation = location;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker handling does not run and
        // only the info window is shown.
        marker.showInfoWindow();

        return true;
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failure is only logged; no reconnect is attempted, unlike onConnectionSuspended.
        Log.e("MapHomeFragment", "Connection failed");
    }
}
