package com.selvivo.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvivo.adapters.OldOrdersAdapter;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.CategoryParser;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;
import com.selvivo.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders. The first page loads on create, and the page in nextPage loads when the list is
 * scrolled to its end. Orders, the next page and the adapter are static, because the request
 * handler reaches this screen through a new instance.
 */
public class OldOrdersActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	public static List<OrderInfo> orders = new ArrayList<>();
	public static String nextPage = "";
	public static OldOrdersAdapter adapter;
	public static boolean showRatingDialogOnLoad = false;

	private ArrayList<String> headerNames;
	private ArrayList<String> headerValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		setContentView(R.layout.activity_old_orders);

		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showRatingDialogOnLoad = extras.getBoolean(Keys.intentRateFromNotifKey, false);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(extras.getInt(Keys.intentNotifIdKey, 0));

			if (extras.getBoolean(Keys.intentCallFromNotifKey, false)) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + extras.getString(Keys.intentPhoneKey)));
				startActivity(intent);
			}
		}

		orders = new ArrayList<>();
		nextPage = "";
		adapter = null;

		loadOrders(ApiEndpoints.customerOrdersListUrl);
	}

	private void loadOrders(String url) {
		headerNames = new ArrayList<String>();
		headerValues = new ArrayList<String>();

		headerNames.add(ApiEndpoints.authorizationHeader);
		headerValues.add(FleetApplication.tokenType + " " + FleetApplication.accessToken);

		new ApiRequestTask(this, "GET", "caller_old_orders", url, null, null, null, headerNames,
				headerValues).execute();
	}

	/**
	 * Orders callback. Adds the parsed page to orders and shows them in the list of the given
	 * activity.
	 */
	public void showOrders(Activity activity, String result) {
		orders.addAll(new CategoryParser().parseOrders(result));

		ListView ordersList = (ListView) activity.findViewById(R.id.lv_orders);
		ordersList.setOnScrollListener((OldOrdersActivity) activity);

		if (adapter == null) {
			adapter = new OldOrdersAdapter(activity, orders);
			ordersList.setAdapter(adapter);
		} else {
			OldOrdersAdapter.loadRatings(orders);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The page is taken before it loads, so further scroll events do not load it twice.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !nextPage.equals("")) {
			String url = nextPage;
			nextPage = "";
			loadOrders(url);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
