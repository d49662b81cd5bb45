package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvivo.activities.NewOrderActivity;
import com.selvivo.activities.SignUpActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.FleetApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules the jobs rest on: what counts as an e-mail or a number, and how 400 answers are shown. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Points the app at the fleet server stand-in before it reads the address. */
    private final String server = Phone.server.url();

    @Test
    public void emailNeedsOneAtADottedDomainAndNoSpace() {
        // The four e-mail cases are: a valid address, a domain without a dot, two @ signs, and a
        // space in the local part.
        assertTrue(FleetApplication.isValidEmail("ann@mail.example"));
        assertFalse(FleetApplication.isValidEmail("ann@mail"));
        assertFalse(FleetApplication.isValidEmail("ann@x@mail.example"));
        assertFalse(FleetApplication.isValidEmail("ann lee@mail.example"));
        assertTrue(FleetApplication.isNumeric("5550123"));
        // A hyphen is enough to make a phone number non-numeric.
        assertFalse(FleetApplication.isNumeric("555-0123"));
    }

    @Test
    public void badRequestsShowTheServersReasons() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        new ApiRequestTask(signUp, "POST", "caller_register", ApiEndpoints.signupCustomerUrl, new JSONObject("{\"customer\": {}}"),
                null, null, null, null).execute();
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        // An empty customer object draws the server's combined reason, and the toast ends with
        // \r\n.
        assertEquals("Name, mobile phone and password are required.\r\n", ShadowToast.getTextOfLatestToast());

        Phone.loggedIn();
        NewOrderActivity order = Robolectric.buildActivity(NewOrderActivity.class).setup().get();
        // The new-order screen can start its own requests. Settling lets them finish, and the
        // reset drops their toasts, so the next wait sees only this request's answer.
        Phone.settle();
        ShadowToast.reset();
        new ApiRequestTask(order, "POST", "caller_new_order", ApiEndpoints.customerOrdersUrl, null, Arrays.asList("pickup_location"),
                Arrays.asList("Harbour Hotel"), Arrays.asList(ApiEndpoints.authorizationHeader),
                Arrays.asList(FleetApplication.tokenType + " " + FleetApplication.accessToken)).execute();
        Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only pickup_location is sent, so the server names the first required field that is
        // missing; this message has no line ending.
        assertEquals("The field point_from is required", ShadowToast.getTextOfLatestToast());
    }
}
