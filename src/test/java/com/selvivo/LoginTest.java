/*
 * Drives the login screen under Robolectric. Before each test a fresh LoginActivity is built, and
 * logIn types a user and password and clicks the login view. Each test then checks the latest
 * toast, the next started activity or the saved preferences. Answers come from Phone's customers,
 * except in one test that points ApiEndpoints.loginUrl at a local HttpServer answering 503 with no
 * body and puts the address back in finally. The icon test checks that each icon starts a view or
 * call intent with its own address.
 */
package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.selvivo.activities.LoginActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.Keys;
import com.selvivo.controls.SocialLinks;
import com.selvivo.mfleet.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Map;

/** J2 and J3: logging in, and the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Points the app at the fleet server stand-in before it reads the address. */
    private final String server = Phone.server.url();

    private LoginActivity login;

    @Before
    public void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(String user, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Clicking tv_login runs the screen's own field checks and request, as a tap would.
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void inputChecksGiveTheirToasts() {
        // An empty user fails the fill-all check before the address check is reached.
        logIn("", "secret123");
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        // Text that is neither an e-mail nor a phone number gets the second toast.
        logIn("not an address", "secret123");
        assertEquals("Enter a valid e-mail or phone number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginStoresTheTokenAndOpensTheMainScreen() throws Exception {
        Map<String, Object> customer = Phone.newCustomer("secret123");
        // The customer's phone number serves as the user; joining it to "" gives its string form
        // whatever type the record holds.
        logIn("" + customer.get("mobile_phone"), "secret123");
        // The login answer arrives off the main thread, so the test waits until an activity is
        // queued before reading it.
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("" + customer.get("id"), prefs.getString(Keys.userIdKey, ""));
        assertEquals("Bearer", prefs.getString(Keys.tokenTypeKey, ""));
        assertFalse(prefs.getString(Keys.accessTokenKey, "").isEmpty());
        // No dialog, such as a please-wait one, may still be showing after a good login.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void errorAnswerWithoutABodyIsToldAndFreesTheScreen() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        unavailable.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body at all.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        // loginUrl is static and shared, so its value is kept here and restored in finally for the
        // other tests.
        String loginUrl = ApiEndpoints.loginUrl;
        ApiEndpoints.loginUrl = "http://127.0.0.1:" + unavailable.getAddress().getPort() + "/api/v2/login_customer/";
        try {
            logIn("ann@mail.example", "secret123");
            Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Cannot connect to the server, check your internet connection", ShadowToast.getTextOfLatestToast());
            // The latest dialog must be closed, so the screen is usable again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiEndpoints.loginUrl = loginUrl;
            unavailable.stop(0);
        }
    }

    @Test
    public void refusedLoginShowsTheServersError() throws Exception {
        Map<String, Object> customer = Phone.newCustomer("secret123");
        // A known user with a wrong password: the toast carries the server's refusal text.
        logIn("" + customer.get("email"), "wrong-password");
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong e-mail, phone or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconsOpenTheLinksAndCall() {
        int[] icons = {R.id.iv_facebook, R.id.iv_twitter, R.id.iv_instagram, R.id.iv_call};
        String[] addresses = {SocialLinks.facebookUrl, SocialLinks.twitterUrl, SocialLinks.siteUrl, "tel:" + AppSettings.supportPhone};
        for (int i = 0; i < icons.length; i++) {
            login.findViewById(icons[i]).performClick();
            Intent intent = shadowOf(login).getNextStartedActivity();
            // Only index 3, the call icon, starts ACTION_CALL; the other three start ACTION_VIEW.
            assertEquals(i == 3 ? Intent.ACTION_CALL : Intent.ACTION_VIEW, intent.getAction());
            assertEquals(addresses[i], intent.getDataString());
        }
    }
}
