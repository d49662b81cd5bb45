/*
 * Turns a server response object into a list of CustomerAddress entries, taking each element of
 * its results array and storing a display label plus latitude and longitude as strings.
 */
package com.selvivo.controls;

import com.selvivo.model.CustomerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAddressParser {

	private List<CustomerAddress> addresses = null;

	/**
	 * On a JSONException the list built so far is returned, so a bad entry in the middle yields
	 * the earlier addresses rather than null; an empty results array gives an empty list.
	 */
	public List<CustomerAddress> parseAddresses(final JSONObject addressesJSON) {
		try {
			addresses = new ArrayList<>();

			JSONArray results = addressesJSON.getJSONArray(ApiEndpoints.addressResultsKey);

			for (int i = 0; i < results.length(); i++) {
				CustomerAddress address = new CustomerAddress();

				JSONObject m = results.getJSONObject(i);

				String addrStr = m.getString(ApiEndpoints.addressKey);
				String tagStr = m.getString(ApiEndpoints.tagKey);

				// An empty tag leaves the plain address; otherwise the tag prefixes it, e.g. tag
				// Home and address 5 Main St give "Home: 5 Main St".
				if (tagStr.equals("")) {
					address.setAddress(addrStr);
				}
				else {
					address.setAddress(tagStr + ": " + addrStr);
				}

				// Strips brackets and spaces before splitting, e.g. "(24.71, 46.67)" becomes
				// "24.71,46.67", then latitude "24.71" and longitude "46.67"; the text must hold
				// two comma-separated values.
				String pointStr = m.getString(ApiEndpoints.pointKey);
				pointStr = pointStr.replace("(", "");
				pointStr = pointStr.replace(")", "");
				pointStr = pointStr.replace(" ", "");
				String[] latLng = pointStr.split(",");

				address.setLatitude(latLng[0]);
				address.setLongitude(latLng[1]);

				addresses.add(address);
			}

			return addresses;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addresses;
	}


}
