/*
 * Lets the user pick a point on a map, the camera centre, and returns its address text and
 * coordinates to the caller. Fused location fixes from Play services centre the map at start. Each
 * camera stop starts a background reverse geocode that writes the address into the place name
 * field. Typing in the search box runs a Places autocomplete query through the adapter's filter;
 * picking a prediction fetches its details and moves the camera there, which triggers geocoding
 * again. The static lastLocation is shared by the fix handler, the search requests, the details
 * handler and the my-location button.
 */
package com.selvivo.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for clicks, dropdown choices, client connection events,
 * location fixes, camera moves and map readiness; its marker drag callbacks have empty bodies.
 */
public class MapPickUpLocationActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback
{
    private ImageView myLocationButton;
    ImageView okButton;
    private TextView hintText;
    EditText placeNameEdit;
    private AutoCompleteTextView searchView;
    private ProgressBar loadingBar;
    private ImageView clearSearchButton;
    private GoogleApiClient apiClient;
    private MapView mapView;
    private GoogleMap googleMap;
    private LocationRequest locationRequest;
    /**
     * Raised while a reverse geocode runs, so camera moves during that time start no second
     * lookup.
     */
    private boolean isGeocoding = false;
    /**
     * Set after the first empty geocode result so the failure toast appears only once; nothing
     * here clears it.
     */
    protected boolean geocodeFailed = false;
    /**
     * Counts the fixes that have centred the map. Updates stop after the second, and onStart
     * reconnects only while this is zero.
     */
    private int locationUpdateCount = 0;
    /**
     * Static, so it outlives this instance and the static fetchPlacePredictions can read it; it
     * holds the latest fix or the last place chosen from search.
     */
    private static Location lastLocation = null;
    /**
     * Stores the dropdown position last picked; it is only written here.
     */
    private int selectedPosition;
    /**
     * placeDescriptions and placeIds are parallel lists: index i in both refers to the same
     * prediction. The filter swaps in the lists that fetchPlacePredictions filled, on the UI
     * thread, and onItemClick uses the dropdown position to index placeIds.
     */
    public static List<String> placeDescriptions = new ArrayList<String>();
    public static List<String> placeIds = new ArrayList<String>();
    /**
     * Read by the static request builders and filled from resources in initViews, so searches must
     * not run before that.
     */
    private static String serverKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_pickup_location);

        // Errors setting up the map view are printed, not thrown; the map itself arrives later
        // through onMapReady.
        try
        {
            mapView = (MapView)findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);
        }
        catch (Exception e) { e.printStackTrace(); }

        // initViews must run first, since initHintText writes to the hint view that initViews
        // looks up.
        initViews();
        initHintText();
        initSearchView();

        // connect is asynchronous, and onConnected runs on the main thread after onCreate returns,
        // so locationRequest is set by the time requestLocationUpdates uses it.
        buildApiClient();
        createLocationRequest();
    }

    private void initViews()
    {
        myLocationButton = (ImageView)findViewById(R.id.iv_my_location);
        okButton = (ImageView)findViewById(R.id.iv_ok);
        placeNameEdit = (EditText)findViewById(R.id.map_edit_place_name);
        hintText = (TextView)findViewById(R.id.tv_hint);
        loadingBar = (ProgressBar)findViewById(R.id.pb_loading_location);
        clearSearchButton = (ImageView)findViewById(R.id.iv_clear_search);

        okButton.setOnClickListener(this);
        myLocationButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);

        // Loaded here for the static search and details requests.
        serverKey = getResources().getString(R.string.server_key);
        locationUpdateCount = 0;
    }

    private void initHintText()
    {
        Intent intent = getIntent();

        // Needs the launching intent to carry a "type" extra; "pick_up" selects the pickup hint
        // and any other value selects the destination hint.
        if(intent.getExtras().getString("type").equals("pick_up"))
            hintText.setText(getResources().getString(R.string.determine_pickup_location));
        else
            hintText.setText(getResources().getString(R.string.determine_destination));
    }

    private void initSearchView()
    {
        searchView = (AutoCompleteTextView)findViewById(R.id.actv_search_map);
        // The adapter reads the static prediction lists, and its filter refills them from the
        // Places service as the user types.
        searchView.setAdapter(new PlaceAdapter(this, R.layout.custom_map_search_list_item));

        searchView.setOnItemClickListener(this);
    }

    protected synchronized void buildApiClient()
    {
        apiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();

        apiClient.connect();
    }

    protected void createLocationRequest()
    {
        locationRequest = new LocationRequest();
        // Interval values come from Keys; the priority asks for the most precise fixes available.
        locationRequest.setInterval(Keys.mapPickIntervalMs);
        locationRequest.setFastestInterval(Keys.mapPickFastestIntervalMs);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void requestLocationUpdates()
    {
        // Updates are requested only when both fine and coarse permission are granted; otherwise
        // no fix arrives and the map stays where it is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Reconnects only while no fix has centred the map. Once one has, coming back after onStop
        // leaves the client disconnected and no new fixes come.
        if (locationUpdateCount == 0)
            apiClient.connect();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Pairs with the conditional reconnect in onStart.
        apiClient.disconnect();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded to it, here and in onPause and
        // onDestroy.
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("MapPickUpLocation", "onDestroy");
        mapView.onDestroy();
        // With the map cleared, later fixes and geocode results skip their camera work.
        googleMap = null;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Log.e("MapPickUpLocation", "onConnected");
        requestLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        Log.e("MapPickUpLocation", "onLocationChanged: " + location.getLatitude() + "," + location.getLongitude());
        Log.e("MapPickUpLocation", "locationUpdatesCount: " + locationUpdateCount);

        // A fix that comes before the map is ready is skipped; a later one centres the map.
        if (location != null && googleMap != null)
        {
            lastLocation = location;

            CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(15);

            // The move recentres at once, then the zoom to level 15 animates from there.
            googleMap.moveCamera(cameraPosition);
            googleMap.animateCamera(cameraZoom);

            // The first centring makes the count 1 and updates continue. The second makes it 2,
            // passes the check below and removes the listener.
            locationUpdateCount++;

            // Stop listening once the map has been centred a couple of times
            if (locationUpdateCount > 1)
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    private String getCompleteAddress(double latitude, double longitude)
    {
        Log.e("MapPickUpLocation", "getCompleteAddressString");
        // Stays empty when the geocoder returns nothing or throws; callers treat an empty string
        // as no address.
        String address = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try
        {
            // Asks for at most one match. This is a blocking lookup, so it is called only from the
            // background task.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses == null)
            {
                Log.d("My Location", "No Address returned!");
                address = "";
            }
            else
            {
                Address returnedAddress = addresses.get(0);
                StringBuilder addressBuilder = new StringBuilder("");

                // Joins every address line with a space after each, so lines A and B give "A B ".
                // A max index of -1 skips the loop and leaves an empty string.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                {
                    addressBuilder.append(returnedAddress.getAddressLine(i)).append(" ");
                }
                address = addressBuilder.toString();
                Log.d("My Location", "" + addressBuilder.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("My Location", "Canont get Address!");
        }

        return address;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Log.e("MapPickUpLocation", "Connection failed");
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Log.e("MapPickUpLocation", "Connection suspended");
        // Asks the client to reconnect; onConnected then requests updates again.
        apiClient.connect();
    }

    @Override
    public void onMapReady(GoogleMap mMap)
    {
        Log.e("MapPickUpLocation", "onMapReady");

        if (mMap != null)
        {
            googleMap = mMap;
            // The location layer stays off until a permission check passes. Here either fine or
            // coarse permission is enough, while requestLocationUpdates needs both.
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // From here on, every camera stop feeds onCameraChange and its geocode.
            googleMap.setOnCameraChangeListener(this);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onMarkerDrag(Marker marker)
    {}

    @Override
    public void onMarkerDragEnd(Marker marker)
    {}

    @Override
    public void onMarkerDragStart(Marker marker)
    {}

    @Override
    public void onCameraChange(CameraPosition cameraPosition)
    {
        Log.e("CameraPosition", "CameraPosition: " + cameraPosition.target.latitude);

        // Latitude 0 is treated as no position yet, which skips the map's initial 0,0 target
        // before a fix centres it.
        if (!isGeocoding && cameraPosition.target.latitude != 0)
        {
            loadingBar.setVisibility(ProgressBar.VISIBLE);

            // The task captures this cameraPosition, so the lookup and the comparison in
            // showAddress both refer to the target that started it.
            new AsyncTask()
            {
                @Override
                protected String doInBackground(Object... params) {
                    return getAddressInBackground();
                }

                @Override
                protected void onPostExecute(Object result) {
                    showAddress((String)result);
                }

                protected String getAddressInBackground(Void... params)
                {
                    // isGeocoding is raised once the background work starts and lowered in
                    // showAddress. Camera moves that arrive while it is raised are skipped, and
                    // showAddress then looks up the point where the camera stopped last.
                    isGeocoding = true;
                    String address = getCompleteAddress(cameraPosition.target.latitude, cameraPosition.target.longitude);

                    return address;
                }

                protected void showAddress(String result)
                {
                    super.onPostExecute(result);
                    Log.e("result", "result: " + result);
                    // Runs on the UI thread after the background lookup, so widgets can be changed
                    // here.
                    loadingBar.setVisibility(ProgressBar.GONE);
                    isGeocoding = false;

                    // An empty result keeps the previous place name in the field.
                    if (!result.equals(""))
                        placeNameEdit.setText(result);

                    if (result.equals("") && !geocodeFailed)
                    {
                        Toast.makeText(MapPickUpLocationActivity.this, getResources().getString(R.string.cannot_determine_this_location), Toast.LENGTH_SHORT).show();
                        geocodeFailed = true;
                    }

                    // If the camera moved during the lookup, a new lookup starts for where it now
                    // rests. For example, a lookup for A that ends with the camera at B geocodes B
                    // next; once the targets match, the chain stops.
                    if (googleMap != null && !googleMap.getCameraPosition().target.equals(cameraPosition.target))
                        onCameraChange(googleMap.getCameraPosition());
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_my_location)
        {
            // Does nothing until a fix or a chosen place has set lastLocation; the zoom level is
            // left unchanged.
            if (lastLocation != null)
            {
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                googleMap.animateCamera(cameraPosition);
            }
        }
        else if (v.getId() == R.id.iv_ok)
        {
            // The returned coordinates are the camera centre, not lastLocation. The title is
            // whatever text the field holds, whether typed or filled by geocoding.
            if (placeNameEdit.getText().length() > 0)
            {
                Intent data = new Intent();
                data.putExtra("title", placeNameEdit.getText().toString());
                data.putExtra("lat", googleMap.getCameraPosition().target.latitude);
                data.putExtra("lng", googleMap.getCameraPosition().target.longitude);
                setResult(RESULT_OK, data);
                finish();
            }
            else
                Toast.makeText(getBaseContext(), getResources().getString(R.string.place_location), Toast.LENGTH_SHORT).show();
        }
        else if (v.getId() == R.id.iv_clear_search)
            searchView.setText("");
    }

    /**
     * Items come straight from the static placeDescriptions, so getCount and getItem change only
     * when publishResults swaps the lists.
     */
    class PlaceAdapter extends ArrayAdapter implements Filterable
    {
        @Override
        public Object getItem(int position)
        {
            return getPrediction(position);
        }

        public PlaceAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount()
        {
            return placeDescriptions.size();
        }

        public String getPrediction(int position)
        {
            // An empty list gives an empty string rather than an index error.
            if (placeDescriptions.size() == 0)
                return "";

            return placeDescriptions.get(position);
        }

        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // performFiltering runs on the filter's worker thread, so the blocking HTTP
                    // call below does not stall the UI.
                    FilterResults filterResults = new FilterResults();

                    // A null constraint gives results with no values and a count of 0, so the old
                    // lists stay but the dropdown is invalidated.
                    if (constraint != null)
                    {
                        Log.e("constraint2", "constraint2: " + constraint);
                        List<String> descriptions = new ArrayList<String>();
                        List<String> ids = new ArrayList<String>();

                        try
                        {
                            // Fresh lists are filled here instead of the shared ones, so the
                            // adapter never reads them half filled.
                            fetchPlacePredictions(constraint.toString(), descriptions, ids);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Both lists travel in one array, descriptions first and ids second,
                        // matching the indexes read in publishResults.
                        filterResults.values = new List[] { descriptions, ids };
                        filterResults.count = descriptions.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // Runs on the UI thread, where the adapter also reads these lists, so the swap
                    // never overlaps a read.
                    if (results.values != null)
                    {
                        placeDescriptions = ((List[])results.values)[0];
                        placeIds = ((List[])results.values)[1];
                    }

                    // No predictions, whether from an empty response or a failed request, report
                    // the data as invalid instead of changed.
                    if (results != null && results.count > 0)
                    {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }

    // Queries the Places autocomplete service and fills the given description and place id lists
    public static void fetchPlacePredictions(String data, List<String> descriptions, List<String> ids)
    {
        // Clearing first means a failed request leaves both lists empty rather than holding
        // earlier entries.
        descriptions.clear();
        ids.clear();
        HttpURLConnection httpConnection = null;
        StringBuilder jsonResults = new StringBuilder();

        try
        {
            // The base host can be replaced through the google.maps system property. The input is
            // URL-encoded as UTF-8 so spaces and symbols survive the query string.
            StringBuilder sb = new StringBuilder(System.getProperty("google.maps", "https://maps.googleapis.com") + "/maps/api/place/autocomplete/json");
            sb.append("?key=" + serverKey);
            sb.append("&input=" + URLEncoder.encode(data, "utf8"));

            // With a known position, results are biased to within 100000 metres of it.
            if (lastLocation != null)
                sb.append("&location=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&radius=" + 100000);

            // The key is masked before the request is logged.
            Log.e("MapPickUpLocation", "sb: " + sb.toString().replace("key=" + serverKey, "key=***"));

            URL url = new URL(sb.toString());
            httpConnection = (HttpURLConnection)url.openConnection();
            // Reads time out after 10000 ms, and the body is copied 1024 chars at a time until the
            // stream ends.
            httpConnection.setReadTimeout(10000);
            InputStreamReader in = new InputStreamReader(httpConnection.getInputStream());

            int read;
            char[] buff = new char[1024];

            while ((read = in.read(buff)) != -1)
                jsonResults.append(buff, 0, read);
        }
        catch (MalformedURLException e)
        {
            Log.e("MapPickUpLocation", "Error Places API URL", e);
        }
        catch (IOException e)
        {
            Log.e("MapPickUpLocation", "Error connecting to Places API", e);
        }
        finally
        {
            if (httpConnection != null)
                httpConnection.disconnect();
        }

        if (jsonResults != null)
        {
            Log.e("MapPickUpLocation", "jsonResults: " + jsonResults.toString());

            // An empty body, as left by a failed request, skips parsing.
            if (!jsonResults.toString().equals(""))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonResults.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("predictions");

                    // Each prediction adds its description and place_id at the same index, keeping
                    // the two lists parallel.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        descriptions.add(jsonArray.getJSONObject(i).getString("description"));
                        ids.add(jsonArray.getJSONObject(i).getString("place_id"));
                    }
                }
                catch (JSONException e)
                {
                    Log.e("MapPickUpLocation", "Cannot process JSON results", e);
                }
            }
        }
    }

    private void fetchPlaceDetails(String placeId)
    {
        // The HTTP call runs on the task's background thread, and the JSON handling runs on the UI
        // thread through onPostExecute.
        new AsyncTask()
        {
            @Override
            protected StringBuilder doInBackground(Object... params) {
                return fetchDetailsInBackground(params);
            }

            @Override
            protected void onPostExecute(Object answer) {
                onDetailsLoaded((StringBuilder)answer);
            }

            protected StringBuilder fetchDetailsInBackground(Object... params)
            {
                HttpURLConnection httpConnection = null;
                StringBuilder jsonResults = new StringBuilder();

                try
                {
                    StringBuilder sb = new StringBuilder(System.getProperty("google.maps", "https://maps.googleapis.com") + "/maps/api/place/details/json?");
                    sb.append("key=" + serverKey);
                    sb.append("&placeid=" + placeId);

                    // Adds the same location bias as the autocomplete request.
                    if (lastLocation != null)
                        sb.append("&location=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "&radius=" + 100000);

                    Log.e("MapPickUpLocation", "sb: " + sb.toString().replace("key=" + serverKey, "key=***"));

                    URL url = new URL(sb.toString());
                    httpConnection = (HttpURLConnection)url.openConnection();
                    httpConnection.setReadTimeout(10000);
                    InputStreamReader in = new InputStreamReader(httpConnection.getInputStream());

                    int read;
                    char[] buff = new char[1024];

                    while ((read = in.read(buff)) != -1)
                        jsonResults.append(buff, 0, read);
                }
                catch (MalformedURLException e)
                {
                    Log.e("MapPickUpLocation", "Error Places API URL", e);
                }
                catch (IOException e)
                {
                    Log.e("MapPickUpLocation", "Error connecting to Places API", e);
                }
                finally
                {
                    if (httpConnection != null)
                        httpConnection.disconnect();
                }

                // Returns whatever was read, which is empty after a failure; the builder is never
                // null here.
                return jsonResults;
            }

            protected void onDetailsLoaded(StringBuilder jsonResults)
            {
                super.onPostExecute(jsonResults);

                if (jsonResults != null)
                {
                    Log.e("MapPickUpLocation", "jsonResults: " + jsonResults.toString());

                    // An empty body fails JSON parsing and is only printed, leaving the camera
                    // where it is.
                    try
                    {
                        JSONObject jsonObject = new JSONObject(jsonResults.toString());
                        handlePlaceDetails(jsonObject);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }.execute();
    }

    public void handlePlaceDetails(JSONObject json)
    {
        Log.e("json", "json: " + json);

        try
        {
            // Follows result, geometry and location down to the place's lat and lng. A missing
            // result, geometry or location object throws before lastLocation is touched and is
            // caught below.
            JSONObject result = json.getJSONObject("result");
            JSONObject geometry = result.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            Log.e("location", "location: " + location);

            // This writes the chosen place into the shared lastLocation rather than a new object,
            // so the my-location button and later search bias then point at that place. With no
            // earlier fix it starts a new one.
            if (lastLocation == null)
                lastLocation = new Location("");
            lastLocation.setLongitude(location.getDouble("lng"));
            lastLocation.setLatitude(location.getDouble("lat"));

            Log.e("currentLocation", "currentLocation: " + lastLocation.toString());

            if (lastLocation != null)
            {
                CameraUpdate cameraPosition = CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                // Moving the camera fires onCameraChange, whose geocode fills the place name field
                // for the chosen place.
                googleMap.animateCamera(cameraPosition);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes placeIds, which lines up with the shown descriptions because
        // publishResults swaps both lists together.
        FleetApplication.hideKeyboard(this, searchView);
        selectedPosition = position;
        Log.e("MapPickUpLocation", "place_id: " + placeIds.get(position));

        fetchPlaceDetails(placeIds.get(position));
    }
}
