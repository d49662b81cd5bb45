/*
 * Collects a new customer's name, email, phone, password and gender, checks them on the screen,
 * and posts a registration request. Clicking the create button, or any editor action on the
 * password-confirmation field, runs attemptSignUp. That method stops at the first failed check and
 * shows a toast. Only when every check passes does it store the phone number in preferences and
 * call postRegistration. postRegistration builds the JSON body and the headers and hands them to
 * ApiRequestTask, which performs the request outside this class.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.ApiRequestTask;
import com.selvivo.controls.AppCodes;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.FleetApplication;
import com.selvivo.controls.Keys;
import com.selvivo.mfleet.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private EditText passwordField;
	private EditText passwordConfirmField;
	/**
	 * Public and static, so the phone field can be reached without an instance; each call to
	 * initViews points it at the view of the newest instance.
	 */
	public static EditText phoneField;

	TextView createButton;
	EditText fullNameField;
	EditText emailField;

	RadioButton maleRadio;
	RadioButton femaleRadio;

	private ImageView backButton;

	/**
	 * Header names and values are parallel lists matched by index, and they are rebuilt on every
	 * registration attempt.
	 */
	private ArrayList<String> headerNames;
	private ArrayList<String> headerValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView; the empty catch lets the
			// screen load with its title bar if the request fails.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		setContentView(R.layout.activity_sign_up);

		initViews();
	}

	private void initViews() {

		createButton = (TextView) findViewById(R.id.tvCreate);
		fullNameField = (EditText) findViewById(R.id.et_fullname);
		emailField = (EditText) findViewById(R.id.et_email);
		phoneField = (EditText) findViewById(R.id.et_mobile);
		passwordField = (EditText) findViewById(R.id.et_passwrod);
		passwordConfirmField = (EditText) findViewById(R.id.et_password_confirm);

		maleRadio = (RadioButton) findViewById(R.id.signup_rd_male);
		femaleRadio = (RadioButton) findViewById(R.id.signup_rd_female);

		backButton = (ImageView) findViewById(R.id.iv_back);

		passwordConfirmField.setOnEditorActionListener(this);
		createButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	private void attemptSignUp() {
		String email = emailField.getText().toString();
		// Email is not in the required set: an empty email passes, while a non-empty one must pass
		// FleetApplication.isValidEmail.
		if (fullNameField.getText().length() == 0
				|| phoneField.getText().length() == 0
				|| passwordField.getText().length() == 0
				|| passwordConfirmField.getText().length() == 0) {
			FleetApplication
					.showToast(SignUpActivity.this,
							getResources()
									.getString(
											R.string.fill_all_the_required_fields));
		} else if (email.length() > 0 && !FleetApplication.isValidEmail(email)) {
			Toast.makeText(
					this,
					getResources().getString(R.string.incorrect_email_address),
					Toast.LENGTH_SHORT).show();
		} else if (!passwordField.getText().toString()
				.equals(passwordConfirmField.getText().toString())) {
			Toast.makeText(
					this,
					getResources().getString(R.string.passwords_do_not_match),
					Toast.LENGTH_SHORT).show();
		} else {
			// VerifyCustomerBySMSActivity reads this saved phone back to prefill its own phone
			// field.
			FleetApplication
					.savePreference(this, Keys.phoneKey, phoneField.getText()
							.toString());
			postRegistration();
		}
	}

	private void postRegistration() {

		headerNames = new ArrayList<String>();
		headerValues = new ArrayList<String>();
		headerNames.add(ApiEndpoints.contentTypeHeader);
		headerNames.add(ApiEndpoints.acceptLanguageHeader);
		headerValues.add(ApiEndpoints.jsonContentType);
		headerValues.add(FleetApplication.language);

		JSONObject object = new JSONObject();
		JSONObject customer = new JSONObject();
		try {
			object.put(ApiEndpoints.passwordKey, passwordField.getText()
					.toString());
			customer.put(ApiEndpoints.nameKey, fullNameField.getText()
					.toString());
			// The prefix is prepended to the typed digits; for example, a prefix of +1 and input
			// 5551234 send +15551234.
			customer.put(ApiEndpoints.mobilePhoneKey,
					AppSettings.phonePrefix + phoneField.getText().toString());
			// Anything other than a checked male button sends "F", including the case where
			// neither button is checked.
			if (maleRadio.isChecked()) {
				customer.put(ApiEndpoints.genderKey, "M");
			} else {
				customer.put(ApiEndpoints.genderKey, "F");
			}
			customer.put(ApiEndpoints.emailKey, emailField.getText().toString());
			customer.put(ApiEndpoints.companyKey, AppCodes.appCode);
			object.put(ApiEndpoints.customerKey, customer);
		} catch (JSONException e) {
			// A JSON failure is only logged, and the request is still sent with whatever fields
			// were added before it.
			e.printStackTrace();
		}

		new ApiRequestTask(this, "POST",
				"caller_register", ApiEndpoints.signupCustomerUrl, object,
				null, null, headerNames, headerValues).execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs for every editor action and key event on the confirmation field, not only a done
		// action; returning false leaves the default handling in place.
		attemptSignUp();
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if(v.getId() == R.id.tvCreate){
			attemptSignUp();
		}
	}

}
