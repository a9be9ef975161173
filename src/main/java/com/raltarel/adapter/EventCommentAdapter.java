/*
 * Binds a list of Comment to comment_row views and reuses rows through a ViewHolder kept in each
 * view's tag. Fonts are set through BaseActivity.setTypeface only when a row is first inflated.
 * The list is the caller's own object, not a copy, so rows added to it appear after the adapter is
 * notified.
 */
package com.raltarel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltarel.BaseActivity;
import com.raltarel.R;
import com.raltarel.parser.Comment;

import java.util.ArrayList;

/**
 * Comment rows under the event detail: the name, the rating and the comment.
 */
public class EventCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This holds the caller's list itself; getCount and getView read it live.
	 */
	ArrayList<Comment> items = null;
	BaseActivity context;

	/**
	 * Caches a row's three views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		TextView txtCommentName;
		RatingBar ratingComment;
		TextView txtComment;
	}

	public EventCommentAdapter(BaseActivity context, ArrayList<Comment> items) {

		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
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
		// The position serves as the id, so ids move whenever items are inserted ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.comment_row, null);
			viewHolder.txtCommentName = (TextView) convertView.findViewById(R.id.txtCommentName);
			// Typefaces are set only here, because a recycled row keeps them.
			context.setTypeface(viewHolder.txtCommentName, "title");
			viewHolder.ratingComment = (RatingBar) convertView.findViewById(R.id.ratingComment);
			viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
			context.setTypeface(viewHolder.txtComment, "detail");
			convertView.setTag(viewHolder);
		} else {
			// A recycled row carries the holder stored by setTag when it was inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtCommentName.setText(items.get(position).getName());
		viewHolder.ratingComment.setRating(items.get(position).getRating());
		viewHolder.txtComment.setText(items.get(position).getComment());
		return convertView;
	}
}
