package com.selvivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import fleet.FleetServer;

/** Starts the fleet server stand-in once on a free loopback port, points the app at it, and waits on the phone's main looper. */
public final class Phone {

    public static final FleetServer server;
    private static int customers;

    static {
        try {
            server = new FleetServer(0, "stubs/server/fleet-data.json");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("fleet.server", server.url());
        System.setProperty("google.maps", server.url());
    }

    private Phone() {
    }

    /** Runs the main looper until the condition holds, as the phone would while requests finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets requests in flight finish and their answers reach the screen. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A new customer on the server. */
    public static Map<String, Object> newCustomer(String password) {
        customers++;
        Map<?, ?> created = (Map<?, ?>) server.register("Customer " + customers, "customer" + customers + "@mail.example",
                "55501" + customers, password, "M").get("customer");
        return server.customer(created.get("id"));
    }

    /** A logged-in customer, stored as handleLogin and handleGetToken store one. */
    public static Map<String, Object> loggedIn() {
        Map<String, Object> customer = newCustomer("secret123");
        String token = server.issueToken(customer);
        android.content.SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        prefs.putString(Keys.userIdKey, "" + customer.get("id")).putString(Keys.usernameKey, "" + customer.get("username"))
                .putString(Keys.clientIdKey, "" + customer.get("client_id")).putString(Keys.clientSecretKey, "" + customer.get("client_secret"))
                .putString(Keys.tokenTypeKey, "Bearer").putString(Keys.accessTokenKey, token)
                .putString(Keys.displayUserKey, "" + customer.get("email")).putString(Keys.langKey, "en").commit();
        FleetApplication.userId = "" + customer.get("id");
        FleetApplication.username = "" + customer.get("username");
        FleetApplication.clientId = "" + customer.get("client_id");
        FleetApplication.clientSecret = "" + customer.get("client_secret");
        FleetApplication.tokenType = "Bearer";
        FleetApplication.accessToken = token;
        FleetApplication.language = "en";
        return customer;
    }

    /** A form POST to the fleet server, as the app or the dispatcher sends one; returns the status code. */
    public static int post(String path, String form, String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }
}
