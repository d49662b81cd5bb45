/*
 * Converts a points answer into CustomerAddress entries, taking the title as address and latitude
 * and longitude as text from each element under poiResultsKey. A JSON error returns the entries
 * built before it.
 */
package com.selvivo.controls;

import com.selvivo.model.CustomerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointParser {
	/**
	 * Replaced with a new list at the start of each call.
	 */
	private List<CustomerAddress> points = null;

	public List<CustomerAddress> parsePoints(JSONObject jObject){     

		JSONArray jPoints = null;
		try {
			points = new ArrayList<>();
			jPoints = jObject.getJSONArray(ApiEndpoints.poiResultsKey);

			/** Traversing all points */
			for(int i=0;i<jPoints.length();i++){
				CustomerAddress ca = new CustomerAddress();

				/** Getting point JSON object */
				JSONObject c = jPoints.getJSONObject(i);				
	            
				// Any missing key throws and ends the loop with the addresses added so far.
				ca.setAddress(c.getString(ApiEndpoints.titleKey));
                ca.setLatitude(c.getString(ApiEndpoints.latKey));
                ca.setLongitude(c.getString(ApiEndpoints.lngKey));

				points.add(ca);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return points;
	}
}
