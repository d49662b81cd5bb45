/*
 * Fills a list of past orders, one row per OrderInfo, and handles the taps in those rows. getView
 * inflates or reuses a row, and bindView writes the pickup time, creator icon, route, localized
 * status, tracking link and star rating. It tags each tappable view with its position. A tap on
 * the link opens the tracking page, and a tap on a star opens showRatingDialog either read-only or
 * as a review form whose Submit posts the rating and comment through ApiRequestTask. The order
 * list, ratings, selected position, submitted rating and comment, and comment input are static,
 * shared by every instance and readable from other classes.
 */
package com.selvivo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.activities.WebViewActivity;
import com.selvivo.model.OrderInfo;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

import java.util.ArrayList;
import java.util.List;

public class OldOrdersAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Static: each constructor call replaces it, so every adapter instance reads the last list
     * passed in.
     */
    public static List<OrderInfo> orders = null;
    /**
     * One float per order, index-aligned with orders; rebuilt by loadRatings.
     */
    public static List<Float> ratings = null;
    /**
     * Source of the inflater, resources, dialogs, toasts and started activities.
     */
    Activity activity;
    private LayoutInflater inflater;
    /**
     * These view fields are overwritten on each bindView or showRatingDialog call and refer to the
     * most recently bound row or opened dialog.
     */
    private TextView orderIdText;
    private TextView pickUpTimeText;
    private ImageView createdByIcon;
    private TextView fromText;
    private TextView toText;
    private TextView statusText;
    private TextView lastStatusText;
    private TextView trackUrlText;
    private ImageView statusFromIcon;
    private ImageView statusToIcon;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private RatingBar ratingBar;
    /**
     * Replaced each time showRatingDialog runs, so it refers to the comment box of the latest
     * dialog.
     */
    public static EditText commentInput;
    /**
     * Order index set just before a review form opens, from a star tap or the load-time prompt.
     */
    public static int selectedPosition;
    /**
     * Copied from the form on a valid Submit, just before submitRating sends them.
     */
    public static int submittedRating;
    public static String submittedComment;

    // Constructor
    public OldOrdersAdapter(Activity activity, List<OrderInfo> orders) {
        this.activity = activity;
        this.orders = orders;
        // orders must be non-null here, since loadRatings calls size() on it.
        loadRatings(orders);
    }

    /**
     * Builds one rating per order from getRating(). -1 becomes 0.0 and any other value is kept, so
     * ratings [4, -1, 5] give [4.0, 0.0, 5.0]. The list is rebuilt from scratch on every call.
     */
    public static void loadRatings(List<OrderInfo> orders) {
        ratings = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            int rating = orders.get(i).getRating();
            if (rating == -1) {
                ratings.add(0.0f);
            } else {
                ratings.add((float) rating);
            }
        }

        Log.e("OldOrdersAdapter", "OldOrdersAdapter: " + ratings.size());
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once, on first use, and kept for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled convertView is reused and rebound; only a null one is inflated, and only when
        // there are orders. With zero orders the passed view comes back unbound.
        if (convertView == null)

        {
            if (orders.size() == 0) {
                convertView = null;
            } else {
                convertView = inflater.inflate(R.layout.activity_old_orders_list_item, parent, false);
            }
        }

        if (orders.size() != 0) {
            convertView = bindView(convertView, position);
        }

        return convertView;
    }

    private View bindView(View convertView, int position) {
        // Looked up on every bind, so the fields point at this row's views for the rest of the
        // call.
        orderIdText = (TextView) convertView.findViewById(R.id.tv_order_id);
        pickUpTimeText = (TextView) convertView.findViewById(R.id.tv_pick_up_time);
        createdByIcon = (ImageView) convertView.findViewById(R.id.iv_created_by);
        statusFromIcon = (ImageView) convertView.findViewById(R.id.iv_status_from);
        statusToIcon = (ImageView) convertView.findViewById(R.id.iv_status_to);
        fromText = (TextView) convertView.findViewById(R.id.tv_from);
        toText = (TextView) convertView.findViewById(R.id.tv_to);
        statusText = (TextView) convertView.findViewById(R.id.tv_status);
        lastStatusText = (TextView) convertView.findViewById(R.id.tv_last_status);
        trackUrlText = (TextView) convertView.findViewById(R.id.tv_track_url);
        star1 = (ImageView) convertView.findViewById(R.id.iv_ratting1);
        star2 = (ImageView) convertView.findViewById(R.id.iv_ratting2);
        star3 = (ImageView) convertView.findViewById(R.id.iv_ratting3);
        star4 = (ImageView) convertView.findViewById(R.id.iv_ratting4);
        star5 = (ImageView) convertView.findViewById(R.id.iv_ratting5);

        // The position tags let the shared onClick find the order behind a tapped view.
        trackUrlText.setTag(position);
        star1.setTag(position);
        star2.setTag(position);
        star3.setTag(position);
        star4.setTag(position);
        star5.setTag(position);

        // pick up time
        String pickUpTime = orders.get(position).getPickupTime();
        // Every T becomes a space and every Z is removed, so a value shaped like
        // YYYY-MM-DDThh:mm:ssZ shows as YYYY-MM-DD hh:mm:ss.
        pickUpTime = pickUpTime.replace("T", " ");
        pickUpTime = pickUpTime.replace("Z", "");
        pickUpTimeText.setText(pickUpTime);

        // Created by icon
        if (orders.get(position).getCreatedBy().equals("mobile_app")) {
            // Reached only when getCreatedBy() is exactly mobile_app, case-sensitive; any other
            // value gets the call center icon.
            createdByIcon.setImageResource(R.drawable.ic_by_phone);
        } else {
            createdByIcon.setImageResource(R.drawable.ic_by_call_center);
        }

        fromText.setText(orders.get(position).getPickupLocation());
        toText.setText(orders.get(position).getDestination());

        // order status icon, color and text
        String orderStatus = orders.get(position).getStatus();
        // Compared ignoring case: new is green, assigned yellow, pending red, completed blue, and
        // reviewed and canceled black, each with its own text.
        if (orderStatus.equalsIgnoreCase("new")) {
            statusFromIcon.setBackgroundResource(R.drawable.ic_status_green);
            statusText.setTextColor(activity.getResources().getColor(R.color.status_green));
            statusText.setText(activity.getResources().getString(R.string.status_new));
        } else if (orderStatus.equalsIgnoreCase("assigned")) {
            statusFromIcon.setBackgroundResource(R.drawable.ic_status_yellow);
            statusText.setTextColor(activity.getResources().getColor(R.color.status_yellow));
            statusText.setText(activity.getResources().getString(R.string.status_assigned));
        } else if (orderStatus.equalsIgnoreCase("pending")) {
            statusFromIcon.setBackgroundResource(R.drawable.ic_status_red);
            statusText.setTextColor(activity.getResources().getColor(R.color.status_red));
            statusText.setText(activity.getResources().getString(R.string.status_pending));
        } else if (orderStatus.equalsIgnoreCase("completed")) {
            statusFromIcon.setBackgroundResource(R.drawable.ic_status_blue);
            statusText.setTextColor(activity.getResources().getColor(R.color.status_blue));
            statusText.setText(activity.getResources().getString(R.string.status_completed));
        } else if (orderStatus.equalsIgnoreCase("reviewed") || orderStatus.equalsIgnoreCase("canceled")) {
            statusFromIcon.setBackgroundResource(R.drawable.ic_status_black);
            statusText.setTextColor(activity.getResources().getColor(R.color.black));
            if(orderStatus.equalsIgnoreCase("reviewed")){
                statusText.setText(activity.getResources().getString(R.string.status_reviewed));
            }else {
                statusText.setText(activity.getResources().getString(R.string.status_canceled));
            }
        }

        // last status
        String lastStatus = orders.get(position).getLastStatus();
        // The raw last status is shown first and is replaced with a localized string only for the
        // two statuses tested next.
        lastStatusText.setText(lastStatus);
        boolean goingToCustomer = lastStatus.equalsIgnoreCase("Going to customer");
        boolean arrivedToCustomer = lastStatus.equalsIgnoreCase("Waiting for customer");
        // Only these two statuses, compared ignoring case, show the status line and link; every
        // other status hides both.
        if (goingToCustomer || arrivedToCustomer) {
            lastStatusText.setVisibility(View.VISIBLE);
            trackUrlText.setVisibility(View.VISIBLE);

            if (goingToCustomer) {
                lastStatusText.setText(activity.getResources().getString(R.string.going_to_customer));
                trackUrlText.setText(activity.getResources().getString(R.string.tap_to_track));
            } else {
                lastStatusText.setText(activity.getResources().getString(R.string.waiting_for_customer));
                trackUrlText.setText(activity.getResources().getString(R.string.tap_to_locate));
            }

            // When the tracking URL equals baseUrlRoot followed by the text null, the link is
            // hidden while the status line stays visible.
            if (orders.get(position).getTrackingUrl().equals(ApiEndpoints.baseUrlRoot + "null")) {
                trackUrlText.setVisibility(View.GONE);
            }
        } else {
            lastStatusText.setVisibility(View.GONE);
            trackUrlText.setVisibility(View.GONE);
        }

        // Rate Order
        String rating = "" + orders.get(position).getRating();
        ImageView[] stars;
        stars = new ImageView[5];
        stars[0] = star1;
        stars[1] = star2;
        stars[2] = star3;
        stars[3] = star4;
        stars[4] = star5;
        // The int rating is turned into text; 0 or -1 shows one inactive star and hides the other
        // four.
        if (rating.equals("0.0") || rating.equals("0") || rating.equals("-1")) {
            star1.setImageResource(R.drawable.ic_ratting_inactive);
            star1.setVisibility(View.VISIBLE);
            for (int i = 1; i < 5; i ++){
                stars[i].setVisibility(View.GONE);
            }
        } else {
            // For a rating of 3, stars 0 to 2 get the active image and are shown, and stars 3 and
            // 4 are hidden.
            int rate = Integer.parseInt(rating);
            for (int i = 0; i < rate; i++) {
                stars[i].setImageResource(R.drawable.ic_ratting_active);
                stars[i].setVisibility(View.VISIBLE);
            }
            // hide stars left over from a recycled row
            for (int i = rate; i < 5; i++) {
                stars[i].setVisibility(View.GONE);
            }
        }

        // check if rating dialog should open
        if (OldOrdersActivity.showRatingDialogOnLoad == true) {
            // The load-time prompt opens the review form once, for the first row, and clearing the
            // flag keeps later rebinds of row 0 from reopening it.
            if (position == 0) {
                selectedPosition = position;
                showRatingDialog(position, false);
                OldOrdersActivity.showRatingDialogOnLoad = false;
            }
        }

        // One listener, this adapter, serves every row; the tags set above tell the rows apart.
        trackUrlText.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        return convertView;
    }

    /**
     * Builds and shows the rating dialog for orders.get(position). With isRated true it shows the
     * saved rating and comment with both inputs disabled and a single Close button; otherwise it
     * shows an empty form with Submit and Cancel.
     */
    public void showRatingDialog(final int position, Boolean isRated) {

        LinearLayout orderRatePopup = new LinearLayout(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        li.inflate(R.layout.dialog_rate_order, orderRatePopup);
        ratingBar = (RatingBar) orderRatePopup.findViewById(R.id.rb_rate_order);
        commentInput = (EditText) orderRatePopup.findViewById(R.id.et_comment);

        final AlertDialog alertDialog;
        if(isRated){
            alertDialog = new AlertDialog.Builder(activity)
                    .setView(orderRatePopup)
                    .setPositiveButton(activity.getResources().getString(R.string.close), null).create();
        }else{
            alertDialog = new AlertDialog.Builder(activity)
                    .setView(orderRatePopup)
                    .setPositiveButton(activity.getResources().getString(R.string.submit), null)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), null).create();
        }

        // Shown before the listeners are set because getButton returns null until the dialog is
        // shown; a listener set on the button itself also replaces the default auto-dismiss, so a
        // rejected Submit keeps the form open.
        alertDialog.show();

        if (isRated) {
            ratingBar.setEnabled(false);
            ratingBar.setRating(orders.get(position).getRating());
            commentInput.setText(orders.get(position).getComment());
            commentInput.setEnabled(false);

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

        } else {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The bar's value is truncated to an int, so 3.5 is sent as 3 and 0.5 counts
                    // as no rating.
                    int rating = (int) ratingBar.getRating();
                    String comment = commentInput.getText().toString();
                    // A rating of 0 or an empty comment shows a toast and leaves the dialog open;
                    // only when both are filled is the form dismissed and submitted.
                    if (rating == 0) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.review_the_order_to_submit), Toast.LENGTH_SHORT).show();
                    } else if (comment.length() == 0) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.write_comment_to_submit), Toast.LENGTH_SHORT).show();
                    } else {
                        alertDialog.dismiss();
                        submittedRating = rating;
                        submittedComment = comment;
                        submitRating(rating, comment, position);
                    }
                }
            });

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Posts the rating as text and the comment to customerOrdersListUrl, then the order id, then
     * reviewOrderPath. The body is form-urlencoded and the authorization header is tokenType, a
     * space, then accessToken. Name and value lists are parallel, so their add order must match.
     */
    private void submitRating(int selectedRating, String comment, int position) {

        ArrayList<String> paramNames = new ArrayList<String>();
        ArrayList<String> paramValues = new ArrayList<String>();
        ArrayList<String> headerNames = new ArrayList<String>();
        ArrayList<String> headerValues = new ArrayList<String>();

        headerNames.add(ApiEndpoints.contentTypeHeader);
        headerNames.add(ApiEndpoints.authorizationHeader);

        headerValues.add(ApiEndpoints.formUrlEncodedType);
        headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

        paramNames.add(ApiEndpoints.reviewRatingKey);
        paramNames.add(ApiEndpoints.reviewCommentKey);

        paramValues.add("" + selectedRating);
        paramValues.add(comment);

        String url = ApiEndpoints.customerOrdersListUrl
                + orders.get(position).getOrderId()
                + ApiEndpoints.reviewOrderPath;

        new ApiRequestTask(activity, "POST", "caller_rating_order", url, null,
                paramNames, paramValues, headerNames, headerValues).execute();
    }

    /**
     * A track link opens the order's tracking URL in WebViewActivity. A star opens the read-only
     * dialog for an order whose rating is not -1. Otherwise it opens the review form only when the
     * order reads "Completed", and shows a toast for any other order.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_track_url) {
            // Unboxes the Integer position stored as the tag in bindView.
            int orderIndex = (int) view.getTag();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra(Keys.intentUrlKey, orders.get(orderIndex).getTrackingUrl());
            activity.startActivity(intent);
        } else if (view.getId() == R.id.iv_ratting1 || view.getId() == R.id.iv_ratting2 ||
                view.getId() == R.id.iv_ratting3 || view.getId() == R.id.iv_ratting4 ||
                view.getId() == R.id.iv_ratting5) {

            int orderIndex = (int) view.getTag();
            // Any rating other than -1, including 0, counts as already rated and opens the
            // read-only dialog.
            if (orders.get(orderIndex).getRating() != -1) {
                showRatingDialog(orderIndex, true);
            } else {
                // Status is compared ignoring case.
                if(orders.get(orderIndex).getStatus().equalsIgnoreCase("Completed")){
                    if (orders.get(orderIndex).getRating() == -1) {
                        selectedPosition = orderIndex;
                        showRatingDialog(orderIndex, false);
                    }
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.order_not_completed_yet), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
