package com.selvivo.controls;

import android.util.Log;

import com.selvivo.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {
	private List<OrderInfo> categories = null;

	public List<OrderInfo> parseCategories(String jsonObject){

        Log.e("parser", "parser");
        
		categories = new ArrayList<>();

		// Any parse error ends the loop. Orders read before it are still returned, so the result
		// is never null, only shorter.
		try{
			JSONObject jObject = new JSONObject(jsonObject);
			JSONArray jCatagories = jObject.getJSONArray(ApiEndpoints.orderResultsKey);
			
			for(int i=0; i<jCatagories.length(); i++) {

                JSONObject c = jCatagories.getJSONObject(i);
				OrderInfo order = new OrderInfo();   
                
                order.setDriverName(c.getString(ApiEndpoints.createdByKey));
                order.setCarType(c.getString(ApiEndpoints.orderDestinationKey));
                order.setOrderId(c.getInt(ApiEndpoints.subidKey));
                order.setRating(c.getString(ApiEndpoints.lastStatusKey));
                order.setComments(c.getString(ApiEndpoints.orderPickupLocationKey));
                order.setPickupTime(c.getString(ApiEndpoints.orderPickupTimeKey));
                // The rating array is optional. If it is missing, empty or lacks a key, status
                // becomes -1, even when the rating was already read before the comment failed.
                try {
                	JSONArray jRatings = c.getJSONArray(ApiEndpoints.rateKey);
					order.setStatus(jRatings.getJSONObject(0).getInt(ApiEndpoints.ratingKey));
					order.setDestination(jRatings.getJSONObject(0).getString(ApiEndpoints.commentKey));
				} catch (Exception e) {
					order.setStatus(-1);
				}
                order.setPickupAddress(c.getString(ApiEndpoints.statusKey));
                
                order.setTrackingUrl(ApiEndpoints.baseUrlRoot + c.getString(ApiEndpoints.trackingUrlKey));

				categories.add(order);
			}		

		}catch (Exception e) {
			e.printStackTrace();
		}

		return categories;



	}
}
