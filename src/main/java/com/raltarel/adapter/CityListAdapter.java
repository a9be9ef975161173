/*
 * Fills a spinner with one text row per Cities item, showing the city's name in the "detail"
 * typeface. It also maps a city id back to its row index, so a saved choice can be selected again.
 */
package com.raltarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.BaseActivity;
import com.raltarel.R;
import com.raltarel.parser.Cities;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	ArrayList<Cities> items = null;
	BaseActivity context;

	class ViewHolder {
		TextView txtSpinnerText;
	}

	public CityListAdapter(BaseActivity context, ArrayList<Cities> items ) {

		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);

	}

    /**
     * Scans the list in order and compares ids ignoring case. Returns the index of the first
     * match, and 0 when nothing matches, so an empty list or an unknown id gives the same result
     * as a match on row 0.
     */
    public int getItemPosition(String item)
    {
        int pos = 0;
        for (int i=0; i < items.size(); i++)
        {
            Cities city = items.get(i);
            if (city.getId().equalsIgnoreCase(item))
            {
                pos = i;
                break;
            }
        }
        return pos;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.spinner_textview, null);
			viewHolder.txtSpinnerText = (TextView) convertView.findViewById(R.id.txtSpinnerText);
			// The typeface is set only when a row is inflated; a recycled row keeps the one it got
			// when first created.
			context.setTypeface(viewHolder.txtSpinnerText, "detail");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		

		viewHolder.txtSpinnerText.setText(items.get(position).getName());
		return convertView;
	}
}
