/*
 * Turns an order-list JSON text into OrderInfo objects by reading the array under orderResultsKey
 * and copying each element's fields. A parse error on any required field stops the loop and
 * returns the orders built before it.
 */
package com.selvivo.controls;

import android.util.Log;

import com.selvivo.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {
	/**
	 * Replaced with a new list on every call, so earlier results are not reused.
	 */
	private List<OrderInfo> orders = null;

	public List<OrderInfo> parseOrders(String jsonObject){

        Log.e("parser", "parser");
        
		orders = new ArrayList<>();

		try{
			JSONObject jObject = new JSONObject(jsonObject);
			JSONArray jOrders = jObject.getJSONArray(ApiEndpoints.orderResultsKey);
			
			for(int i=0; i<jOrders.length(); i++) {

                JSONObject c = jOrders.getJSONObject(i);
				OrderInfo order = new OrderInfo();   
                
                order.setCreatedBy(c.getString(ApiEndpoints.createdByKey));
                order.setDestination(c.getString(ApiEndpoints.orderDestinationKey));
                order.setOrderId(c.getInt(ApiEndpoints.subidKey));
                order.setLastStatus(c.getString(ApiEndpoints.lastStatusKey));
                order.setPickupLocation(c.getString(ApiEndpoints.orderPickupLocationKey));
                order.setPickupTime(c.getString(ApiEndpoints.orderPickupTimeKey));
                // The rating array is optional. If it is missing, empty or lacks a key, rating
                // becomes -1, even when the rating was already read before the comment failed.
                try {
                	JSONArray jRatings = c.getJSONArray(ApiEndpoints.rateKey);
					order.setRating(jRatings.getJSONObject(0).getInt(ApiEndpoints.ratingKey));
					order.setComment(jRatings.getJSONObject(0).getString(ApiEndpoints.commentKey));
				} catch (Exception e) {
					order.setRating(-1);
				}
                order.setStatus(c.getString(ApiEndpoints.statusKey));
                
                // Tracking links are stored absolute by prefixing baseUrlRoot to the path from the
                // response.
                order.setTrackingUrl(ApiEndpoints.baseUrlRoot + c.getString(ApiEndpoints.trackingUrlKey));

				orders.add(order);
			}		

		}catch (Exception e) {
			e.printStackTrace();
		}

		return orders;



	}
}
