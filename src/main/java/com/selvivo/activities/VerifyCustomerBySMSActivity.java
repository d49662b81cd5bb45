/*
 * Lets a customer confirm a phone number by entering an SMS code, or ask for the code to be sent
 * again. The phone field is prefilled from the preference saved during sign-up. submitVerification
 * and resendCode each pair a list of keys with a parallel list of values, build a JSON body from
 * them, and hand it to ApiRequestTask with a caller tag. ApiRequestTask performs the POST, and the
 * result is handled outside this class. The verification request sends whatever
 * FleetApplication.codeId holds at that moment, and the resend request sends
 * FleetApplication.userId.
 */
package com.selvivo.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

public class VerifyCustomerBySMSActivity extends Activity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private EditText phoneField;
	private EditText codeField;
	private TextView resendButton;
	private TextView verifyButton;

	/**
	 * Rebuilt for each request. Keys and values are matched by index, so additions must stay in
	 * the same order in both lists.
	 */
	private ArrayList<String> requestKeys;
	private ArrayList<String> requestValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}
		setContentView(R.layout.activity_verify_customer_by_sms);

		initViews();
	}

	private void initViews() {

		phoneField = (EditText) findViewById(R.id.et_phone);
		codeField = (EditText) findViewById(R.id.et_code);
		verifyButton = (TextView) findViewById(R.id.tv_verify);
		resendButton = (TextView) findViewById(R.id.tv_resend_code);
		
		verifyButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		codeField.setOnEditorActionListener(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Leaves the field empty when no phone was saved.
		phoneField.setText(prefs.getString(Keys.phoneKey, ""));

	}

	private void submitVerification() {
		// Only the code is required; an empty phone field is still sent, as the prefix alone.
		if (codeField.getText().length() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.fill_all_the_fields),
					Toast.LENGTH_SHORT).show();
		} else {
			requestKeys = new ArrayList<String>();
			requestValues = new ArrayList<String>();
			requestKeys.add(ApiEndpoints.verifyCompanyIdKey);
			requestKeys.add(ApiEndpoints.phoneKey);
			requestKeys.add(ApiEndpoints.codeKey);
			requestKeys.add(ApiEndpoints.verifyCodeIdKey);
			requestValues.add(AppCodes.appCode);
			requestValues.add(AppSettings.phonePrefix + phoneField.getText().toString());
			requestValues.add(codeField.getText().toString());
			requestValues.add(FleetApplication.codeId);

			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < requestKeys.size(); i++) {
				try {
					jsonObject.put(requestKeys.get(i), requestValues.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			new ApiRequestTask(this, "POST",
					"caller_verify_customer", ApiEndpoints.verifySmsUrl,
					jsonObject, null, null, null, null).execute();
		}
	}

	private void resendCode() {
		requestKeys = new ArrayList<String>();
		requestValues = new ArrayList<String>();
		requestKeys.add(ApiEndpoints.resendCompanyIdKey);
		requestKeys.add(ApiEndpoints.resendCustomerIdKey);
		requestValues.add(AppCodes.appCode);
		// The resend request identifies the customer by the stored user id, not by the phone
		// field.
		requestValues.add(FleetApplication.userId);

		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < requestKeys.size(); i++) {
			try {
				jsonObject.put(requestKeys.get(i), requestValues.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		new ApiRequestTask(this, "POST",
				"caller_resend_verify_code", ApiEndpoints.resendVerifyCodeUrl,
				jsonObject, null, null, null, null).execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the code field registers this listener, so the check always passes; returning false
		// keeps the default editor behavior.
		if (v.getId() == R.id.et_code) {
			submitVerification();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_verify) {
			submitVerification();
		} else if (v.getId() == R.id.tv_resend_code) {
			resendCode();
		}
	}

}
