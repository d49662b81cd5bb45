package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.selvivo.activities.LoginActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.activities.SplashActivity;
import com.selvivo.activities.VerifyCustomerBySMSActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.Keys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** J1: the version check at start and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Read when each test instance is built, before any test changes them.
     */
    private final String latest = (String) Phone.server.data.get("latest_version");
    private final String oldest = (String) Phone.server.data.get("oldest_served_version");

    @After
    public void restoreVersions() {
        Phone.server.data.put("latest_version", latest);
        Phone.server.data.put("oldest_served_version", oldest);
    }

    private SplashActivity splash;

    private Intent start() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for whichever comes first: a started activity, an alert dialog or a toast.
        Phone.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void upToDateGoesToLoginVerificationOrMain() throws Exception {
        // With no stored user, an up-to-date app goes to login.
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Keys.userIdKey, "7").putString(Keys.codeIdKey, "3").commit();
        assertEquals(VerifyCustomerBySMSActivity.class.getName(), start().getComponent().getClassName());

        // Clearing the code id while keeping the user id leads to the main screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(Keys.codeIdKey, "").commit();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void unservedVersionShowsTheMustUpdateDialog() throws Exception {
        Phone.server.data.put("oldest_served_version", "2.0");
        Phone.server.data.put("latest_version", "2.0");
        // With both versions at 2.0 the splash starts nothing and shows a dialog whose negative
        // button reads Close.
        assertEquals(null, start());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void oldVersionOffersUpdateOrLater() throws Exception {
        // Raising only the latest version leaves the app still served, so the dialog offers a
        // choice and its negative button lets the start continue.
        Phone.server.data.put("latest_version", "1.1");
        assertEquals(null, start());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        // After the dialog is dismissed the start goes on to login, as it does for an up-to-date
        // app.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noAnswerShowsTheConnectionError() throws Exception {
        String url = ApiEndpoints.checkVersionUrl;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the version request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiEndpoints.checkVersionUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/check_version/";
        }
        try {
            assertEquals(null, start());
            assertEquals("Cannot connect to the server, check your internet connection", ShadowToast.getTextOfLatestToast());
        } finally {
            // The URL is a static field, so it is put back even when an assertion fails.
            ApiEndpoints.checkVersionUrl = url;
        }
    }
}
