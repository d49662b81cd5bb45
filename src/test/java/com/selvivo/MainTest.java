/*
 * Drives MainActivity, and the orders screen for an expired token, under Robolectric. Before each
 * test Phone.loggedIn gives a customer, the needed permissions are granted and a device id is set.
 * open builds and sets up a MainActivity and lets pending work settle; select hands a drawer menu
 * item straight to onNavigationItemSelected. The tests cover the map's markers, the
 * location-settings offer, push registration with a single device post, a denied permission, the
 * language and drawer, changing the password, and signing out.
 */
package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.Marker;
import com.selvivo.activities.LoginActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.activities.NewOrderActivity;
import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.map.MapHomeFragment;
import com.selvivo.mfleet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** J7 to J11 and J22: the main screen, its map, push registration, the drawer and an expired session. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Customer record from Phone.loggedIn; the password test reads its password after the change.
     */
    private Map<String, Object> customer;

    @Before
    public void logIn() {
        customer = Phone.loggedIn();
        // READ_PHONE_STATE is among these so the device id can be read; the denied-permission test
        // withdraws it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
    }

    private MainActivity open() throws Exception {
        // setup takes the activity through creation to a resumed, visible state before settle lets
        // its pending work run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        return main;
    }

    private void select(MainActivity main, int item) {
        // Calls the listener directly instead of opening the drawer and tapping, so only the
        // item's handling is exercised.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    @Test
    public void mapShowsTheFreeCarsAndNewOrderOpensTheOrderScreen() throws Exception {
        MainActivity main = open();
        // The map sits in a static field of MapHomeFragment and is only read once it exists and
        // holds three markers.
        Phone.waitFor(() -> MapHomeFragment.mMap != null && MapHomeFragment.mMap.getMarkers().size() == 3);
        List<Marker> markers = MapHomeFragment.mMap.getMarkers();
        assertEquals("Sedan", markers.get(0).getTitle());
        assertEquals("Other", markers.get(2).getTitle());
        // Tapping the middle marker must show its info window.
        MapHomeFragment.mMap.tapMarker(markers.get(1));
        assertTrue(markers.get(1).isInfoWindowShown());

        main.findViewById(R.id.tv_add_new_order).performClick();
        assertEquals(NewOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationOffOffersTheLocationSettings() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, the screen shows a dialog whose tv_enable_gps
        // opens the location settings; the loop clicks it in whichever shown dialog holds it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = open();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tv_enable_gps) != null) dialog.findViewById(R.id.tv_enable_gps).performClick();
        }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void registersForPushThenPostsTheDeviceInfoOnce() throws Exception {
        MainActivity main = open();
        // The registration id must be non-empty and also be stored under registrationIdKey.
        String regId = GCMRegistrar.getRegistrationId(main);
        assertFalse(regId.isEmpty());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals(regId, prefs.getString(MainActivity.registrationIdKey, ""));
        // Device rows on the server before the second open, so the next post can be counted.
        int devices = Phone.server.devices().size();

        // A new process: only the preferences hold the login.
        FleetApplication.tokenType = "";
        FleetApplication.accessToken = "";
        // This open has to take the login back from preferences alone, then post the device and
        // set gcmRegisteredKey.
        open();
        Phone.waitFor(() -> prefs.getBoolean(Keys.gcmRegisteredKey, false));
        // Exactly one row more, whose push_id is the registration id.
        assertEquals(devices + 1, Phone.server.devices().size());
        assertEquals(regId, Phone.server.devices().get(devices).get("push_id"));

        // With gcmRegisteredKey already set, a third open posts nothing: the count stays one above
        // the start.
        open();
        assertEquals(devices + 1, Phone.server.devices().size());
    }

    @Test
    public void deniedPermissionIsToldAndSignOutStillWorks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Both the application grant and the telephony shadow's own check are off, so reading the
        // device id is refused.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        MainActivity main = open();
        // Answers the last request as the system would: READ_PHONE_STATE denied, every other asked
        // permission granted.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = Manifest.permission.READ_PHONE_STATE.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, results);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // The permission request itself may stand first among the started activities.
        shadowOf(main).clearNextStartedActivities();
        // Sign-out must still reach the login screen while phone-state access is denied.
        select(main, R.id.nav_sign_out);
        Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageIsStoredAppliedAndTheDrawerOpensFromTheEnd() throws Exception {
        // Built through the controller so the same activity can be read again after the language
        // change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        select(controller.get(), R.id.nav_change_language);
        // The language chosen here must end up as AppSettings.secondaryLanguage, both under
        // langKey and in the application's configuration locale.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_spanish).performClick();
        Phone.settle();

        assertEquals(AppSettings.secondaryLanguage, PreferenceManager.getDefaultSharedPreferences(controller.get()).getString(Keys.langKey, ""));
        assertEquals(AppSettings.secondaryLanguage, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        MainActivity main = controller.get();
        // iv_navigate opens the drawer from the end side, which the final check reads with
        // Gravity.END.
        main.findViewById(R.id.iv_navigate).performClick();
        // The slide moves on when the screen is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms give the slide 800 ms of clock, with a draw after each step so it
        // moves on.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
    }

    @Test
    public void changePasswordChecksTheFieldsThenChangesIt() throws Exception {
        MainActivity main = open();
        select(main, R.id.nav_change_password);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // OK with all fields empty keeps the dialog and writes the warning into tv_warning.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please fill all the fields", Phone.text(dialog.findViewById(R.id.tv_warning)));

        ((EditText) dialog.findViewById(R.id.et_old_password)).setText("wrong-old");
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("newpass123");
        ((EditText) dialog.findViewById(R.id.et_confirm_new_password)).setText("newpass124");
        // New and confirm differ in the last character, so the match check fails before any
        // request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Passwords do not match", Phone.text(dialog.findViewById(R.id.tv_warning)));

        ((EditText) dialog.findViewById(R.id.et_confirm_new_password)).setText("newpass123");
        // The fields now pass the local checks, so the request goes out and the server's refusal
        // of the old password comes back as a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your old password was entered incorrectly", ShadowToast.getTextOfLatestToast());

        select(main, R.id.nav_change_password);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText("secret123");
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText("newpass123");
        ((EditText) dialog.findViewById(R.id.et_confirm_new_password)).setText("newpass123");
        // With the right old password the change goes through, the login screen opens and the
        // customer record holds newpass123.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> "Your password was changed, please log in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass123", customer.get("password"));
    }

    @Test
    public void signOutPostsTheDeviceRevokesTheTokenAndOpensLogin() throws Exception {
        MainActivity main = open();
        // Read before sign-out clears it, so the server can then be asked whether this token was
        // revoked.
        String token = FleetApplication.accessToken;
        select(main, R.id.nav_sign_out);
        Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertFalse(Phone.server.tokenValid(token));

        List<Map<String, Object>> devices = Phone.server.devices();
        // Sign-out posts the device once more, with push_id as the text null.
        assertEquals("null", devices.get(devices.size() - 1).get("push_id"));
        // The default x tells an emptied token apart from a missing key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(main).getString(Keys.accessTokenKey, "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No progress dialog may be left showing after sign-out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void expiredSessionShowsTheServerErrorAndReturnsToLogin() throws Exception {
        // The server does not know this token: the orders screen's first page request must end in
        // the server-error toast and a start of the login screen.
        FleetApplication.accessToken = "expired-token";
        OldOrdersActivity orders = Robolectric.buildActivity(OldOrdersActivity.class).setup().get();
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Server error, please log in again", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }
}
