/*
 * Handles sign-in from a form with an id field and a password field. A tap on the login view, or
 * an editor action on the password field, runs attemptLogin. attemptLogin checks the input, stores
 * the id, and sends a form-encoded POST to the login URL through ApiRequestTask. fetchToken, given
 * any activity, sends a second POST for a token with the password grant and reuses the password
 * typed here. The same click handler also opens sign-up, three web links and a direct call to
 * support.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.controls.Keys;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.SocialLinks;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.AppCodes;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.FleetApplication;
import com.selvivo.mfleet.R;

import java.util.ArrayList;

public class LoginActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	TextView loginButton;
	TextView signUpButton;
	public static EditText emailInput;
	/**
	 * Static, so it holds the password view of the last login screen bound, and fetchToken reads
	 * from it whatever activity it is given.
	 */
	private static EditText passwordInput;
	private ImageView facebookIcon;
	private ImageView twitterIcon;
	private ImageView instagramIcon;
	private ImageView callIcon;
	/**
	 * Parallel lists rebuilt by each request: entry i of a names list pairs with entry i of its
	 * values list, so items must be added in matching order.
	 */
	private ArrayList<String> paramNames = null;
	private ArrayList<String> paramValues = null;
	private ArrayList<String> headerKeys;
	private ArrayList<String> headerValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; any exception it throws is dropped
		// so the screen still opens.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {

		}

		setContentView(R.layout.activity_login);

		bindViews();
	}

	private void bindViews() {

		loginButton = (TextView) findViewById(R.id.tv_login);
		emailInput = (EditText) findViewById(R.id.et_email);
		passwordInput = (EditText) findViewById(R.id.et_password);
		signUpButton = (TextView) findViewById(R.id.tv_sign_up);
		facebookIcon = (ImageView) findViewById(R.id.iv_facebook);
		twitterIcon = (ImageView) findViewById(R.id.iv_twitter);
		instagramIcon = (ImageView) findViewById(R.id.iv_instagram);
		callIcon = (ImageView) findViewById(R.id.iv_call);

		loginButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		facebookIcon.setOnClickListener(this);
		twitterIcon.setOnClickListener(this);
		instagramIcon.setOnClickListener(this);
		callIcon.setOnClickListener(this);
		emailInput.setOnEditorActionListener(this);
		passwordInput.setOnEditorActionListener(this);

		// Wraps the do_not_have_account text in an anchor whose target is that same text;
		// LinkMovementMethod makes the link respond to touches, and the view also has a click
		// listener that starts SignUpActivity.
		signUpButton
				.setText(Html.fromHtml("<a href=\""
						+ getResources().getString(R.string.do_not_have_account)
						+ "\">"
						+ getResources().getString(
								R.string.do_not_have_account) + "</a>"));
		signUpButton.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void attemptLogin() {

		String phone = emailInput.getText().toString();

		// Empty id or password shows a toast and sends nothing; otherwise the id must pass
		// FleetApplication.isNumeric or isValidEmail before anything is stored or sent.
		if (emailInput.getText().length() <= 0
				|| passwordInput.getText().length() <= 0) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.fill_all_the_fields),
					Toast.LENGTH_SHORT).show();
		} else if(!FleetApplication.isNumeric(phone) && !FleetApplication.isValidEmail(phone)){
            Toast.makeText(this, getResources().getString(R.string.incorrect_email_or_phone), Toast.LENGTH_SHORT).show();
        }else {
			// The entered id is stored in displayUser and saved under displayUserKey before the
			// request goes out, even if the login later fails.
			FleetApplication.displayUser = emailInput.getText().toString();
			FleetApplication.savePreference(this, Keys.displayUserKey,
					FleetApplication.displayUser);
			requestLogin();
		}
	}

	private void requestLogin() {

		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<String>();
		headerKeys = new ArrayList<String>();
		headerValues = new ArrayList<String>();

		// Headers are the form-urlencoded content type and the language from
		// FleetApplication.language.
		headerKeys.add(ApiEndpoints.contentTypeHeader);
		headerKeys.add(ApiEndpoints.acceptLanguageHeader);

		headerValues.add(ApiEndpoints.formUrlEncodedType);
		headerValues.add(FleetApplication.language);

		// Values follow in this order: AppCodes.appCode, then the user id, then the password as
		// typed.
		paramNames.add(ApiEndpoints.companyIdKey);
		paramNames.add(ApiEndpoints.userIdKey);
		paramNames.add(ApiEndpoints.loginPasswordKey);

		paramValues.add(AppCodes.appCode);
        // An email is sent as typed. Any other accepted input gets AppSettings.phonePrefix put in
        // front of it.
        if(FleetApplication.isValidEmail(emailInput.getText().toString())){
            paramValues.add(emailInput.getText().toString());
        } else{
            paramValues.add(AppSettings.phonePrefix + emailInput.getText().toString());
        }
        paramValues.add(passwordInput.getText().toString());

		new ApiRequestTask(this, "POST", "caller_login",
				ApiEndpoints.loginUrl, null, paramNames,
				paramValues, headerKeys, headerValues).execute();

	}

	/**
	 * Sends five form fields in order: client id, client secret, grant type password,
	 * FleetApplication.username, and the text of the static passwordInput. The login views must
	 * have been bound first, or passwordInput is null. The given activity, not this instance, goes
	 * to ApiRequestTask.
	 */
	public void fetchToken(Activity activity) {

		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<String>();
		headerKeys = new ArrayList<String>();
		headerValues = new ArrayList<String>();

		headerKeys.add(ApiEndpoints.contentTypeHeader);
		headerKeys.add(ApiEndpoints.acceptLanguageHeader);

		headerValues.add(ApiEndpoints.formUrlEncodedType);
		headerValues.add(FleetApplication.language);

		paramNames.add(ApiEndpoints.tokenClientIdKey);
		paramNames.add(ApiEndpoints.tokenClientSecretKey);
		paramNames.add(ApiEndpoints.grantTypeKey);
		paramNames.add(ApiEndpoints.tokenUsernameKey);
		paramNames.add(ApiEndpoints.tokenPasswordKey);

		paramValues.add(FleetApplication.clientId);
		paramValues.add(FleetApplication.clientSecret);
		paramValues.add("password");
		paramValues.add(FleetApplication.username);
		paramValues.add(passwordInput.getText().toString());

		new ApiRequestTask(activity, "POST", "caller_get_token",
				ApiEndpoints.tokenUrl, null, paramNames,
				paramValues, headerKeys, headerValues).execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Any editor action from the password field runs attemptLogin; actions from the id field
		// do nothing here.
		if (v.getId() == R.id.et_password) {
			attemptLogin();
		}
		// Returning false leaves the action unconsumed, so the system's default handling still
		// runs.
		return false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tv_login)
			attemptLogin();
		else if (v.getId() == R.id.tv_sign_up)
			startActivity(new Intent(getBaseContext(), SignUpActivity.class));
		else if (v.getId() == R.id.iv_facebook)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(SocialLinks.facebookUrl)));
		else if (v.getId() == R.id.iv_twitter)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(SocialLinks.twitterUrl)));
		else if (v.getId() == R.id.iv_instagram)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(SocialLinks.siteUrl)));
		else if (v.getId() == R.id.iv_call) {
			// ACTION_CALL places the call at once instead of opening the dialer, and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + AppSettings.supportPhone));
			startActivity(intent);
		}
	}

}
