/*
 * Runs the form for a new order. The user picks a pickup and a destination (from a map screen,
 * from a list of points in a POI category, or from saved addresses), then a date and time, a car
 * type and details, and submits it as a POST request. Whenever either address text or the car type
 * changes and all three are set, a background task fetches a driving route. A price request then
 * sends the route's distance and duration. Requests go out through ApiRequestTask, and their JSON
 * responses come back to the public methods that take an Activity. Views, coordinates, cached
 * lists and pickTarget are static, so any instance's callbacks act on the views bound most
 * recently.
 */
package com.selvivo.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.selvivo.mfleet.R;
import com.selvivo.model.CustomerAddress;
import com.selvivo.model.PoiCategory;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.CustomerAddressParser;
import com.selvivo.controls.DirectionsClient;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.PoiCategoryParser;
import com.selvivo.controls.PointParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Listens to its own address views and car type spinner; both kinds of event end in
 * updateEstimatedPrice, so the estimate is refreshed on every address text change or car type
 * selection.
 */
public class NewOrderActivity extends Activity implements TextWatcher, AdapterView.OnItemSelectedListener {
    // Declare Layout.
    public static TextView fromLocationView, toDestinationView, timeView;
    /**
     * These views are static and reassigned by bindViews, so code running on any instance writes
     * to the screen that was bound last.
     */
    public static EditText detailsInput;

    /**
     * Found once in bindViews and used in onCreate for the click handlers.
     */
    private LinearLayout fromLocationLayout, toDestinationLayout, timeLayout;
    private Spinner carTypeSpinner;
    private TextView submitButton;
    private ImageView backButton;
    private Dialog poiDialog;
    private AlertDialog pointDialog;
    /**
     * Static caches that persist across instances: showPickOptions skips the server call while a
     * list is non-empty, each callback replaces its list outright, and onDestroy empties all
     * three.
     */
    private static List<CustomerAddress> pointsOfCategory = new ArrayList<>();
    private static List<PoiCategory> poiCategories = new ArrayList<>();
    private static List<CustomerAddress> savedAddresses = new ArrayList<>();
    /**
     * Chooses which field a POI or saved-address selection fills: 1 for pickup, 3 for destination;
     * with the initial -1 or any other value a selection only closes the dialog.
     */
    protected static int pickTarget = -1;
    /**
     * While true, closing the point list brings the category list back; a point selection clears
     * it before dismissing.
     */
    private boolean reopenOnDismiss = true;
    /**
     * Text of the opposite field, captured when a pick starts and written back into that field
     * after the pick if it is empty then.
     */
    private static String fromText = "", toText = ""; // From/To Entered Address Texts.
    /**
     * Only toTitle gets the empty-string initializer; fromTitle stays null until a pick assigns
     * it.
     */
    String fromTitle,
            toTitle = "";

    // Current Date, Hour, Minute.
    int year, month, day, hour, minute;

    // Parameters to be sent.
    private ArrayList<String> paramNames = null;
    /**
     * Each request method assigns fresh lists here; names and values pair by index, so both must
     * be filled in the same order, and lists built for an earlier request are not modified
     * afterwards.
     */
    private ArrayList<String> paramValues = null;

    /**
     * Written by onActivityResult or by a list selection and read by submitOrder and the route
     * task; they stay 0.0 until a pick, and being static they are shared by all instances.
     */
    static double fromLat, fromLng, toLat, toLng; // From/To coordinates.

    /**
     * Set in bindViews; requestEstimatedPrice uses it as the request context, since that request
     * starts from an AsyncTask callback.
     */
    private static Activity currentActivity;

    /**
     * The inflated activity_new_order root, which is the first child of the android.R.id.content
     * frame.
     */
    private ViewGroup rootView;
    private String logTag = "NewOrderActivity";

    private BaseAdapter carTypeAdapter;
    /**
     * Server values parallel to the spinner labels by position; the price request sends the entry
     * at the selected position, while submitOrder sends the label.
     */
    private static List<String> carTypeValues = new ArrayList<>();
    private LinearLayout estimatedPriceLayout;
    private TextView estimatedPriceView;
    private ProgressBar estimatedPriceProgress;
    /**
     * Written by computeRoute on the background thread, then read by requestEstimatedPrice from
     * onPostExecute on the UI thread after the route finishes.
     */
    private int estimatedDistance, estimatedDuration;

