package com.raltarel.adapter;

import com.raltarel.BaseActivity;
import com.raltarel.parser.Cities;

import java.util.ArrayList;

/**
 * Sub-category rows of EventCategotyScreen. A sub-category is an id and a name, as a city is, so
 * each row shows the name the same way CityListAdapter does.
 */
public class EventCategoryAdapter extends CityListAdapter {

	public EventCategoryAdapter(BaseActivity context, ArrayList<Cities> items) {
		super(context, items);
	}
}
