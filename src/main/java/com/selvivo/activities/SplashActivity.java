/*
 * Shows a loading screen while it applies the saved language and asks the server whether this app
 * version is still accepted, then routes the user. VersionCheckTask posts the platform, project
 * name and installed version name off the main thread. Its onPostExecute then either shows one of
 * two upgrade dialogs or calls navigateNext. navigateNext copies the stored session into
 * FleetApplication's static fields and opens the login, main or SMS verification screen depending
 * on which values were saved. The status, message and upgradeUrl fields are filled from the reply
 * and read later by the dialog buttons. handleServerResponse applies the same branching to a reply
 * handed in by a caller.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private ProgressBar progressBar;
	/**
	 * Set from the version reply before any dialog is shown; the dialog buttons read upgradeUrl
	 * when they are clicked.
	 */
	private String status, message, upgradeUrl;
	protected Intent upgradeIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("SplashActivity", "context.getPackageName(): " + getPackageName());
		setContentView(R.layout.activity_splash);

		progressBar = (ProgressBar) findViewById(R.id.pb_loading);

		// A saved language wins; when none is saved, the device locale's language code is used. It
		// is applied before any other screen is opened.
		FleetApplication.language = PreferenceManager
				.getDefaultSharedPreferences(this).getString(Keys.langKey,
						Locale.getDefault().getLanguage());

		FleetApplication.setLanguage(this, FleetApplication.language);
		Log.e("lang", "lang: " + FleetApplication.language);

		new VersionCheckTask().execute(ApiEndpoints.checkVersionUrl);
	}

	private void navigateNext() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Missing keys default to "", which the checks below treat as absent.
		FleetApplication.userId = prefs.getString(Keys.userIdKey, "");
		FleetApplication.username = prefs.getString(Keys.usernameKey, "");
		FleetApplication.tokenType = prefs.getString(Keys.tokenTypeKey, "");
		FleetApplication.accessToken = prefs.getString(Keys.accessTokenKey, "");
		FleetApplication.clientId = prefs.getString(Keys.clientIdKey, "");
		FleetApplication.clientSecret = prefs.getString(Keys.clientSecretKey, "");

		Log.e("userId", "userId: " + FleetApplication.userId);
		Log.e("userName", "username: " + FleetApplication.username);
		Log.e("tokenType", "tokenType: " + FleetApplication.tokenType);
		Log.e("clientId", "clientId: " + FleetApplication.clientId);

		// No stored user id means login. A stored id together with a stored code id goes to SMS
		// verification; a stored id with no code id goes to the main screen.
		if (FleetApplication.userId.equals("")) {
			startActivity(new Intent(getBaseContext(), LoginActivity.class));
		} else {
			FleetApplication.codeId = prefs.getString(Keys.codeIdKey, "");
			if (FleetApplication.codeId.equals("")) {
				startActivity(new Intent(getBaseContext(), MainActivity.class));
			} else {
				startActivity(new Intent(getBaseContext(),
						VerifyCustomerBySMSActivity.class));
			}
		}
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}

	public void handleServerResponse(Activity activity, JSONObject response) {
		progressBar.setVisibility(View.GONE);

		try {
			if (response != null) {
				// getString throws JSONException when a key is missing. The catch only logs it, so
				// the user stays on this screen with the progress bar hidden.
				status = response.getString("status");
				message = response.getString("message");
				upgradeUrl = response.getString("upgrade_url");
				Log.e("upgradeUrl", "upgradeUrl: " + upgradeUrl);
				// A "fail" status is checked first. A reply that is not "fail" reaches the
				// postponable dialog only when its message equals that exact text, ignoring case.
				if (status.equalsIgnoreCase("fail")) {
					showDialog(0);
				} else if (response
						.getString("message")
						.equalsIgnoreCase(
								"your app version is old, please upgrade to the latest vesion")) {
					showDialog(1);
				} else {
					navigateNext();
				}
			} else {
				Toast.makeText(
						getBaseContext(),
						getResources().getString(
								R.string.internet_connection_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 0: the user must update or leave, 1: the update can be postponed
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 or 1 returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.version_old));
			builder.setPositiveButton(getResources()
					.getString(R.string.version_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (!upgradeUrl.equals("null")) {
								upgradeIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://" + upgradeUrl));
								startActivity(upgradeIntent);
							}
						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.version_close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Closing opens the home screen and finishes this one, so the app
							// cannot be used past this point without updating.
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startActivity(startMain);
							finish();
						}
					});
			dialog = builder.create();
			dialog.show();
			break;
		case 1:
			AlertDialog.Builder upgradeBuilder = new AlertDialog.Builder(this);
			upgradeBuilder.setMessage(getResources().getString(
					R.string.version_old));
			upgradeBuilder.setPositiveButton(getResources().getString(
					R.string.version_update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (!upgradeUrl.equals("null")) {
								upgradeIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://" + upgradeUrl));
								startActivity(upgradeIntent);
							}
						}
					});
			upgradeBuilder.setNegativeButton(getResources().getString(
					R.string.version_reminder),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Postponing carries on exactly as if the version were current.
							navigateNext();
						}
					});
			dialog = upgradeBuilder.create();
		}
		return dialog;
	}

	/**
	 * Raw AsyncTask whose first argument is the URL. Results travel through the succeeded and
	 * response fields; the return value is always null.
	 */
	class VersionCheckTask extends AsyncTask {

		boolean succeeded = true;
		JSONObject response;

		@Override
		protected Object doInBackground(Object... arg) {

			try {
				PackageInfo pInfo = getBaseContext().getPackageManager()
						.getPackageInfo(getBaseContext().getPackageName(), 0);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("platform", "android");
				jsonObject.put("app_name", AppSettings.projectName);
				jsonObject.put("version", pInfo.versionName);

				URL url = new URL(arg[0].toString());

				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// Enabling output makes HttpURLConnection send the JSON body as a POST.
				con.setDoOutput(true);
				String json = jsonObject.toString();
				Log.e("SplashActivity", "url: " + arg[0].toString());
				Log.e("SplashActivity", "json: " + json);

				Log.e("SplashActivity", "test cache");

				OutputStreamWriter request = new OutputStreamWriter(
						con.getOutputStream());
				request.write(json);
				request.flush();
				// Reading the input stream throws for status codes of 400 and above, so such
				// replies end in the catch with succeeded set to false.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Lines are joined without separators, which still leaves the JSON text intact.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				Log.e("SplashActivity",
						"getResponseCode: " + con.getResponseCode());
				Log.e("SplashActivity",
						"getResponseMessage: " + con.getResponseMessage());
				Log.e("SplashActivity", "result: " + result);

				response = new JSONObject(result);
			} catch (Exception e) {
				// Any failure, from the package lookup through to parsing, marks the check as
				// failed, so onPostExecute shows the connection-error toast.
				succeeded = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Runs on the main thread, which is why it can touch views and show dialogs.
			progressBar.setVisibility(View.GONE);
			try {
				if (succeeded) {
					status = response.getString("status");
					message = response.getString("message");
					upgradeUrl = response.getString("upgrade_url");
					Log.e("upgradeUrl", "upgradeUrl: " + upgradeUrl);
					if (status.equalsIgnoreCase("fail")) {
						showDialog(0);
					} else if (response
							.getString("message")
							.equalsIgnoreCase(
									"your app version is old, please upgrade to the latest vesion")) {
						showDialog(1);
					} else {
						navigateNext();
					}
				} else {
					Toast.makeText(
							getBaseContext(),
							getResources().getString(
									R.string.internet_connection_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
