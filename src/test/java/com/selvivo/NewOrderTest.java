/*
 * Drives NewOrderActivity and MapPickUpLocationActivity under Robolectric, with PhoneGeocoder
 * shadowing the geocoder. Before each test a logged-in customer and location permissions are set
 * up, the order screen opens and the test waits for four car types; after it the controller runs
 * pause, stop and destroy. The from and to fields each open a list of three ways, which choose
 * taps by index: 0 the map, 1 a point of interest by category, 2 a saved address. Tests cover
 * submitting an order, each way, the estimated price, and the map screen's geocoding, search and
 * result.
 */
package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.selvivo.activities.MapPickUpLocationActivity;
import com.selvivo.activities.NewOrderActivity;
import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.mfleet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J12 to J17: ordering a car, the three ways to pick a point, the place search and the estimated price. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class NewOrderTest {

    /**
     * Its addresses list is changed in place to add a saved address, and read to check that a map
     * pick was saved.
     */
    private Map<String, Object> customer;
    private ActivityController<NewOrderActivity> controller;
    private NewOrderActivity order;

    @Before
    public void openNewOrder() throws Exception {
        customer = Phone.loggedIn();
        // The street PhoneGeocoder gives back; tests change it before a camera move, or set it to
        // null so nothing is found.
        PhoneGeocoder.street = "Harbour Road 1";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(NewOrderActivity.class).setup();
        order = controller.get();
        // Waiting for four car types in the spinner lets the screen's first load finish before the
        // test acts.
        Phone.waitFor(() -> ((Spinner) order.findViewById(R.id.sp_car_type)).getCount() == 4);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private ListView latestList() {
        // Null when the latest alert dialog has no poitypes_list, as with the please-wait dialog.
        return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.poitypes_list);
    }

    /** Rows in the latest list dialog; -1 while the latest dialog is the please-wait one. */
    private int listCount() {
        ListView list = latestList();
        return list == null ? -1 : list.getCount();
    }

    private void choose(int field, int way) {
        order.findViewById(field).performClick();
        // way is the row index in the ways list, clicked with a null view and id 0.
        latestList().performItemClick(null, way, 0);
    }

    private void pickPoi(int field, int category, int point) throws Exception {
        choose(field, 1);
        // Three categories must be listed before one can be clicked.
        Phone.waitFor(() -> listCount() == 3);
        latestList().performItemClick(null, category, 0);
        // The point list uses the same poitypes_list as the category list, so it is told apart by
        // its title.
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title) != null
                && "Choose your point".equals(Phone.text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title))));
        latestList().performItemClick(null, point, 0);
    }

    @Test
    public void orderIsPostedAndMyOrdersOpens() throws Exception {
        ((Spinner) order.findViewById(R.id.sp_car_type)).setSelection(2);
        // fromLocationView and toDestinationView are static fields, so their text is set without a
        // tap.
        NewOrderActivity.fromLocationView.setText("Harbour Hotel");
        NewOrderActivity.toDestinationView.setText("City Airport");
        order.findViewById(R.id.tv_submit).performClick();
        // Details are still empty, so the submit is refused with a toast.
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

        NewOrderActivity.detailsInput.setText("Two suitcases");
        // ll_time opens a date picker, and OK there opens a time picker.
        order.findViewById(R.id.ll_time).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 2, 7);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the date dialog close and the time dialog appear before it is read.
        Phone.settle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // updateDate counts months from 0, so 2 is March; the field writes
        // day/month/year-hour:minute unpadded, giving 7/3/2027-9:5.
        assertEquals("7/3/2027-9:5", Phone.text(order, R.id.tv_time));

        order.findViewById(R.id.tv_submit).performClick();
        Phone.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        // A posted order opens OldOrdersActivity and toasts success.
        assertEquals(OldOrdersActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Your order was created successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointOfInterestFillsTheFieldOrSaysTheCategoryIsEmpty() throws Exception {
        // Category 0, point 0 fills the from field with City Airport.
        pickPoi(R.id.ll_from_location, 0, 0);
        assertEquals("City Airport", Phone.text(order, R.id.tv_from_location));

        choose(R.id.ll_to_destination, 1);
        // Category 2 has no points: a toast shows and the category list stays at three rows.
        latestList().performItemClick(null, 2, 0);
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No points for this category", ShadowToast.getTextOfLatestToast());
        assertEquals(3, listCount());
    }

    @Test
    public void savedAddressFillsTheFieldOrSaysThereIsNone() throws Exception {
        // The customer has no addresses yet, so way 2 only toasts.
        choose(R.id.ll_to_destination, 2);
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No saved address", ShadowToast.getTextOfLatestToast());

        addSavedAddress();
        choose(R.id.ll_to_destination, 2);
        Phone.waitFor(() -> listCount() == 1);
        latestList().performItemClick(null, 0, 0);
        // A saved address shows as its tag, a colon and the address.
        assertEquals("Home: Garden Road 12", Phone.text(order, R.id.tv_to_destination));
    }

    @SuppressWarnings("unchecked")
    private void addSavedAddress() {
        Map<String, Object> address = new java.util.LinkedHashMap<>();
        address.put("address", "Garden Road 12");
        // point is held as (latitude, longitude), the same form a map pick is saved in.
        address.put("point", "(25.2300, 55.2600)");
        address.put("tag", "Home");
        ((List<Object>) customer.get("addresses")).add(address);
    }

    @Test
    public void estimatedPriceIsShownForBothEndsAndACarType() throws Exception {
        pickPoi(R.id.ll_from_location, 0, 0);
        addSavedAddress();
        choose(R.id.ll_to_destination, 2);
        Phone.waitFor(() -> listCount() == 1);
        // Once both ends are set, a car type brings a price: 2.5 + 1.2 × 10.94 km + 0.3 × 1094 /
        // 60 min = 2.5 + 13.128 + 5.47 = 21.098, shown to two places as 21.10.
        latestList().performItemClick(null, 0, 0);

        ((Spinner) order.findViewById(R.id.sp_car_type)).setSelection(1);
        // City Airport to Garden Road: 10940 m and 1094 s at 36 km/h, for a Sedan 2.5 + 1.2/km + 0.3/min.
        Phone.waitFor(() -> "21.10 EUR".equals(Phone.text(order, R.id.tv_estimated_price)));

        // With Directions out of reach there is no distance or duration: a Van's base fare.
        System.setProperty("google.maps", "http://127.0.0.1:1");
        // Port 1 on the local host takes no request, so the Directions lookup fails; finally
        // points google.maps back at the test server for the tests after.
        try {
            ((Spinner) order.findViewById(R.id.sp_car_type)).setSelection(2);
            Phone.waitFor(() -> "4.00 EUR".equals(Phone.text(order, R.id.tv_estimated_price)));
        } finally {
            System.setProperty("google.maps", Phone.server.url());
        }
    }

    private GoogleMap mapOf(Activity activity) throws Exception {
        // A one-slot array lets the lambda store the map, as a lambda may only capture effectively
        // final locals; settle lets the callback run before the slot is read.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        Phone.settle();
        return map[0];
    }

    private void arriveAt(double latitude, double longitude) {
        // A GPS fix stamped with the current time, handed to the location manager shadow, which
        // passes it on to the screen's listeners.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void mapPickReturnsTheGeocodedCentreWhichIsFilledInAndSaved() throws Exception {
        choose(R.id.ll_from_location, 0);
        // Way 0 starts MapPickUpLocationActivity for a result; that intent is reused to build the
        // pick screen and to return its result.
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        Location beforeTheMap = new Location(LocationManager.GPS_PROVIDER);
        // A first instance, only created, gets a fix with default coordinates before it has a map,
        // and must not throw.
        Robolectric.buildActivity(MapPickUpLocationActivity.class, started.intent).create().get().onLocationChanged(beforeTheMap);
        MapPickUpLocationActivity pick = Robolectric.buildActivity(MapPickUpLocationActivity.class, started.intent).setup().get();
        Phone.settle();
        arriveAt(25.2048, 55.2708);
        Phone.waitFor(() -> !Phone.text(pick, R.id.map_edit_place_name).isEmpty());
        // The place name is the geocoded street followed by a space.
        assertEquals("Harbour Road 1 ", Phone.text(pick, R.id.map_edit_place_name));

        GoogleMap map = mapOf(pick);
        PhoneGeocoder.street = "Quay Street 2";
        // Each camera move asks for the street set just before it.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(25.21, 55.28)));
        // The camera moves on while that lookup's answer waits for the screen.
        Thread.sleep(300);
        // The name must end as Dock Lane 3 from the later move, not Quay Street 2 from the earlier
        // one.
        PhoneGeocoder.street = "Dock Lane 3";
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(25.22, 55.29)));
        Phone.waitFor(() -> "Dock Lane 3 ".equals(Phone.text(pick, R.id.map_edit_place_name)));
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(25.3, 55.3)));
        // iv_my_location brings the camera back to the last fix at 25.2048.
        pick.findViewById(R.id.iv_my_location).performClick();
        assertEquals(25.2048, map.getCameraPosition().target.latitude, 1e-9);
        ((AutoCompleteTextView) pick.findViewById(R.id.actv_search_map)).setText("abc");
        // iv_clear_search empties the search field.
        pick.findViewById(R.id.iv_clear_search).performClick();
        assertEquals("", Phone.text(pick, R.id.actv_search_map));

        Phone.settle();
        ((EditText) pick.findViewById(R.id.map_edit_place_name)).setText("");
        // An empty place name is refused with a toast and no result.
        pick.findViewById(R.id.iv_ok).performClick();
        assertEquals("Enter a name for this place", ShadowToast.getTextOfLatestToast());

        ((EditText) pick.findViewById(R.id.map_edit_place_name)).setText("Harbour Road 1");
        pick.findViewById(R.id.iv_ok).performClick();
        // OK with a name sets RESULT_OK and puts the centre's coordinates in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(25.2048, result.getDoubleExtra("lat", 0), 1e-9);

        // Handing that result to the order screen fills the from field and saves the point among
        // the customer's addresses as (25.2048, 55.2708).
        shadowOf(order).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Harbour Road 1", Phone.text(order, R.id.tv_from_location));
        Phone.waitFor(() -> ((List<?>) customer.get("addresses")).size() == 1);
        assertEquals("(25.2048, 55.2708)", ((Map<?, ?>) ((List<?>) customer.get("addresses")).get(0)).get("point"));
    }

    @Test
    public void centreThatCannotBeGeocodedIsToldOnce() throws Exception {
        // With no street the geocoder finds nothing for any point.
        PhoneGeocoder.street = null;
        Intent intent = new Intent(order, MapPickUpLocationActivity.class).putExtra("type", "drop_off");
        MapPickUpLocationActivity pick = Robolectric.buildActivity(MapPickUpLocationActivity.class, intent).setup().get();
        Phone.settle();
        arriveAt(10.5, 20.5);
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        Phone.settle();
        mapOf(pick).moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(11.5, 21.5)));
        Phone.settle();
        // The later move, also unresolvable, must not toast again: one toast in all.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Cannot determine this location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchListsPredictionsAndAPickMovesTheMapEvenBeforeAnyFix() throws Exception {
        // lastLocation is a private static field of MapPickUpLocationActivity; reflection clears
        // it so the screen opens with no known fix.
        java.lang.reflect.Field lastLocation = MapPickUpLocationActivity.class.getDeclaredField("lastLocation");
        lastLocation.setAccessible(true);
        lastLocation.set(null, null);
        Intent intent = new Intent(order, MapPickUpLocationActivity.class).putExtra("type", "pick_up");
        MapPickUpLocationActivity pick = Robolectric.buildActivity(MapPickUpLocationActivity.class, intent).setup().get();
        Phone.settle();

        AutoCompleteTextView search = (AutoCompleteTextView) pick.findViewById(R.id.actv_search_map);
        search.requestFocus();
        search.setText("central");
        // Typing into the focused field brings predictions; two match central.
        Phone.waitFor(() -> search.getAdapter().getCount() == 2);
        assertEquals("Central Station, Main Square", search.getAdapter().getItem(0));

        // Picking the first prediction moves the camera to its place even though there is no fix.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        GoogleMap map = mapOf(pick);
        Phone.waitFor(() -> map.getCameraPosition().target.latitude == 25.2637);
        assertEquals(55.2972, map.getCameraPosition().target.longitude, 1e-9);
    }
}
