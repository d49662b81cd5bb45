/*
 * MainActivity is the home screen of the app. On creation it copies saved login and language
 * values into FleetApplication's static fields and applies that language. It then checks six
 * runtime permissions, binds the title bar and builds the navigation drawer. Once every permission
 * is granted, either at once or in the permission callback, it registers the device for GCM push
 * and shows MapHomeFragment. Logout, device info, password change and token revocation each build
 * index-paired key and value lists of form params and headers and hand them to ApiRequestTask with
 * a caller tag that names the request.
 */
package com.selvivo.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.map.MapHomeFragment;
import com.selvivo.mfleet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own listener for drawer menu items and for the navigate icon in the title bar.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener {
    /**
     * Set in bindViews to the most recently created MainActivity and read by savePreference. It
     * stays null until some instance has run bindViews.
     */
    public static MainActivity instance;
    public static String registrationIdKey = "registration_id";
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView titleText;
    private ImageView navigateButton;
    private TextView usernameText;
    private String TAG = "MainActivity";
    private boolean hasPendingAction = false;
    private boolean permissionsGranted = false;
    private static boolean firstLaunch=true;
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private int permissionRequestCode = 100;
    /**
     * logout, sendDeviceInfo and revokeToken all assign these four lists. Each call replaces the
     * lists the previous call built, and index i of a key list pairs with index i of its value
     * list.
     */
    private List<String> paramKeys = null;
    private List<String> paramValues = null;
    private List<String> headerKeys = null;
    private List<String> headerValues = null;
    private boolean languageChanged = false;
    public String statusMessage = "";
    /**
     * Holds the GCM registration id read in registerDevice. It is empty until GCMRegistrar reports
     * a stored id.
     */
    private String regId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the language already held in memory before the layout inflates, so the first
        // inflation uses that locale. loadPreferences then applies the stored value again.
        FleetApplication.setLanguage(this, FleetApplication.language);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate");
        initEmpty();
        // This must run before checkPermissions, which registers the device at once when every
        // permission is already granted, and before setupNavigationDrawer, which shows
        // FleetApplication.displayUser in the drawer header.
        loadPreferences();
        checkPermissions();
        bindViews();
        setupNavigationDrawer();
    }

    private void initEmpty() {

    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        FleetApplication.userId = sharedPreferences.getString(Keys.userIdKey, "");
        FleetApplication.username = sharedPreferences.getString(Keys.usernameKey, "");
        FleetApplication.displayUser = sharedPreferences.getString(Keys.displayUserKey, "");
        FleetApplication.tokenType = sharedPreferences.getString(Keys.tokenTypeKey, "");
        FleetApplication.accessToken = sharedPreferences.getString(Keys.accessTokenKey, "");
        FleetApplication.clientId = sharedPreferences.getString(Keys.clientIdKey, "");
        FleetApplication.clientSecret = sharedPreferences.getString(Keys.clientSecretKey, "");
        // Falls back to the device locale's language code, for example "en" on an English device,
        // when no language has been saved yet.
        FleetApplication.language = sharedPreferences.getString(Keys.langKey, Locale.getDefault().getLanguage());
        FleetApplication.setLanguage(this, FleetApplication.language);
    }

    /**
     * Stores a preference through the static instance, so it also works on a MainActivity made
     * with new, as GCMIntentService does.
     */
    public void savePreference(String key, String value) {
        // Goes through instance rather than this, so the write uses whichever activity last ran
        // bindViews.
        FleetApplication.savePreference(instance, key, value);
    }

    private void registerDevice() {
        // These two GCM library checks run before any id is read, so a device or manifest that
        // cannot use GCM is caught before register is called.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        regId = GCMRegistrar.getRegistrationId(this);
        Log.e(TAG, "regId: " + regId);
        // An empty registration id leads to a registration request. Otherwise device info is
        // posted, but only while the gcm_registered preference is still false.
        if (regId.equals("")) {
            // register gives nothing back here. The new id arrives later through GCM's broadcast,
            // and only a later call to registerDevice reads it with getRegistrationId.
            GCMRegistrar.register(this, AppSettings.senderId);
        } else {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Keys.gcmRegisteredKey, false)) {
                // Once the server has accepted the device, the gcm_registered flag keeps later
                // launches from posting the same device info again.
                sendDeviceInfo(this, regId);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void checkPermissions() {
        // If even one of the six permissions is missing, all six are requested together. The
        // answer comes back in onRequestPermissionsResult with permissionRequestCode.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            // These three steps match the granted branch of onRequestPermissionsResult: record the
            // grant, register for push, then show the map.
            permissionsGranted = true;
            registerDevice();
            FleetApplication.replaceFragment(this, new MapHomeFragment());
        }
    }

    private void bindViews() {
        // From this point, savePreference on any MainActivity, including one made with new, writes
        // through this activity.
        instance = this;

        titleText = (TextView) findViewById(R.id.tv_title_action_bar);
        navigateButton = (ImageView) findViewById(R.id.iv_navigate);

        titleText.setText(getResources().getString(R.string.app_name));
        navigateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_navigate:
                // Finds the drawer again before opening it, because openDrawer works only through
                // the drawerLayout field.
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                openDrawer();
                break;
        }
    }

    private void setupNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle follows the drawer's open and closed events. syncState sets its indicator to
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The menu is cleared before inflating. closeDrawerAndRefresh calls this method after
        // every item selection, and without the clear each rebuild would add another copy of
        // menu_main's items.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_main);
        navigationView.setNavigationItemSelectedListener(this);

        // The username view sits in the first header of the NavigationView, so it is looked up
        // there rather than in the activity layout.
        usernameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_username);
        usernameText.setText(FleetApplication.displayUser);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + grantResults.length);
        if (requestCode == permissionRequestCode) {
            // An interrupted request delivers an empty result array. Each requested permission
            // must be granted.
            boolean allGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                allGranted = allGranted && grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                permissionsGranted = true;
                registerDevice();
                FleetApplication.replaceFragment(this, new MapHomeFragment());
            } else {
                permissionsGranted = false;
                Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true whatever the superclass returns, so every options item counts as handled.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * With isShouldCallAPI true, this posts the device record to customerDevicesUrl tagged
     * "caller_logout" and leaves navigation to whatever handles that tag. With false, it only
     * opens the login screen. The request lists are built in both cases.
     */
    public void logout(Activity callerActivity, boolean isShouldCallAPI) {
        paramKeys = new ArrayList<>();
        paramValues = new ArrayList<>();
        headerKeys = new ArrayList<>();
        headerValues = new ArrayList<>();

        // Header keys and header values pair by index the same way: content type, language, then
        // authorization.
        headerKeys.add(ApiEndpoints.contentTypeHeader);
        headerKeys.add(ApiEndpoints.acceptLanguageHeader);
        headerKeys.add(ApiEndpoints.authorizationHeader);

        headerValues.add(ApiEndpoints.formUrlEncodedType);
        headerValues.add(FleetApplication.language);
        // The authorization value joins token type and token with one space. A type "Bearer" and
        // token "abc" give "Bearer abc".
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        // The seven param keys here line up one to one with the seven values added below, so any
        // key added or removed needs its value at the same position.
        paramKeys.add(ApiEndpoints.imeiKey);
        paramKeys.add(ApiEndpoints.osKey);
        paramKeys.add(ApiEndpoints.modelKey);
        paramKeys.add(ApiEndpoints.pushIdKey);
        paramKeys.add(ApiEndpoints.osVersionKey);
        paramKeys.add(ApiEndpoints.appVersionKey);
        paramKeys.add(ApiEndpoints.appNameKey);

        paramValues.add(getDeviceId(callerActivity));
        paramValues.add("android");
        paramValues.add(getManufacturer());
        // The push id slot carries the literal text "null" here, where sendDeviceInfo puts the
        // registration id.
        paramValues.add("null");
        paramValues.add(getAndroidVersion());
        paramValues.add(getAppVersion(callerActivity));
        paramValues.add(AppSettings.projectName);

        if (isShouldCallAPI) {
            // The null argument sits in the same position in every ApiRequestTask call in this
            // class, and each call passes the four request lists after it.
            new ApiRequestTask(callerActivity, "POST", "caller_logout", ApiEndpoints.customerDevicesUrl, null, paramKeys, paramValues, headerKeys, headerValues).execute();
        } else {
            // finish removes the calling activity, so Back from the login screen does not return
            // to it.
            callerActivity.startActivity(new Intent(callerActivity, LoginActivity.class));
            callerActivity.finish();
        }
    }

    /**
     * This posts device details with the given registration id as push_id, tagged
     * "caller_send_device_info".
     */
    public void sendDeviceInfo(Activity callerActivity, String registrationId) {
        // Replacing the lists here does not touch a request already started by an earlier call,
        // since that task keeps its own references to the older lists.
        paramKeys = new ArrayList<>();
        paramValues = new ArrayList<>();
        headerKeys = new ArrayList<>();
        headerValues = new ArrayList<>();

        headerKeys.add(ApiEndpoints.contentTypeHeader);
        headerKeys.add(ApiEndpoints.acceptLanguageHeader);
        headerKeys.add(ApiEndpoints.authorizationHeader);

        headerValues.add(ApiEndpoints.formUrlEncodedType);
        headerValues.add(FleetApplication.language);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        paramKeys.add(ApiEndpoints.imeiKey);
        paramKeys.add(ApiEndpoints.osKey);
        paramKeys.add(ApiEndpoints.modelKey);
        paramKeys.add(ApiEndpoints.pushIdKey);
        paramKeys.add(ApiEndpoints.osVersionKey);
        paramKeys.add(ApiEndpoints.appVersionKey);
        paramKeys.add(ApiEndpoints.appNameKey);

        paramValues.add(getDeviceId(callerActivity));
        paramValues.add("android");
        paramValues.add(getManufacturer());
        // This is the only place that differs from the logout request: the real registration id
        // goes into the push id slot.
        paramValues.add(registrationId);
        paramValues.add(getAndroidVersion());
        paramValues.add(getAppVersion(callerActivity));
        paramValues.add(AppSettings.projectName);

        // The tag "caller_send_device_info" lets the response be told apart from the other
        // customerDevicesUrl post, which is tagged "caller_logout".
        new ApiRequestTask(callerActivity, "POST", "caller_send_device_info", ApiEndpoints.customerDevicesUrl, null, paramKeys, paramValues, headerKeys, headerValues).execute();
    }

    /**
     * TelephonyManager.getDeviceId needs READ_PHONE_STATE, one of the permissions checkPermissions
     * requests. Without it the id is empty.
     */
    private String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    private String getAndroidVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getAppVersion(Context context) {
        // Stays empty when the package lookup fails, so the app version param is then sent as an
        // empty string.
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void showChangePasswordDialog() {
        LinearLayout linearLayout = new LinearLayout(this);
        // The dialog layout is inflated into a plain LinearLayout, and that layout becomes the
        // dialog's view.
        LayoutInflater.from(this).inflate(R.layout.dialog_change_your_password, linearLayout);

        final EditText oldPasswordText = (EditText) linearLayout.findViewById(R.id.et_old_password);
        final EditText newPasswordText = (EditText) linearLayout.findViewById(R.id.et_new_password);
        final EditText confirmNewPasswordText = (EditText) linearLayout.findViewById(R.id.et_confirm_new_password);
        final TextView warningText = (TextView) linearLayout.findViewById(R.id.tv_warning);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(linearLayout)
                .setPositiveButton(getResources().getString(R.string.change), null)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();

        dialog.show();
        // getButton returns the button only once the dialog has been shown, so this must come
        // after dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: any empty field first, then a mismatch. Old "a", new "b"
                // and confirm "c" pass the first check and show passwords_do_not_match. The dialog
                // is dismissed only when both checks pass.
                if (oldPasswordText.getText().length() == 0 || newPasswordText.getText().length() == 0 || confirmNewPasswordText.getText().length() == 0) {
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(getResources().getString(R.string.fill_all_the_fields));
                } else if (!newPasswordText.getText().toString().equals(confirmNewPasswordText.getText().toString())) {
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(getResources().getString(R.string.passwords_do_not_match));
                } else {
                    dialog.dismiss();
                    // These local lists hide the fields of the same names, so a password change
                    // leaves the shared request lists alone.
                    List<String> paramKeys = new ArrayList<>();
                    List<String> paramValues = new ArrayList<>();
                    List<String> headerKeys = new ArrayList<>();
                    List<String> headerValues = new ArrayList<>();

                    // Unlike the other requests, this one sends only the language and
                    // authorization headers, with no content type header.
                    headerKeys.add(ApiEndpoints.acceptLanguageHeader);
                    headerKeys.add(ApiEndpoints.authorizationHeader);
                    headerValues.add(FleetApplication.language);
                    headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

                    paramKeys.add(ApiEndpoints.oldPasswordKey);
                    paramKeys.add(ApiEndpoints.newPasswordKey);
                    paramValues.add(oldPasswordText.getText().toString());
                    paramValues.add(newPasswordText.getText().toString());
                    // The request is tied to MainActivity.this, not to the dialog, because the
                    // dialog has already been dismissed.
                    new ApiRequestTask(MainActivity.this, "POST", "caller_change_pasword", ApiEndpoints.changePasswordUrl, null, paramKeys, paramValues, headerKeys, headerValues).execute();
                }
            }
        });
    }

    private void showLanguageDialog(final Activity activity) {
        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.dialog_change_language, linearLayout);
        final RadioButton englishButton = (RadioButton) linearLayout.findViewById(R.id.rb_english);
        RadioButton spanishButton = (RadioButton) linearLayout.findViewById(R.id.rb_spanish);
        LinearLayout englishLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_english);
        LinearLayout spanishLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_spanish);

        // Any stored language other than "en" checks the Spanish button.
        if (FleetApplication.language.equals("en")) {
            englishButton.setChecked(true);
        } else {
            spanishButton.setChecked(true);
        }

        // The dialog has no positive button. Tapping a language row applies that language at once.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(linearLayout)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create();

        dialog.show();
        // The English row saves defaultLanguage and the Spanish row saves secondaryLanguage. Both
        // then apply it and recreate the activity.
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FleetApplication.language = AppSettings.defaultLanguage;
                // Saving before recreate matters: onCreate reloads the language from preferences
                // through loadPreferences, so an unsaved choice would be replaced by the old
                // stored value.
                FleetApplication.savePreference(MainActivity.this, Keys.langKey, FleetApplication.language);
                FleetApplication.setLanguage(activity, FleetApplication.language);
                activity.setIntent(new Intent().putExtra(Keys.restartExtra, false));
                activity.setIntent(new Intent().putExtra(Keys.englishRestartExtra, false));
                // recreate rebuilds the activity, so every layout and string inflates again in the
                // newly set locale.
                activity.recreate();
            }
        });

        spanishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FleetApplication.language = AppSettings.secondaryLanguage;
                FleetApplication.savePreference(MainActivity.this, Keys.langKey, FleetApplication.language);
                FleetApplication.setLanguage(activity, FleetApplication.language);
                activity.setIntent(new Intent().putExtra(Keys.restartExtra, false));
                activity.recreate();
            }
        });

        // The cancel button only closes the dialog and leaves the language unchanged.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void openDrawer() {
        // The drawer opens from the END edge only when the secondary language is active. Every
        // other language opens it from START or LEFT. closeDrawerAndRefresh makes the same choice
        // when closing.
        if (FleetApplication.language.equals(AppSettings.secondaryLanguage)) {
            drawerLayout.openDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.START | Gravity.LEFT);
        }
    }

    private void closeDrawerAndRefresh() {
        if (FleetApplication.language.equals(AppSettings.secondaryLanguage)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
        }
        // This rebuilds the menu and header after the drawer closes, so a changed display name or
        // language shows on the next open.
        setupNavigationDrawer();
    }

    /**
     * This posts the stored client id, client secret and access token, tagged
     * "caller_revoke_token". No language header is sent.
     */
    public void revokeToken(Activity activity) {
        paramKeys = new ArrayList<>();
        paramValues = new ArrayList<>();
        headerKeys = new ArrayList<>();
        headerValues = new ArrayList<>();

        headerKeys.add(ApiEndpoints.contentTypeHeader);
        headerKeys.add(ApiEndpoints.authorizationHeader);

        headerValues.add(ApiEndpoints.formUrlEncodedType);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        paramKeys.add(ApiEndpoints.revokeClientIdKey);
        paramKeys.add(ApiEndpoints.revokeClientSecretKey);
        paramKeys.add(ApiEndpoints.tokenKey);

        paramValues.add(FleetApplication.clientId);
        paramValues.add(FleetApplication.clientSecret);
        paramValues.add(FleetApplication.accessToken);

        // The access token is sent twice: inside the authorization header and as the token form
        // param.
        new ApiRequestTask(activity, "POST", "caller_revoke_token", ApiEndpoints.revokeTokenUrl, null, paramKeys, paramValues, headerKeys, headerValues).execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unknown item ids fall through the switch and still reach the drawer close below.
        switch (item.getItemId()) {
            case R.id.nav_my_orders:
                startActivity(new Intent(getApplicationContext(), OldOrdersActivity.class));
                break;
            case R.id.nav_change_language:
                showLanguageDialog(this);
                break;
            case R.id.nav_change_password:
                showChangePasswordDialog();
                break;
            case R.id.nav_sign_out:
                logout(this, true);
                break;
        }

        // Every selection, sign out included, finds the drawer again, closes it and rebuilds the
        // menu and header.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        closeDrawerAndRefresh();
        // Returning true marks the item as handled and shows it as selected in the NavigationView.
        return true;
    }
}
