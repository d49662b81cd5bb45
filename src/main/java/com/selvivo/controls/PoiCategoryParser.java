/*
 * Converts a JSON array of category objects into PoiCategory entries holding the name and
 * translated name.
 */
package com.selvivo.controls;

import com.selvivo.model.PoiCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategoryParser {

	private List<PoiCategory> categories = null;

	/**
	 * Returns the categories parsed before any JSONException, so a malformed element yields the
	 * earlier entries; an empty array gives an empty list.
	 */
	public List<PoiCategory> parseCategories(final JSONArray categoriesJSON) {
		try {
			categories = new ArrayList<>();

			for (int i = 0; i < categoriesJSON.length(); i++) {
				PoiCategory category = new PoiCategory();

				JSONObject m = categoriesJSON.getJSONObject(i);

				category.setName(m.getString(ApiEndpoints.categoryNameKey));
				category.setTranslatedName(m.getString(ApiEndpoints.categoryTranslatedNameKey));

				categories.add(category);
			}

			return categories;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}

}