    // API
    private ArrayList<String> headerNames;
    /**
     * Header names and values also pair by index, in the same way as the parameter lists.
     */
    private ArrayList<String> headerValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, which looks up every view under the content frame this call
        // fills.
        setContentView(R.layout.activity_new_order);

        // Binds views and listeners. The spinner is then set up with empty lists, which gives it a
        // single placeholder entry until loadCarTypes' response arrives.
        bindViews(this);

        // Setup car types spinner.
        setupCarTypes(this, new ArrayList<String>(), new ArrayList<String>());

        // Get car types.
        loadCarTypes();

        // Closes the screen without setting a result.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Saves the destination text into toText, then offers the pick choices with request code 0
        // for the map screen and target 1 for list selections.
        fromLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toText = toDestinationView.getText().toString();
                showPickOptions(0, 1);
            }
        });

        // Mirror of the pickup handler: saves the pickup text into fromText and uses request code
        // 2 and target 3.
        toDestinationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fromText = fromLocationView.getText().toString();
                showPickOptions(2, 3);
            }
        });

        // Get current date, hour, and minute.
        final Calendar c = Calendar.getInstance();

        // Opens a date picker first, and its callback opens the time picker, so the time is chosen
        // after the date. Both pickers start at the moment c was captured in onCreate, not at the
        // moment of the click.
        timeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final TimePickerDialog dialog = new TimePickerDialog(NewOrderActivity.this, android.R.style.Theme_Holo_Light_Panel,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker tp, int hours,
                                                  int minutes) {

                                hour = hours;
                                minute = minutes;

                                // Fields are joined without zero padding, so hour 9 and minute 5
                                // show as "9:5"; month is already 1-based here.
                                timeView.setText(day + "/" + month + "/" + year + "-" + hour + ":" + minute);
                            }
                        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

                new DatePickerDialog(NewOrderActivity.this, android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker tp, int y, int m, int d) {

                        year = y;
                        // DatePicker months count from 0, so m = 0 becomes month 1; the 1-based
                        // value is used both in the label and in submitOrder.
                        month = m + 1;
                        day = d;

                        // Shows the time picker created above; if it is cancelled, the date fields
                        // are updated but the time text is not, and a never-set time keeps its
                        // placeholder, which blocks submission.
                        dialog.show();
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Submission needs both addresses and the details to be non-empty, the time text
                // to differ from the neworder_time_normal placeholder, and a spinner choice other
                // than position 0, which holds the placeholder while no types are loaded.
                if (toDestinationView.getText().length() > 0
                        && fromLocationView.getText().length() > 0
                        && detailsInput.getText().length() > 0
                        && !timeView.getText().toString().equals(
                        getResources().getString(R.string.neworder_time_normal))
                        && carTypeSpinner.getSelectedItemPosition() != 0) {
                    submitOrder();
                } else {
                    // Any failed check shows a single generic toast without naming the missing
                    // field.
                    Toast.makeText(
                            NewOrderActivity.this,
                            getResources().getString(
                                    R.string.fill_all_the_fields),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Stores the activity statically, finds all form views under its content root and registers
     * this instance as spinner and text listener; setupCarTypes calls it again, so it can run
     * against whichever activity it is given.
     */
    private void bindViews(Activity activity) {
        currentActivity = activity;

        // findViewById on the content frame returns the container, and its first child is the root
        // of the layout set by setContentView.
        rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        fromLocationLayout = (LinearLayout) rootView.findViewById(R.id.ll_from_location);
        toDestinationLayout = (LinearLayout) rootView.findViewById(R.id.ll_to_destination);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_time);
        fromLocationView = (TextView) rootView.findViewById(R.id.tv_from_location);
        toDestinationView = (TextView) rootView.findViewById(R.id.tv_to_destination);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        detailsInput = (EditText) rootView.findViewById(R.id.et_details);
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        carTypeSpinner = (Spinner) rootView.findViewById(R.id.sp_car_type);
        estimatedPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_estimated_price);
        estimatedPriceView = (TextView) rootView.findViewById(R.id.tv_estimated_price);
        estimatedPriceProgress = (ProgressBar) rootView.findViewById(R.id.pb_estimated_price);

        // Spinner selections and text changes on both address views all lead to
        // updateEstimatedPrice.
        carTypeSpinner.setOnItemSelectedListener(this);
        fromLocationView.addTextChangedListener(this);
        toDestinationView.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static caches so the next screen reloads categories, points and addresses
        // from the server.
        pointsOfCategory.clear();
        poiCategories.clear();
        savedAddresses.clear();
    }

    /**
     * Get available car types.
     */
    private void loadCarTypes() {
        Log.e(logTag, "getCarTypes");

        headerNames = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        // Add authentication Ids to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        // The authorization value is the token type and the access token joined by one space.
        // Every request in this class builds it the same way.
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        // GET request tagged "caller_car_types"; unlike the POI and address requests it sends only
        // the authorization header, without the language header.
        new ApiRequestTask(this, "GET", "caller_car_types", ApiEndpoints.carTypesUrl, null, null, null, headerNames,
                headerValues).execute();
    }

    /**
     * Setup car types spinner.
     *
     * @param activity
     * @param carTypes
     */
    public void setupCarTypes(final Activity activity, final ArrayList<String> carTypes, final ArrayList<String> values) {
        // Rebinds to the given activity, so the spinner it fills belongs to that activity's
        // screen.
        bindViews(activity);

        // Clear then addAll replaces the contents while keeping the same static list object.
        carTypeValues.clear();
        carTypeValues.addAll(values);

        // With an empty label list, a placeholder is added to the caller's own list, so the
        // spinner always has at least one item, at position 0.
        if (carTypes.size() == 0) carTypes.add(activity.getResources().getString(R.string.car_type));

        // The adapter reads carTypes by reference; each getCount and getView call sees the list as
        // it is at that moment.
        carTypeAdapter = new BaseAdapter() {

            private LayoutInflater inflater;

            public TextView itemLabel;

            @Override
            public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
                // The inflater is fetched on first use and then reused by both view methods.
                if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A recycled dropdown row is reused as it is, and only its label is reset.
                if (convertView == null) convertView = inflater.inflate(R.layout.custom_spinner_item_car_type, parent, false);
                itemLabel = (TextView) convertView.findViewById(R.id.tv_car_type);
                itemLabel.setText(carTypes.get(position));

                return convertView;
            }

            @Override
            public int getCount() {
                return carTypes.size();
            }

            @Override
            public Object getItem(final int position) {
                return carTypes.get(position);
            }

            @Override
            public long getItemId(final int position) {
                return position;
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                if (inflater == null) inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View result = convertView;
                // The closed spinner uses a different layout (custom_spinner_main_item_car_type)
                // from the dropdown rows, but both set the same tv_car_type label.
                if (result == null) result = inflater.inflate(R.layout.custom_spinner_main_item_car_type, parent, false);
                itemLabel = (TextView) result.findViewById(R.id.tv_car_type);
                itemLabel.setText(carTypes.get(position));

                return result;
            }
        };

        // Setting the adapter can trigger onItemSelected for position 0, and updateEstimatedPrice
        // ignores position 0.
        carTypeSpinner.setAdapter(carTypeAdapter);
    }

    /**
     * Builds seven parameters whose names and values are added in matching order, then POSTs them
     * with the caller tag "caller_new_order".
     */
    private void submitOrder() {
        // Set API parameters.
        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<String>();

        // Header parameters.
        headerNames = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        // Add authentication IDs to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        // Add parameter names.
        paramNames.add(ApiEndpoints.pickupLocationKey);
        paramNames.add(ApiEndpoints.pointFromKey);
        paramNames.add(ApiEndpoints.destinationKey);
        paramNames.add(ApiEndpoints.pointToKey);
        paramNames.add(ApiEndpoints.pickupTimeKey);
        paramNames.add(ApiEndpoints.commentsKey);
        paramNames.add(ApiEndpoints.carTypeKey);

        // Add parameter values.
        paramValues.add(fromLocationView.getText().toString());
        // Points are sent as "(lat,lng)" with no space, e.g. fromLat 12.5 and fromLng -3.25 give
        // "(12.5,-3.25)".
        paramValues.add("(" + fromLat + "," + fromLng + ")");
        paramValues.add(toDestinationView.getText().toString());
        paramValues.add("(" + toLat + "," + toLng + ")");
        // Date and time are joined as "year-month-day hour:minute" without padding, so month 3,
        // day 7, hour 9, minute 5 give "…-3-7 9:5".
        paramValues.add(year + "-" + month + "-" + day + " " + hour + ":" + minute);
        paramValues.add(detailsInput.getText().toString());
        // Sends the selected label text, not the parallel value from carTypeValues.
        paramValues.add(carTypeSpinner.getSelectedItem() + "");

        new ApiRequestTask(this, "POST", "caller_new_order", ApiEndpoints.customerOrdersUrl, null, paramNames, paramValues, headerNames,
                headerValues).execute();
    }

    /**
     * Save address.
     *
     * @param address
     * @param lat
     * @param lng
     */
    private void saveAddress(String address, String lat, String lng) {
        // POSTs the picked address with the caller tag "caller_save_address", sending both
        // authorization and language headers.
        headerNames = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<String>();

        // Add authentication Ids to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        headerNames.add(ApiEndpoints.acceptLanguageHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);
        headerValues.add(FleetApplication.language);

        // Add parameter names.
        paramNames.add(ApiEndpoints.addressKey);
        paramNames.add(ApiEndpoints.pointKey);
        paramNames.add(ApiEndpoints.zoneKey);
        paramNames.add(ApiEndpoints.tagKey);

        // Add parameter values.
        paramValues.add(address);
        // This point format has a space after the comma, e.g. "(12.5, -3.25)", unlike the format
        // used in submitOrder; lat and lng arrive here already as strings.
        paramValues.add("(" + lat + ", " + lng + ")");
        // The zone is always the literal "Default Zone" and the tag is always empty.
        paramValues.add("Default Zone");
        paramValues.add("");

        new ApiRequestTask(this, "POST", "caller_save_address", ApiEndpoints.customerAddressesUrl, null, paramNames, paramValues, headerNames,
                headerValues).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled map screen leaves the fields and coordinates
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Code 0 comes from the pickup choice and code 2 from the destination choice, both in
            // showPickOptions.
            if (requestCode == 0) {
                fromTitle = data.getExtras().getString("title");
                fromLat = data.getExtras().getDouble("lat");
                fromLng = data.getExtras().getDouble("lng");

                fromLocationView.setText(fromTitle);

                // Restores the destination captured in toText if that field is empty now.
                if (toDestinationView.getText().toString().equals("")) toDestinationView.setText(toText);

                // A location picked on the map is also saved to the server as an address; points
                // and saved addresses chosen from lists are not.
                if (!fromLocationView.getText().toString().equals("")) saveAddress(fromLocationView.getText().toString(), "" + fromLat, "" + fromLng);

            } else if (requestCode == 2) {
                // Destination mirror of the pickup branch, using fromText to restore the pickup
                // field.
                toTitle = data.getExtras().getString("title");
                toLat = data.getExtras().getDouble("lat");
                toLng = data.getExtras().getDouble("lng");
                toDestinationView.setText(toTitle);

                if (fromLocationView.getText().toString().equals("")) fromLocationView.setText(fromText);

                if (!toDestinationView.getText().toString().equals("")) saveAddress(toDestinationView.getText().toString(), "" + toLat, "" + toLng);
            }
        }
    }

    /**
     * Shows a three-item menu: map, POI category, saved address. requestCode goes to the map
     * activity and comes back in onActivityResult; targetValue is stored in pickTarget for the
     * list pickers.
     */
    private void showPickOptions(final int requestCode, final int targetValue) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.custom_list_poi_types, null);

        // Define alert dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(layout);

        // Get dialog elements.
        ListView poiTypesList = (ListView) layout.findViewById(R.id.poitypes_list);
        ImageView poiTypesBackButton = (ImageView) layout.findViewById(R.id.iv_back);

        // The back arrow is hidden because this is the first dialog and there is nothing to go
        // back to.
        poiTypesBackButton.setVisibility(View.GONE);

        ArrayList<String> poiTypeList = new ArrayList<String>();

        // The click handler relies on this order: position 0 is the map, 1 the POI category, 2
        // saved addresses.
        poiTypeList.add(getResources().getString(R.string.neworder_dialog_choice1));
        poiTypeList.add(getResources().getString(R.string.neworder_dialog_choice2));
        poiTypeList.add(getResources().getString(R.string.neworder_dialog_choice3));

        ArrayAdapter<String> poiTypes = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, poiTypeList);

        poiTypesList.setAdapter(poiTypes);

        final AlertDialog dialog = alert.create();

        // Show dialog.
        dialog.show();

        poiTypesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) {
                    // Choose location.
                    Intent intent = new Intent(getBaseContext(), MapPickUpLocationActivity.class);

                    // The map screen is told which end of the trip it is picking: code 0 means
                    // "pick_up", anything else "drop_off".
                    if (requestCode == 0) {
                        intent.putExtra("type", "pick_up");
                    } else {
                        intent.putExtra("type", "drop_off");
                    }

                    // The request code returns in onActivityResult, which decides whether the
                    // pickup or the destination gets filled.
                    startActivityForResult(intent, requestCode);
                } else if (position == 1) {
                    // Choose location point.
                    pickTarget = targetValue;

                    // Uses the cached categories when there are any; otherwise it loads them, and
                    // the response path shows them.
                    if (poiCategories.size() == 0) {
                        loadPoiCategories();
                    } else {
                        showPoiCategories(NewOrderActivity.this);
                    }
                } else if (position == 2) {
                    // Choose location from the saved addresses.
                    pickTarget = targetValue;

                    // Same cache rule for saved addresses; when the loaded list comes back empty,
                    // a toast is shown instead of a dialog.
                    if (savedAddresses.size() == 0) {
                        loadSavedAddresses();
                    } else {
                        showSavedAddresses(NewOrderActivity.this);
                    }
                }
                // The menu closes after any choice, while the map screen or the next dialog takes
                // over.
                dialog.dismiss();
            }
        });
    }

    /**
     * Get POI (Points of Interest) categories.
     */
    private void loadPoiCategories() {
        // Header parameters.
        headerNames = new ArrayList<String>();
        // Fetches categories with auth and language headers; the result is passed to
        // onPoiCategoriesLoaded.
        headerValues = new ArrayList<String>();

        // Add authentication Ids to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        headerNames.add(ApiEndpoints.acceptLanguageHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);
        headerValues.add(FleetApplication.language);

        new ApiRequestTask(this, "GET", "caller_poi_categories", ApiEndpoints.poiCategoryListUrl, null, null, null, headerNames, headerValues).execute();
    }

    /**
     * POI (Points of Interest) categories callback.
     *
     * @param activity
     * @param poiResponseList
     */
    public void onPoiCategoriesLoaded(Activity activity, JSONArray poiResponseList) {
        // Replaces the cached categories, then lists them right away.
        poiCategories = new PoiCategoryParser().parseCategories(poiResponseList);
        showPoiCategories(activity);
    }

    /**
     * Show PoiCategories.
     *
     * @param activity
     */
    @SuppressLint("InflateParams")
    private void showPoiCategories(final Activity activity) {
        // Each call inflates a new dialog and stores it in poiDialog, so the listeners below
        // always close the dialog shown most recently.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.custom_list_poi_types, null);

        // Define alert dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(layout);

        // Get dialog elements.
        ListView options = (ListView) layout.findViewById(R.id.poitypes_list);
        ImageView poiBackButton = (ImageView) layout.findViewById(R.id.iv_back);
        ArrayList<String> poiList = new ArrayList<String>();

        for (int i = 0; i < poiCategories.size(); i++) {
            // Rows show translated names, but a selection requests points using getName at the
            // same position, so labels and categories line up by index.
            poiList.add(poiCategories.get(i).getTranslatedName());
        }

        ArrayAdapter<String> poiAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, poiList);
        options.setAdapter(poiAdapter);

        // Show dialog.
        poiDialog = alert.create();
        poiDialog.show();

        // Options list click event.
        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                poiDialog.dismiss();
                // The dialog is closed before the request; the point list or the category list
                // reopens when onPointsLoaded runs.
                loadPointsOfCategory(activity, poiCategories.get(position).getName());
            }
        });

        // Back button click event.
        poiBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow only closes the category dialog; the form stays as it was.
                poiDialog.dismiss();
            }
        });
    }

    /**
     * Load point of category.
     *
     * @param activity
     * @param category
     */
    private void loadPointsOfCategory(Activity activity, String category) {
        // Header parameters.
        headerNames = new ArrayList<String>();
        // Fetches the points of one category with auth and language headers.
        headerValues = new ArrayList<String>();

        // Add authentication Ids to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        headerNames.add(ApiEndpoints.acceptLanguageHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);
        headerValues.add(FleetApplication.language);

        // Encode spaces in the request URL.
        String url = (ApiEndpoints.poiByCategoryUrl + category).replace(" ", "%20");

        // Uses the activity passed in as the request context rather than this instance.
        new ApiRequestTask(activity, "GET", "caller_points_of_category", url, null, null, null, headerNames, headerValues).execute();
    }

    /**
     * Points callback.
     *
     * @param activity
     * @param pointsResponseList
     */
    public void onPointsLoaded(Activity activity, final JSONObject pointsResponseList) {
        // Replaces the cached points with the parsed response.
        pointsOfCategory = new PointParser().parsePoints(pointsResponseList);

        // With no points, a toast is shown and the category list reopens so the user can pick
        // another category.
        if (pointsOfCategory.size() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_points_for_this_category), Toast.LENGTH_SHORT).show();
            showPoiCategories(activity);
        } else {
            showPoints(activity);
        }
    }

    /**
     * Show points.
     *
     * @param activity
     */
    private void showPoints(final Activity activity) {
        // Lists the cached points by address and fills the field chosen by pickTarget; closing the
        // list without a selection returns to the categories.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_list_poi_types, null);

        // Define alert dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(layout);

        // Get dialog elements.
        ListView options = (ListView) layout.findViewById(R.id.poitypes_list);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        ImageView poiBackButton = (ImageView) layout.findViewById(R.id.iv_back);

        // Reuses the category layout but changes its title to the point prompt.
        title.setText(activity.getResources().getString(R.string.choose_your_point));

        ArrayList<String> poiList = new ArrayList<String>();

        for (int i = 0; i < pointsOfCategory.size(); i++) {
            poiList.add(pointsOfCategory.get(i).getAddress());
        }

        // This local adapter shares its name with the static category list, hiding that list only
        // inside this method.
        ArrayAdapter<String> poiCategories = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, poiList);

        options.setAdapter(poiCategories);

        // Show dialog.
        pointDialog = alert.create();
        pointDialog.show();

        // Reset on every showing, so the back arrow or an outside tap reopens the categories.
        reopenOnDismiss = true;

        pointDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs on every dismissal, including one triggered by a selection, which is why
                // the selection clears the flag first.
                if (reopenOnDismiss) showPoiCategories(activity);
            }
        });

        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before dismiss so the dismiss listener sees false and does not reopen
                // the category list over the filled form.
                reopenOnDismiss = false;
                pointDialog.dismiss();
                if (pickTarget == 1) {
                    fromTitle = pointsOfCategory.get(position).getAddress();
                    // A coordinate that is not numeric throws NumberFormatException.
                    fromLat = Double.parseDouble(pointsOfCategory.get(position).getLatitude());
                    fromLng = Double.parseDouble(pointsOfCategory.get(position).getLongitude());

                    fromLocationView.setText(fromTitle);

                    // Restores the destination captured in toText if that field is empty.
                    if (toDestinationView.getText().toString().equals("")) toDestinationView.setText(toText);
                } else if (pickTarget == 3) {
                    toTitle = pointsOfCategory.get(position).getAddress();
                    toLat = Double.parseDouble(pointsOfCategory.get(position).getLatitude());
                    toLng = Double.parseDouble(pointsOfCategory.get(position).getLongitude());
                    toDestinationView.setText(toTitle);

                    if (fromLocationView.getText().toString().equals("")) fromLocationView.setText(fromText);
                }
            }
        });

        poiBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing with the flag still true brings the category list back.
                pointDialog.dismiss();
            }
        });
    }

    /**
     * Get saved addresses.
     */
    private void loadSavedAddresses() {
        // Header parameters.
        headerNames = new ArrayList<String>();
        // Fetches saved addresses with auth and language headers from the same URL that
        // saveAddress posts to.
        headerValues = new ArrayList<String>();

        // Add authentication Ids to request header.
        headerNames.add(ApiEndpoints.authorizationHeader);
        headerNames.add(ApiEndpoints.acceptLanguageHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);
        headerValues.add(FleetApplication.language);

        // Set API request parameters.
        new ApiRequestTask(this, "GET", "caller_customer_saved_addresses", ApiEndpoints.customerAddressesUrl, null, null, null, headerNames,
                headerValues).execute();
    }

    /**
     * Saved addresses callback.
     *
     * @param response
     */
    public void onSavedAddressesLoaded(Activity activity, JSONObject response) {
        // Replaces the cached saved addresses with the parsed response.
        savedAddresses = new CustomerAddressParser().parseAddresses(response);

        // An empty result only shows a toast; no dialog opens.
        if (savedAddresses.size() == 0) {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_saved_address), Toast.LENGTH_SHORT).show();
        } else {
            showSavedAddresses(activity);
        }
    }

    /**
     * Same selection rules as showPoints, but there is no back arrow and no dismiss listener, so
     * closing this list returns straight to the form.
     */
    @SuppressLint("InflateParams")
    private void showSavedAddresses(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_list_poi_types, null);

        // Define alert dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(layout);

        // Get dialog elements.
        ListView options = (ListView) layout.findViewById(R.id.poitypes_list);
        ImageView poiBackButton = (ImageView) layout.findViewById(R.id.iv_back);

        poiBackButton.setVisibility(View.GONE);

        ArrayList<String> poiList = new ArrayList<String>();

        for (int i = 0; i < savedAddresses.size(); i++) {
            poiList.add(savedAddresses.get(i).getAddress());
        }

        ArrayAdapter<String> poiCategories = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, poiList);
        options.setAdapter(poiCategories);

        // Show dialog.
        final AlertDialog dialog = alert.create();
        dialog.show();

        options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog first, then fills the field chosen by pickTarget; any
                // pickTarget other than 1 or 3 changes nothing.
                dialog.dismiss();
                if (pickTarget == 1) {
                    fromTitle = savedAddresses.get(position).getAddress();
                    fromLat = Double.parseDouble(savedAddresses.get(position).getLatitude());
                    fromLng = Double.parseDouble(savedAddresses.get(position).getLongitude());

                    fromLocationView.setText(fromTitle);

                    if (toDestinationView.getText().toString().equals("")) toDestinationView.setText(toText);
                } else if (pickTarget == 3) {
                    toTitle = savedAddresses.get(position).getAddress();
                    // A non-numeric saved coordinate throws NumberFormatException here, after the
                    // dialog is already closed.
                    toLat = Double.parseDouble(savedAddresses.get(position).getLatitude());
                    toLng = Double.parseDouble(savedAddresses.get(position).getLongitude());
                    toDestinationView.setText(toTitle);

                    if (fromLocationView.getText().toString().equals("")) fromLocationView.setText(fromText);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        fromLocationView.setFocusableInTouchMode(true);
    }

    /**
     * Compute route.
     */
    private void computeRoute(LatLng fromLocation, LatLng toLocation) {
        // Runs on the AsyncTask worker thread; it stores the route's distance and duration in
        // fields for the request that follows on the UI thread.
        Log.e(logTag, "fromLocation: " + fromLocation);
        Log.e(logTag, "toLocation: " + toLocation);

        Location temp = new Location("");
        temp.setLatitude(fromLocation.latitude);
        temp.setLongitude(fromLocation.longitude);

        // Relaxes the thread policy of the calling thread, here the worker, for API levels above 9
        // before the directions call does its network I/O.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        DirectionsClient directionsClient = new DirectionsClient();
        // Requests a driving route between the two points and extracts the distance and duration
        // values from the returned XML document.
        Document route = directionsClient.fetchDirections(fromLocation, toLocation, "driving");

        estimatedDistance = directionsClient.getDistanceValue(route);
        estimatedDuration = directionsClient.getDurationValue(route);
    }

    /**
     * Request estimated price.
     */
    private void requestEstimatedPrice() {
        // POSTs distance, duration and the selected car type's value with the caller tag
        // "caller_estimated_price"; it is called from onPostExecute once the route values are set.
        headerNames = new ArrayList<String>();
        headerValues = new ArrayList<String>();

        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<String>();

        headerNames.add(ApiEndpoints.authorizationHeader);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        // Add parameter names.
        paramNames.add(ApiEndpoints.distanceKey);
        paramNames.add(ApiEndpoints.durationKey);
        paramNames.add(ApiEndpoints.estimateCarTypeKey);

        // Add parameter values.
        paramValues.add(estimatedDistance + "");
        paramValues.add(estimatedDuration + "");
        // The selected position indexes carTypeValues, so the value list must hold an entry at
        // every position the user can select.
        paramValues.add(carTypeValues.get(carTypeSpinner.getSelectedItemPosition()));

        new ApiRequestTask(currentActivity, "POST", "caller_estimated_price", ApiEndpoints.calcEstimatedCostUrl, null, paramNames,
                paramValues, headerNames, headerValues).execute();
    }

    /**
     * Show estimated price.
     *
     * @param estimatedCost
     */
    public void showEstimatedPrice(Activity activity, String estimatedCost) {
        // Finds the price views again under the given activity's root, then shows the cost and
        // hides the spinner started by updateEstimatedPrice.
        rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        estimatedPriceView = (TextView) rootView.findViewById(R.id.tv_estimated_price);
        estimatedPriceProgress = (ProgressBar) rootView.findViewById(R.id.pb_estimated_price);

        estimatedPriceView.setText(estimatedCost);

        // INVISIBLE hides the progress bar but keeps its layout space, so the price row does not
        // shift.
        estimatedPriceProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Update estimated price.
     */
    private void updateEstimatedPrice() {
        // Runs only when both address texts are non-empty and a real car type (position above 0)
        // is selected; otherwise the old price stays on screen.
        if (!fromLocationView.getText().toString().isEmpty() && !toDestinationView.getText().toString().isEmpty()
                && carTypeSpinner.getSelectedItemPosition() != 0) {
            // Shows progress and clears the old price until showEstimatedPrice fills it in.
            estimatedPriceProgress.setVisibility(View.VISIBLE);
            estimatedPriceView.setText("");

            // The route request runs off the UI thread; onPostExecute returns to the UI thread to
            // send the price request.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Log.e(logTag, "doInBackground");

                    // Builds LatLng values from the static coordinates, which still read 0.0 for
                    // an end that was never picked.
                    computeRoute(new LatLng(fromLat, fromLng), new LatLng(toLat, toLng));

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    Log.e(logTag, "onPostExecute");

                    // Starts only after computeRoute returns, so the distance and duration it
                    // sends are the ones this task just computed.
                    requestEstimatedPrice();
                }
            }.execute();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.e(logTag, "onItemSelected: " + position);

        // Every selection, including position 0, goes through updateEstimatedPrice, which ignores
        // position 0.
        updateEstimatedPrice();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e(logTag, "afterTextChanged");

        // Fires after each change to either address view, including text set by the pick handlers,
        // and lets updateEstimatedPrice decide whether to request a price.
        updateEstimatedPrice();
    }
}
