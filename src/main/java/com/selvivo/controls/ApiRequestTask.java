/*
 * Sends one HTTP request off the UI thread and routes the answer, by a caller key, to a handler
 * that updates shared app state or an activity. The constructor takes the target, verb, headers
 * and either a JSON body or form parameters; onPreExecute decides whether a progress dialog
 * appears; doInBackground runs sendRequest, which stores the status in responseCode and returns
 * the body; onPostExecute hands that body to dispatchResponse. dispatchResponse filters connection
 * failures and 401/403 answers for every caller before switching on caller. Handlers write login,
 * token and verification values to static FleetApplication fields and preferences, start the next
 * activity, or pass parsed data to activity and parser methods; login and logout chain follow-up
 * requests through LoginActivity.fetchToken and MainActivity.revokeToken.
 */
package com.selvivo.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selvivo.adapters.OldOrdersAdapter;
import com.selvivo.activities.LoginActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.activities.NewOrderActivity;
import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.activities.SplashActivity;
import com.selvivo.activities.VerifyCustomerBySMSActivity;
import com.selvivo.mfleet.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestTask extends AsyncTask<Void, Void, String>{

	/**
	 * HTTP verb given to setRequestMethod; only the exact text "POST" makes sendRequest write a
	 * body, so a JSON body or parameters given with any other verb are not sent.
	 */
	private String method;
	/**
	 * Key that selects both the dialog behaviour in onPreExecute and the handler in
	 * dispatchResponse; a value matching no case in the switch still shows the dialog, closes it,
	 * and runs no handler.
	 */
	private String caller;
	private String url;
	private Activity context;
	/**
	 * Holds the navigation intent built by whichever handler runs; no handler reads an earlier
	 * value.
	 */
	private Intent i;
	/**
	 * Written by sendRequest on the background thread and read by dispatchResponse and the
	 * handlers after doInBackground returns. It stays 0 when the connection fails before a status
	 * arrives, so the empty result then meets the connection-error check in dispatchResponse.
	 */
	private int responseCode;
	/**
	 * The four key and value lists are replaced by the constructor arguments and may become null,
	 * which skips them in sendRequest. Each value list is read by the same index as its key list,
	 * so it must hold at least as many entries.
	 */
	private List<String> paramKeys = new ArrayList<>();
	private List<String> paramValues = new ArrayList<>();
	private List<String> headerKeys = new ArrayList<>();
	private List<String> headerValues = new ArrayList<>();
	/**
	 * Built in the constructor for the given activity; onPreExecute may show it, dispatchResponse
	 * closes it if it is showing, and some handlers dismiss it again.
	 */
	private ProgressDialog pd = null;
	/**
	 * When non-null it is written as the POST body and the form parameters are ignored.
	 */
	private JSONObject jsonBody = new JSONObject();
	/**
	 * Remains null when an error answer has no error stream, so the read loop in sendRequest ends
	 * at once and an empty string is returned.
	 */
	private BufferedReader reader;
	
	
	
	/**
	 * Status codes compared with responseCode; 200 and 201 are the only ones whose body is read
	 * from the normal input stream.
	 */
	private int statusOk = 200;
	private int statusCreated = 201;	
	private int statusBadRequest = 400;
	private int statusForbidden = 403;
	private int statusNotFound = 404;
	private int statusUnauthorized = 401;
	
	/**
	 * Stores the request description; no network work happens until execute runs the task.
	 */
	public ApiRequestTask(Activity context, String method, String caller, String url,
			JSONObject jsonBody, List<String> paramKeys, List<String> paramValues,
			List<String> headerKeys, List<String> headerValues) {
		this.url = url;
		this.context = context;
		this.caller = caller;
		this.method = method;
		this.headerKeys = headerKeys;
		this.headerValues = headerValues;		
		this.paramKeys = paramKeys;
		this.paramValues = paramValues;
		this.jsonBody = jsonBody;

        Log.e("Uploader", "api_url: " + url);

		if (pd == null) {
			pd = new ProgressDialog(context);
		}
	}
	
	@Override	
	protected void onPreExecute() {
		super.onPreExecute();

        // Pages after the first load of the order list show no dialog; only the first load, while
        // the static orders list is still empty, shows one.
        if (caller.equals("caller_old_orders")) {
            if (OldOrdersActivity.orders.size() == 0) {
                pd.setMessage(context.getResources().getString(R.string.please_wait));
                pd.show();
            }
        }
        else if (caller.equals("caller_send_device_info")
                  ||  caller.equals("caller_save_address")
                  ||  caller.equals("caller_car_types")   ||  caller.equals("caller_check_version")
                 || caller.equalsIgnoreCase("caller_estimated_price")
                ) {
            // do nothing
        }
        else {
            // Any exception from setting the message or showing the dialog is printed and the
            // request still proceeds.
            try  {
                pd.setMessage(context.getResources().getString(R.string.please_wait));
                pd.show();
            }
            catch (Exception e)   {
                e.printStackTrace ();
            }
        }
	}

	@Override
	protected String doInBackground(Void... params){
		
		// Runs on a worker thread; the params array is not used by the request.
		return executeRequest(params);
		
    }
	
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread, so the handlers may show toasts and start activities.
		dispatchResponse(result);
	}
	
	/**
	 * Protected hook between doInBackground and sendRequest, so a subclass can supply the body by
	 * other means while keeping dispatch.
	 */
	protected String executeRequest(Void... params) {
		return sendRequest();
	}
	
	
	protected void dispatchResponse(String result) {
		super.onPostExecute(result);
		
		Log.e("Uploader", "caller: " + caller);
		
		// Every answer closes this task's dialog. The token and revoke requests that follow a
		// login or logout show their own.
		if (pd.isShowing()) {
            pd.dismiss();
        }
		
		// A network failure yields "" with code 0 and lands here. An empty body with any non-200
		// code, for example a 201 without content, also shows the connection error and skips the
		// handler.
		if (result.equals("") && (responseCode != statusOk)) {
			Toast.makeText(context, context.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
		}
		else if ((responseCode == statusUnauthorized) || (responseCode == statusForbidden)) {
			Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show(); 
			MainActivity m = new MainActivity();
			m.logout(context, false);
		} 
		else {
			// String switch over caller; a value with no case does nothing beyond the dialog and
			// checks above.
			switch (caller) {
			case "caller_login":
				handleLogin(result);
				break;
			case "caller_get_token":
				handleGetToken(result);
				break;
			case "caller_logout":
				handleLogout(result);
				break;
			case "caller_revoke_token":
				handleRevokeToken(result);
				break;	
			case "caller_new_order":
				handleNewOrder(result);
				break;
			case "caller_old_orders":
				handleOldOrders(result);
				break;
			case "caller_rating_order":
				handleRating(result);
				break;
			case "caller_change_pasword":
				handleChangePassword(result);
				break;	
			case "caller_register":
				handleRegister(result);
				break;
			case "caller_resend_verify_code":
				handleResendVerifyCode(result);
				break;
			case "caller_verify_customer":
				handleVerifyCustomer(result);
				break;
				
			case "caller_send_device_info":
				handleSendDeviceInfo(result);
				break;
				
			case "caller_poi_categories":
				handlePoiCategories(result);
				break;
			case "caller_points_of_category":
				handlePointsOfCategory(result);
				break;
			case "caller_customer_saved_addresses":
				handleSavedAddresses(result);
				break;
			case "caller_car_types":
				handleCarTypes(result);
				break;
			case "caller_check_version":
				handleCheckVersion(result);
				break;
			case "caller_drivers_points":
				handleDriversPoints(result);
				break;	
			case "caller_estimated_price":
				handleEstimatedPrice(result);
				break;					
			} 
		}
	}
	
	/**
	 * Returns the response body, read from the error stream when the code is neither 200 nor 201,
	 * with lines joined without separators. An error answer without a body gives an empty string.
	 * On a malformed URL or I/O error it returns what was read so far, often empty.
	 */
	private String sendRequest() {
		
		StringBuilder builder = new StringBuilder();
				
		try {
			// MalformedURLException from a bad url is caught below and an empty string comes back.
			URL urlObject = new URL(url);
			// openConnection only prepares the connection; the network is first touched by
			// getOutputStream or connect.
			HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();	
			urlConnection.setRequestMethod(method);
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			
			// Headers are set one by one in list order; a later duplicate key replaces an earlier
			// value through setRequestProperty.
			if (headerKeys != null) {
				for (int i=0; i<headerKeys.size(); i++) {	
					Log.e("Uploader", "Header_key: " + headerKeys.get(i));
					urlConnection.setRequestProperty(headerKeys.get(i), headerValues.get(i));
				}	
			}
			
			// Case-sensitive check; GET and other verbs skip the whole body-writing block.
			if (method.equals("POST")) {
				
				// Must precede getOutputStream, which otherwise throws because output is disabled
				// by default.
				urlConnection.setDoOutput(true);
				
				OutputStream os = urlConnection.getOutputStream();
			    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			    
			    // The JSON body wins over parameters; with both null an empty POST body is sent.
			    // No Content-Type is set here, so it comes only from the header lists.
			    if (jsonBody != null) {
			    	String jsonSend = jsonBody.toString();       		
					writer.write(jsonSend);
			    } else if (paramKeys != null) {
			    	List<NameValuePair> nameValuePairs = new ArrayList<>();
			    	
			    	for (int i=0; i<paramKeys.size(); i++) {
						nameValuePairs.add(new BasicNameValuePair(paramKeys.get(i), paramValues.get(i)));
						Log.e("Uploader", "key: " + paramKeys.get(i));
					}
			    	// Writes the form-encoded text built by buildQuery, for example "a=1&b=2".
			    	writer.write(buildQuery(nameValuePairs));
			    }
			    
			    // Flush then close push the buffered UTF-8 text through the connection's stream
			    // before the response is requested.
			    writer.flush();
			    writer.close();
			    os.close();
		
			}
			
			// For POST the connection is already open after getOutputStream and this call has no
			// effect; for other verbs it opens it.
			urlConnection.connect();
						
			// Blocks until the status line arrives; this value decides which stream is read and is
			// later used by every handler.
			responseCode = urlConnection.getResponseCode();
			
			Log.e("Uploader", "ResponseCode: " + responseCode);
			Log.e("Uploader", "getResponseMessage: " + urlConnection.getResponseMessage());
			
			// Any other status, including 202 or 204, goes to the error stream branch, which
			// yields nothing if no error stream exists.
			if (responseCode == statusOk || responseCode == statusCreated) {
				reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			} else if (urlConnection.getErrorStream() != null) {
				reader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
			}	
			
			String line;
			        
	        while (reader != null && (line = reader.readLine()) != null)  {
	        	builder.append(line);
	        }	
		} catch (MalformedURLException e) {
			e.printStackTrace();						
		} catch (IOException e) {
			e.printStackTrace();								
		}
		
		return builder.toString();
	}
	
	/**
	 * Builds application/x-www-form-urlencoded text in list order, separating pairs with "&".
	 * Example: ("name","a b") and ("x","&") give "name=a+b&x=%26". Names and values must be
	 * non-null, as URLEncoder.encode rejects null.
	 */
	private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params) {
	        if (first) {
	            first = false;
	        } else {
	            result.append("&");
	        }

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
	
	/**
	 * Stores the login values in memory and in preferences, then requests the token, which shows
	 * its own dialog.
	 */
	private void handleLogin(String result) {
		try {
			if (responseCode == statusOk) {
				
				// Each getString throws if its key is missing; the catch below then leaves the
				// fields assigned so far in place, saves nothing and shows no toast.
				JSONObject response = new JSONObject(result);				
				FleetApplication.userId = response.getString(ApiEndpoints.customerIdKey);
				FleetApplication.username = response.getString(ApiEndpoints.usernameKey);
				FleetApplication.clientId = response.getString(ApiEndpoints.clientIdKey);
				FleetApplication.clientSecret = response.getString(ApiEndpoints.clientSecretKey);
								
				FleetApplication.savePreference(context, Keys.userIdKey, FleetApplication.userId);
				FleetApplication.savePreference(context, Keys.usernameKey, FleetApplication.username);
				FleetApplication.savePreference(context, Keys.clientIdKey, FleetApplication.clientId);
				FleetApplication.savePreference(context, Keys.clientSecretKey, FleetApplication.clientSecret);
				
				// fetchToken receives the current activity as context and starts the follow-up
				// token request, whose answer arrives in handleGetToken.
				LoginActivity la = new LoginActivity();
				la.fetchToken(context);
				
			} else if (responseCode == statusBadRequest) {
	    		JSONObject response = new JSONObject(result);				
				        
	    		// A 400 body is expected to carry its message under Keys.errorValue; without it
	    		// the JSONException is only printed.
	    		String detail = response.getString(Keys.errorValue);
	    		Toast.makeText(context, detail, Toast.LENGTH_SHORT).show();
	    		
	    		pd.dismiss();
	    	} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    		pd.dismiss();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void handleGetToken(String result) {   		
		// Closes this task's dialog before parsing, whatever the status.
		pd.dismiss();
			
		try {
			if (responseCode == statusOk) {
				JSONObject response = new JSONObject(result);				
				// The four token values must all be present; a missing one stops here and nothing
				// is stored or opened.
				FleetApplication.accessToken = response.getString(ApiEndpoints.accessTokenKey);
				FleetApplication.tokenType = response.getString(ApiEndpoints.tokenTypeKey);
				FleetApplication.refreshToken = response.getString(ApiEndpoints.refreshTokenKey);
				FleetApplication.tokenExpiresIn = response.getString(ApiEndpoints.expiresInKey);
				
				FleetApplication.savePreference(context, Keys.accessTokenKey, FleetApplication.accessToken);
				FleetApplication.savePreference(context, Keys.tokenTypeKey, FleetApplication.tokenType);
				FleetApplication.savePreference(context, Keys.refreshTokenKey, FleetApplication.refreshToken);
				FleetApplication.savePreference(context, Keys.tokenExpiredInKey, FleetApplication.tokenExpiresIn);
				
				i = new Intent(context, MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity, and finish closes
				// the calling screen so back does not return to it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				context.finish();
				
			} else if (responseCode == statusBadRequest) {
	    		JSONObject response = new JSONObject(result);				
				        
	    		String detail = response.getString(Keys.errorValue);
	    		Toast.makeText(context, detail, Toast.LENGTH_SHORT).show();
	    		
	    	} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * A successful logout is signalled here by 201, not 200.
	 */
	private void handleLogout(String result) {  			
		if (responseCode == statusCreated) {
			MainActivity m = new MainActivity();
			// Chains the token revocation request; its answer is handled in handleRevokeToken,
			// which finishes the sign-out.
			m.revokeToken(context);
		} else if ((responseCode == statusUnauthorized) || (responseCode == statusForbidden)) {
			i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			context.finish();
		} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}	
	
	private void handleRevokeToken(String result) { 
		// On 200 the in-memory fields and their stored copies are blanked in the same order, then
		// the app returns to the login screen.
		if (responseCode == statusOk) {
			pd.dismiss();
			
			// Clear all values
			FleetApplication.userId = "";
			FleetApplication.username = "";
			FleetApplication.tokenType = "";
			FleetApplication.accessToken = "";
			FleetApplication.clientId = "";
			FleetApplication.clientSecret = "";
			
			FleetApplication.savePreference(context, Keys.userIdKey, "");
			FleetApplication.savePreference(context, Keys.usernameKey, "");
			FleetApplication.savePreference(context, Keys.tokenTypeKey, "");
			FleetApplication.savePreference(context, Keys.accessTokenKey, "");
			FleetApplication.savePreference(context, Keys.clientIdKey, "");
			FleetApplication.savePreference(context, Keys.clientSecretKey, "");
            
            // Resetting this flag to false means handleSendDeviceInfo must see another 201 before
            // it is true again.
            FleetApplication.savePreferenceFlag(context, Keys.gcmRegisteredKey, false);
									
			i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			context.finish();
			
		} else if (responseCode == statusUnauthorized) {
			i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			context.finish();
		} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}
	
	private void handleNewOrder(String result) {
		// An order counts as created only on 201; the order list then opens with CLEAR_TOP and the
		// order screen is closed.
		if (responseCode == statusCreated) {
    		
    		Toast.makeText(context, context.getResources().getString(R.string.your_order_created_successfully), Toast.LENGTH_SHORT).show();
    		i = new Intent (context, OldOrdersActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    		
    		context.startActivity(i);
    		context.finish();
    		
    	} else if (responseCode == statusBadRequest) {
    		
    		JSONObject response;
			try {
				response = new JSONObject(result);				
	    		    		
	    		// The message shown is the Keys.errorValue field of the 400 body; a body without
	    		// it shows nothing.
	    		String errorDetail = response.getString(Keys.errorValue);
	    		Toast.makeText(context, errorDetail, Toast.LENGTH_SHORT).show();
	    		
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    			    		
    	} else if (responseCode == statusUnauthorized) {
			i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			context.finish();
		} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}	
	
	private void handleOldOrders(String result) { 
		try {
			if (responseCode == statusOk) {
	    				    		
				JSONObject response = new JSONObject (result);
				        
	    		// A JSON null for the next link comes back from getString as the text "null", so
	    		// it maps to an empty nextPage, which marks the last page.
	    		if (!response.getString(ApiEndpoints.nextKey).equals("null")) {
	    			OldOrdersActivity.nextPage = response.getString(ApiEndpoints.nextKey);
	    		} else {
	    			OldOrdersActivity.nextPage = "";
	    		}
	    		
	    		OldOrdersActivity o = new OldOrdersActivity();
	    		// The full raw body, not the parsed object, is passed on for showOrders to read.
	    		o.showOrders(context, result);
	    		
	    	} else if (responseCode == statusBadRequest) {
	    		JSONObject response = new JSONObject(result);				
				        
	    		// This 400 branch reads the literal "detail" field rather than the key used by the
	    		// other handlers.
	    		String detail = response.getString("detail");
	    		Toast.makeText(context, detail, Toast.LENGTH_SHORT).show();
	    		
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		    		
	}	
	
	private void handleRating(String result) {
		// Only a 201 applies the rating locally; the adapter's static selection must still point
		// at the reviewed order.
		if (responseCode == statusCreated) {
    		
    		Toast.makeText(context, context.getResources().getString(R.string.your_review_created_successfully), Toast.LENGTH_SHORT).show();
    		    		
    		// selectedPosition must be a valid index into both the ratings list and the orders
    		// list, which are updated in step so the row and its data agree.
    		OldOrdersAdapter.ratings.set(OldOrdersAdapter.selectedPosition, (float)OldOrdersAdapter.submittedRating);
    		OldOrdersAdapter.orders.get(OldOrdersAdapter.selectedPosition).setRating(OldOrdersAdapter.submittedRating);
    		OldOrdersAdapter.orders.get(OldOrdersAdapter.selectedPosition).setComment(OldOrdersAdapter.submittedComment);
    		OldOrdersAdapter.orders.get(OldOrdersAdapter.selectedPosition).setStatus("Reviewed");
    		
    		// Redraws the list so the new rating, comment and "Reviewed" status appear without
    		// reloading.
    		OldOrdersActivity.adapter.notifyDataSetChanged();
    			    		
    	} else if (responseCode == statusUnauthorized) {
			i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
			context.finish();
		} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}
	
	private void handleChangePassword(String result) {
		try {
			if (responseCode == statusOk) {
	    		
	    		JSONObject response = new JSONObject(result);				
	    		// The success message comes from the body under Keys.messageKey.
	    		Toast.makeText(context, response.getString(Keys.messageKey), Toast.LENGTH_SHORT).show();
	    		
	    		// Only the stored user id is blanked; the token fields are left as they are before
	    		// the login screen opens.
	    		FleetApplication.savePreference(context, Keys.userIdKey, "");
	    		
	    		i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
	    	
	    	} else if (responseCode == statusBadRequest) {
	    		JSONObject response = new JSONObject(result);				
				        
	    		// A 400 is expected to explain the failure under oldPasswordKey; that value is
	    		// shown as text.
	    		Toast.makeText(context, response.getString(ApiEndpoints.oldPasswordKey), Toast.LENGTH_SHORT).show();
	    		
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	private void handleRegister(String result) {
		try {
		if (responseCode == statusCreated) {  		
    		JSONObject response = new JSONObject(result);
    		// A 201 body without the customer object throws here and the outer catch ends the
    		// handler with no navigation.
    		JSONObject customerObject = response.getJSONObject(ApiEndpoints.customerKey);
    		
    		try {                		   
				// The int is turned into text by concatenation, e.g. 57 becomes "57". If either
				// read fails, codeId is set to "" even when it was read first.
				FleetApplication.codeId = response.getInt(ApiEndpoints.codeIdKey) + "";
				FleetApplication.userId = customerObject.getInt (ApiEndpoints.idKey) + "";
				
			} catch (Exception e) {
				e.printStackTrace();
				FleetApplication.codeId = "";
			}
    		
    		FleetApplication.savePreference(context, Keys.userIdKey, FleetApplication.userId);         		
			FleetApplication.savePreference(context, Keys.codeIdKey, FleetApplication.codeId);
			
			// An empty codeId sends the user to login; otherwise the SMS verification screen opens
			// and uses the stored codeId.
			if (FleetApplication.codeId.equals("")) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
				i = new Intent(context, VerifyCustomerBySMSActivity.class);
				context.startActivity(i);
				context.finish();
			}
    		
    	} else if (responseCode == statusBadRequest) {
    		JSONObject response = new JSONObject(result);
    		String errors = "";
    		
    		// Non-field errors take priority; when present the customer field errors are not read.
    		if (!response.isNull (ApiEndpoints.nonFieldErrorsKey)) {
    			JSONArray msgArr = response.getJSONArray(ApiEndpoints.nonFieldErrorsKey);
	    		
	    		for (int j=0; j<msgArr.length(); j++) {
					// Each message is followed by CRLF, so two messages give two lines in the long
					// toast.
					errors += msgArr.get(j) + "\r\n";
				}
    		} else if (!response.isNull(ApiEndpoints.customerKey)) {
	    		JSONObject customerObject = response.getJSONObject(ApiEndpoints.customerKey);
	    		if (!customerObject.isNull(ApiEndpoints.responseEmailKey)) {
		    		JSONArray emailMsgArr = customerObject.getJSONArray(ApiEndpoints.responseEmailKey);
		    		for (int j=0; j<emailMsgArr.length(); j++) {
		    			errors += emailMsgArr.get(j) + "\r\n";
		    		}
	    		}
	    		if (!customerObject.isNull(ApiEndpoints.responseMobilePhoneKey)) {
	    			JSONArray phoneMsgArr = customerObject.getJSONArray(ApiEndpoints.responseMobilePhoneKey);
		    		for (int j=0; j<phoneMsgArr.length(); j++) {
		    			errors += phoneMsgArr.get(j) + "\r\n";
		    		}
	    		}
    		} else {
    			// A 400 with neither known structure falls back to a generic invalid-data message.
    			errors = context.getResources().getString(R.string.invalid_data_entries);
    		}
    		Toast.makeText(context, errors, Toast.LENGTH_LONG).show();
    		
    	} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handleVerifyCustomer(String result) {
		try {  			
			// This handler ignores responseCode and decides only by the status field in the body.
			JSONObject response = new JSONObject(result);
			
			// On success the pending code id is cleared in memory and storage before the order
			// list opens.
			if (response.getString(Keys.statusKey).equals(Keys.successValue)) {
				
				Toast.makeText(context, response.getString(Keys.messageKey), Toast.LENGTH_SHORT).show();
				
				FleetApplication.codeId = "";
				FleetApplication.savePreference(context, Keys.codeIdKey, "");
				
				i = new Intent(context, OldOrdersActivity.class);
				context.startActivity(i);
				context.finish();
				
			} else if (response.getString(Keys.statusKey).equals(Keys.errorValue)
					|| response.getString(Keys.statusKey).equals(Keys.failValue)) {
				
				Toast.makeText(context, response.getString(Keys.messageKey), Toast.LENGTH_SHORT).show();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	private void handleSendDeviceInfo(String result) {
		// Only 201 marks the device as registered; other answers leave the flag unchanged and show
		// nothing.
		if (responseCode == statusCreated) {
			FleetApplication.savePreferenceFlag(context, Keys.gcmRegisteredKey, true);			
		}
	}
	
	private void handleResendVerifyCode(String result) {
		try {  			
			JSONObject response = new JSONObject(result);
			
			// A successful resend replaces the stored code id with the new one from
			// resendCodeIdKey, which later verification uses.
			if (response.getString(Keys.statusKey).equals(Keys.successValue)) {
				
				Toast.makeText(context, response.getString(Keys.messageKey), Toast.LENGTH_SHORT).show();
				
				FleetApplication.codeId = response.getString(ApiEndpoints.resendCodeIdKey);				
				FleetApplication.savePreference(context, Keys.codeIdKey, FleetApplication.codeId);
				
			} else if (response.getString(Keys.statusKey).equals(Keys.errorValue)
					|| response.getString(Keys.statusKey).equals(Keys.failValue)) {
				
				Toast.makeText(context, response.getString(Keys.messageKey), Toast.LENGTH_SHORT).show();
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handlePoiCategories(String result) {
		try {
			if (responseCode == statusOk) {		
				// The categories answer is a top-level JSON array, unlike the points and
				// saved-address answers, which are objects.
				JSONArray response = new JSONArray(result);
				NewOrderActivity noa = new NewOrderActivity();
				noa.onPoiCategoriesLoaded(context, response);
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handlePointsOfCategory(String result) {		
		try {
			if (responseCode == statusOk) {		
				JSONObject response = new JSONObject(result);
				NewOrderActivity noa = new NewOrderActivity();
				// The parsed object goes to NewOrderActivity.onPointsLoaded with the current
				// activity as context.
				noa.onPointsLoaded (context, response);
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
	}	
	
	private void handleSavedAddresses(String result) {		
		try {
			if (responseCode == statusOk) {		
				JSONObject response = new JSONObject(result);
				NewOrderActivity noa = new NewOrderActivity();
				// The parsed object goes to NewOrderActivity.onSavedAddressesLoaded with the
				// current activity as context.
				noa.onSavedAddressesLoaded (context, response);
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
    	
	}	
	
	private void handleCarTypes(String result) {
		try {
			if (responseCode == statusOk) {		
				JSONArray responseArr = new JSONArray(result);
				
				NewOrderActivity noa = new NewOrderActivity();
				
				ArrayList<String> carTypesNamesList = new ArrayList<>();
				ArrayList<String> carTypesIdsList = new ArrayList<>();
				
				// Index 0 of both lists is a placeholder, a prompt name with id "-1", so server
				// item k sits at index k+1; two car types give lists of three.
				carTypesNamesList.add(context.getResources().getString(R.string.car_type));
				carTypesIdsList.add("-1");
				
				// This loop counter shadows the intent field i inside the loop.
				for(int i=0; i<responseArr.length(); i++) {
					JSONObject c = responseArr.getJSONObject(i);
					carTypesNamesList.add(c.getString(ApiEndpoints.nameFieldKey));
					carTypesIdsList.add(c.getString(ApiEndpoints.idFieldKey));
				}	
				
				noa.setupCarTypes(context, carTypesNamesList, carTypesIdsList);
				
			} else if (responseCode == statusNotFound || responseCode == statusBadRequest) {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		    	
	}	
	
	private void handleCheckVersion(String result) {
        try {
			if (responseCode == statusOk) {		
				JSONObject response = new JSONObject(result);
				SplashActivity sa = new SplashActivity();
				// The parsed version answer goes to SplashActivity.handleServerResponse, which
				// decides what follows.
				sa.handleServerResponse(context, response);
				
	    	} else if (responseCode == statusUnauthorized) {
				i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
	    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
	}
	
	private void handleDriversPoints(String result) {
		if (responseCode == statusOk) {	
            DriverPointsParser dpp = new DriverPointsParser();
            // The raw body is passed unparsed; DriverPointsParser reads and displays it.
            dpp.parseAndShow(context, result);			
    	} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}	
	
	private void handleEstimatedPrice(String result) {
		if (responseCode == statusOk) {		
			try {
				JSONObject response = new JSONObject(result);				
				// Joins cost and currency with one space, e.g. "12.50" and "EUR" give "12.50 EUR";
				// a missing key ends the handler silently.
				String price = response.getString(ApiEndpoints.costKey) + " " + response.getString(ApiEndpoints.currencyKey);
				
				NewOrderActivity noa= new NewOrderActivity();
				noa.showEstimatedPrice(context, price);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
    	} else {
    		Toast.makeText(context, context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
    	}
	}
}
