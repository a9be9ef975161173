/*
 * Binds each Event to a recycled row that holds an image, a title and a multi-line detail text.
 * getView builds the detail from the organization, a date line made from from_date, end_date and
 * the first event time, and an entry line made from the fee fields. The image comes from the
 * adapter's ImageLoader at the list sizes in ConstantCodes, with a default drawable for the
 * category as placeholder and fallback. ConstantCodes.setImageSize must run before rows are drawn,
 * or those sizes are 0.
 */
package com.raltarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.BaseActivity;
import com.raltarel.R;
import com.raltarel.common.ConstantCodes;
import com.raltarel.lazyloading.ImageLoader;
import com.raltarel.parser.Event;

import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	ArrayList<Event> items = null;
	BaseActivity context;
	ImageLoader imageLoader;
	/**
	 * Replaced on every getView call by the current row's category default, so the value passed to
	 * the constructor only lasts until the first row is bound.
	 */
	private int resorces;

	class ViewHolder {
		ImageView img_events_list;
		TextView txt_title_list;
		TextView txt_detail;

	}

	public EventListAdapter(BaseActivity context, ArrayList<Event> items,
			int resorces) {

		this.context = context;
		this.items = items;
		this.resorces = resorces;

		this.inflater = LayoutInflater.from(this.context);
		 // One loader serves every row of this adapter.
		 imageLoader= new ImageLoader(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.event_listing_row, null);
			viewHolder.img_events_list = (ImageView) convertView
					.findViewById(R.id.img_events_list);
			viewHolder.txt_title_list = (TextView) convertView
					.findViewById(R.id.txt_title_list);
			context.setTypeface(viewHolder.txt_title_list, "title");
			viewHolder.txt_detail = (TextView) convertView
					.findViewById(R.id.txt_detail);
			context.setTypeface(viewHolder.txt_detail, "detail");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txt_title_list.setText(items.get(position).getName());
		String txtValue = "";
		// The organization always opens the detail. from_date is appended here only when the event
		// has no time entries.
		if(items.get(position).getEvent_time()!= null && items.get(position).getEvent_time().size()>0)
		{
			txtValue = items.get(position).getOrganization()+"\n";
		}else {
			txtValue = items.get(position).getOrganization()+"\n"+items.get(position).getFrom_date();
		}
		String txtDate = "";
		// A two-line start/end range is used only when end_date is not blank and differs from
		// from_date, ignoring case; otherwise a single date line is shown.
		if (items.get(position).getEnd_date() != null
				&& items.get(position).getEnd_date().trim().length() >0
				&& !items.get(position).getEnd_date().equalsIgnoreCase(items.get(position).getFrom_date())
				) {
			if (items.get(position).getFrom_date() != null && items.get(position).getFrom_date().trim().length() >= 0) {
				if(items.get(position).getEvent_time()!= null && items.get(position).getEvent_time().size()>0)
				{
					// Only the first time entry is shown, and its start and end times are repeated
					// after both dates.
					txtDate = context.getResources().getString(R.string.start_date)+ items.get(position).getFrom_date()+
							" ("+items.get(position).getEvent_time().get(0).getEvent_start_time()+" - "+items.get(position).getEvent_time().get(0).getEvent_end_time()+")"+
							"\n"+context.getResources().getString(R.string.end_date)+items.get(position).getEnd_date()+
							" ("+items.get(position).getEvent_time().get(0).getEvent_start_time()+" - "+items.get(position).getEvent_time().get(0).getEvent_end_time()+")";
				}else {
					txtDate = context.getResources().getString(R.string.start_date) + " " + items.get(position).getFrom_date() + 
							"\n"+context.getResources().getString(R.string.end_date) + " "+ items.get(position).getEnd_date();
				}
				
			}
		} else {
			if(items.get(position).getEvent_time()!= null && items.get(position).getEvent_time().size()>0)
			{
				 txtDate = context.getResources().getString(R.string.date)+items.get(position).getFrom_date()+
				" ("+items.get(position).getEvent_time().get(0).getEvent_start_time()+" - "+items.get(position).getEvent_time().get(0).getEvent_end_time()+")";
				
			}else
			{
				 txtDate = context.getResources().getString(R.string.date) + " " + items.get(position).getFrom_date();
			}
			

		}
		
		String txtEntry = "";
		// An entry of "free", in any case and after trimming, is shown as it is; any other value
		// shows the Indian and foreign fees on two lines.
		if (items.get(position).getEvent_entry().trim().equalsIgnoreCase("free")) {
			txtEntry="\nEntry: "+items.get(position).getEvent_entry().trim();
		}else{
			txtEntry="\nEntry: "+"Indian Citizen: Rs."+items.get(position).getFee_india()+
			"\nEntry: "+"Foreign Citizen: Rs."+items.get(position).getFee_foreign();
		}
		viewHolder.txt_detail.setText(txtValue+txtDate+txtEntry);
		
		  // The category is trimmed before the lookup, so getCategory must not return null.
		  resorces = BaseActivity
	                .getDefaultImageList(items.get(position).getCategory().trim());
		
		// A non-blank list image URL goes to the loader with the list height, the list width and
		// the category default. A null or blank URL sets the default directly, which also replaces
		// any image left over from a recycled row.
		if(items.get(position).getImages()!=null && items.get(position).getImages().getList_img()!=null &&
				items.get(position).getImages().getList_img().trim().length()>0)
		{
			imageLoader.DisplayImage(items.get(position).getImages().getList_img().trim(), viewHolder.img_events_list, ConstantCodes.LIST_IMAGE_HIEGHT, ConstantCodes.LIST_IMAGE_WIDTH, resorces);
		
		} else{
			viewHolder.img_events_list.setImageResource(resorces);
		}

		return convertView;
	}
}
