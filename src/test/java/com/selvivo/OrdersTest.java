package com.selvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvivo.activities.GCMNotificationDetailsActivity;
import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.activities.WebViewActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.GCMIntentService;
import com.selvivo.mfleet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18 to J21: My orders, rating, tracking and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Access token of the customer logged in for the current test; placeOrder sends it so the
     * orders belong to the customer the app shows.
     */
    private String token;

    @Before
    public void logIn() {
        // Phone.loggedIn registers a new customer on every call and also fills FleetApplication's
        // static fields, which the next line reads.
        Phone.loggedIn();
        token = FleetApplication.accessToken;
    }

    /**
     * Posts one order through the customer orders API, with pickup named "Stop n" so the rows can
     * be told apart. point_from and point_to are URL-encoded coordinate pairs. pickup_time is sent
     * without leading zeros, and the list test expects the time back padded, with seconds added.
     */
    private void placeOrder(int n) throws Exception {
        Phone.post("/api/v2/customer_orders/", "pickup_location=Stop+" + n + "&point_from=%281.0%2C2.0%29&destination=Airport&point_to=%283.0%2C4.0%29"
                + "&pickup_time=2027-3-7+9%3A5&comments=&car_type=Sedan", token);
    }

    private void dispatch(int subid, String status, String lastStatus) throws Exception {
        // Acts as the dispatcher, posting without a token. Only lastStatus has its spaces turned
        // into '+' for form encoding; status is sent as given, so callers pass single words such
        // as Completed.
        Phone.post("/stub/dispatch/", "subid=" + subid + "&status=" + status + "&last_status=" + lastStatus.replace(" ", "+"), null);
    }

    private OldOrdersActivity openOrders(Intent intent, int count) throws Exception {
        // setup() runs the activity through create, start and resume, which is where the list
        // request begins.
        OldOrdersActivity orders = Robolectric.buildActivity(OldOrdersActivity.class, intent).setup().get();
        // Idles the main looper until the static list holds count entries; Phone.waitFor throws
        // AssertionError if that never happens.
        Phone.waitFor(() -> OldOrdersActivity.orders.size() == count);
        return orders;
    }

    private View row(OldOrdersActivity orders, int position) {
        ListView list = (ListView) orders.findViewById(R.id.lv_orders);
        // Passing no view to recycle builds the row from the adapter's current data, so calling
        // row again after a change shows the updated state.
        return list.getAdapter().getView(position, null, list);
    }

    private int lastSubid() {
        // The list is newest first, so entry 0 is the order placed last; this reads the static
        // list, so an openOrders call must come first.
        return OldOrdersActivity.orders.get(0).getOrderId();
    }

    @Test
    public void ordersAreListedNewestFirstAndTheNextPageLoadsAtTheEnd() throws Exception {
        // Twelve orders are two more than the first load waits for, so ten rows come first and two
        // more are left for the next page.
        for (int n = 1; n <= 12; n++) placeOrder(n);
        OldOrdersActivity orders = openOrders(null, 10);
        View first = row(orders, 0);
        assertEquals("Stop 12", Phone.text(first.findViewById(R.id.tv_from)));
        assertEquals("Airport", Phone.text(first.findViewById(R.id.tv_to)));
        assertEquals("2027-03-07 09:05:00", Phone.text(first.findViewById(R.id.tv_pick_up_time)));
        assertEquals("New", Phone.text(first.findViewById(R.id.tv_status)));
        // A New order's status text is drawn in the status_green colour.
        assertEquals(orders.getResources().getColor(R.color.status_green), ((TextView) first.findViewById(R.id.tv_status)).getCurrentTextColor());

        ListView list = (ListView) orders.findViewById(R.id.lv_orders);
        // First visible row 8 plus 2 visible rows reaches the total of 10, which marks the end of
        // the loaded rows and should request the next page.
        orders.onScroll(list, 8, 2, 10);
        // Checks both the loaded data and the adapter's row count, so the new rows must be visible
        // to the list view and not only stored.
        Phone.waitFor(() -> OldOrdersActivity.orders.size() == 12 && list.getAdapter().getCount() == 12);
        // The oldest order lands at index 11, so the second page is appended after the first one
        // and keeps the newest-first order.
        assertEquals("Stop 1", OldOrdersActivity.orders.get(11).getPickupLocation());
    }

    @Test
    public void completedOrderIsRatedThenShownReadOnly() throws Exception {
        placeOrder(1);
        placeOrder(2);
        OldOrdersActivity orders = openOrders(null, 2);
        // Tapping the first star on an order that is still New refuses the rating with a toast.
        row(orders, 0).findViewById(R.id.iv_ratting1).performClick();
        assertEquals("This order is not completed yet", ShadowToast.getTextOfLatestToast());

        dispatch(lastSubid(), "Completed", "");
        // Reopens the list so the rows carry the Completed status set by the dispatcher.
        orders = openOrders(null, 2);
        row(orders, 0).findViewById(R.id.iv_ratting1).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog takes all three presses, so a press that fails the checks must leave it
        // open; the first fails for the missing rating, the second for the missing comment.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Rate the order to submit", ShadowToast.getTextOfLatestToast());
        ((RatingBar) form.findViewById(R.id.rb_rate_order)).setRating(4);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Write a comment to submit", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_comment)).setText("Friendly driver");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending the review is asynchronous, so the test waits for the success toast.
        Phone.waitFor(() -> "Your review was sent successfully".equals(ShadowToast.getTextOfLatestToast()));

        View rated = row(orders, 0);
        assertEquals("Reviewed", Phone.text(rated.findViewById(R.id.tv_status)));
        // A rating of 4 shows stars 1 to 4 and hides star 5.
        assertEquals(View.VISIBLE, rated.findViewById(R.id.iv_ratting4).getVisibility());
        assertEquals(View.GONE, rated.findViewById(R.id.iv_ratting5).getVisibility());
        // Tapping a star on a reviewed order opens the form again, filled with the saved rating
        // and comment, with the comment locked.
        rated.findViewById(R.id.iv_ratting1).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4f, ((RatingBar) shown.findViewById(R.id.rb_rate_order)).getRating(), 0);
        assertEquals("Friendly driver", Phone.text(shown.findViewById(R.id.et_comment)));
        assertFalse(shown.findViewById(R.id.et_comment).isEnabled());
    }

    @Test
    public void trackLinkOpensTheTrackingPageAndBackReturnsToMyOrders() throws Exception {
        placeOrder(1);
        // Loads the list once only so lastSubid can read the new order's id before the dispatch.
        openOrders(null, 1);
        dispatch(lastSubid(), "Assigned", "Going to customer");
        OldOrdersActivity orders = openOrders(null, 1);
        View row = row(orders, 0);
        // The dispatcher's last status "Going to customer" appears in the row as "Driver is on the
        // way".
        assertEquals("Driver is on the way", Phone.text(row.findViewById(R.id.tv_last_status)));
        row.findViewById(R.id.tv_track_url).performClick();
        Intent track = shadowOf(orders).getNextStartedActivity();
        // The row's tracking link is baseUrlRoot, then /track/, the order id and a closing slash.
        assertEquals(ApiEndpoints.baseUrlRoot + "/track/" + lastSubid() + "/", track.getStringExtra(Keys.intentUrlKey));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, track).setup().get();
        // WebViewActivity loads the URL it is given in the intent extra under intentUrlKey.
        assertEquals(track.getStringExtra(Keys.intentUrlKey), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.onBackPressed();
        // Going back from the tracking page starts OldOrdersActivity, not just a return to the
        // previous screen.
        assertEquals(OldOrdersActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    private Notification push(String title, String phone, String orderId) {
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("message", title + ": order " + orderId);
        extras.putString("icon", "null");
        extras.putString("tracking_url", "track/" + orderId + "/");
        extras.putString("phone", phone);
        extras.putString("order_id", orderId);
        service.onHandleIntent(new Intent().putExtras(extras));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1);
    }

    @Test
    public void pushMessagesShowNotificationsWhoseActionsWork() throws Exception {
        Notification onTheWay = push("Driver is on the way", "+15550123", "1");
        // A driver-on-the-way message carries two actions, Track first and Call second.
        assertEquals(2, onTheWay.actions.length);
        assertEquals("Track", onTheWay.actions[0].title.toString());
        assertEquals("Call", onTheWay.actions[1].title.toString());
        Intent track = shadowOf(onTheWay.actions[0].actionIntent).getSavedIntent();
        // Here the relative tracking_url is joined to ApiEndpoints.baseUrl, not baseUrlRoot as on
        // the list row.
        assertEquals(ApiEndpoints.baseUrl + "track/1/", track.getStringExtra(Keys.intentUrlKey));

        // Tapping the notification body opens the details screen with the full message text.
        Intent details = shadowOf(onTheWay.contentIntent).getSavedIntent();
        GCMNotificationDetailsActivity shown = Robolectric.buildActivity(GCMNotificationDetailsActivity.class, details).setup().get();
        assertEquals("Driver is on the way: order 1", Phone.text(shown, R.id.tv_message));

        // The Call action opens the order list, which starts an ACTION_CALL to the phone number
        // from the message. The count is 0 because this customer has placed no orders yet.
        OldOrdersActivity calling = openOrders(shadowOf(onTheWay.actions[1].actionIntent).getSavedIntent(), 0);
        Intent call = shadowOf(calling).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550123", call.getDataString());

        placeOrder(1);
        openOrders(null, 1);
        dispatch(lastSubid(), "Completed", "");
        // A trip-completed message for a real, completed order id carries the Rate action alone.
        Notification completed = push("Trip is completed", "+15550123", "" + lastSubid());
        assertEquals(1, completed.actions.length);
        assertEquals("Rate", completed.actions[0].title.toString());
        Intent stillCalling = shadowOf(onTheWay.actions[1].actionIntent).getSavedIntent();
        // The rate flag is carried only by the Rate action's intent; the Call intent does not have
        // it set.
        assertFalse(stillCalling.getBooleanExtra(Keys.intentRateFromNotifKey, false));
        openOrders(shadowOf(completed.actions[0].actionIntent).getSavedIntent(), 1);
        // The rating form opens once the list's requests finish, so the test lets the looper
        // settle before reading the latest dialog.
        Phone.settle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Opened from the notification, the rating bar can still be edited, unlike the read-only
        // form shown for a reviewed order.
        assertTrue(form.findViewById(R.id.rb_rate_order).isEnabled());
    }
}
