/*
 * Opens a web page whose address arrives in the launching intent and clears the notification that
 * launched it. The page runs with JavaScript and geolocation enabled. Page console output goes to
 * the log, and pressing back returns to the old orders screen.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

public class WebViewActivity extends Activity implements GeolocationPermissions.Callback {

	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_webview);

		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so the launcher must supply
		// the URL.
		url = extras.getString(Keys.intentUrlKey);
		
		Log.e("url", "url: " + url);
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id defaults to 0 when absent, so notification 0 is the one cancelled.
		mNotificationManager.cancel(extras.getInt(Keys.intentNotifIdKey, 0));
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebChromeClient(new LoggingWebChromeClient());
		
	}

	final class LoggingWebChromeClient extends WebChromeClient {
		 
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {           
			Log.e("wv debug", cm.message() + " -- From line "
			        + cm.lineNumber() + " of "
			        + cm.sourceId() );
			// Returning true marks the console message as handled.
			return true;
		}

		// Grants the page's geolocation request without remembering it
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			callback.invoke(origin, true, false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void invoke(String origin, boolean allow, boolean remember) {
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, OldOrdersActivity.class);
		// CLEAR_TOP brings an existing old orders screen forward and removes the screens above it;
		// finishing this one keeps it out of the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
