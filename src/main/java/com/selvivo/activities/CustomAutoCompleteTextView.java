package com.selvivo.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		/** Text put into the field when a drop down item is selected. ***/
		return itemToString(selectedItem);
	}
	
	/**
	 * A null selection puts an empty string in the field, and any other item uses its toString().
	 * Subclasses can override this.
	 */
	protected String itemToString(Object selectedItem) {
		return selectedItem == null ? "" : selectedItem.toString();
	}

}
