/*
 * Pairs a category's name with its translated name, both empty strings until set, as
 * PoiCategoryParser does from the server JSON.
 */
package com.selvivo.model;

public class PoiCategory {
	
	private String name = "";
	private String translatedName = "";

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTranslatedName() {
		return translatedName;
	}
	
	public void setTranslatedName(String translatedName) {
		this.translatedName = translatedName;
	}

}
