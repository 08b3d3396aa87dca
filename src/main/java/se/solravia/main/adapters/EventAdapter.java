/*
 * getView binds one event per position onto a recycled or newly inflated row, looking its views up
 * once and keeping them in the row's tag. The settings bundle kept by the constructor is read on
 * every bind for the star tint.
 */
package se.solravia.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.Event;

/**
 * Calendar rows. A selected event opens its date group with the date label, the starred one shows
 * a star and archived (passed) events are dimmed.
 */
public class EventAdapter extends ArrayAdapter<Event> {

	/**
	 * Held by reference, so a change to the caller's bundle shows on the next bind.
	 */
	private Bundle settings;

	public EventAdapter(Context context, List<Event> events, Bundle settings) {
		super(context, R.layout.listview_event_row, events);
		this.settings = settings;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(), R.layout.listview_event_row, null);
			viewHolder.dateLabel = (CustomTextView) view
					.findViewById(R.id.tvDateLabel);
			viewHolder.star = (ImageView) view.findViewById(R.id.iconStar);
			viewHolder.layoutItem = (LinearLayout) view
					.findViewById(R.id.layoutItem);
			viewHolder.title = (CustomTextView) view.findViewById(R.id.tvTitle);
			viewHolder.time = (CustomTextView) view.findViewById(R.id.tvTime);
			viewHolder.location = (CustomTextView) view
					.findViewById(R.id.tvLocation);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Event event = getItem(position);
		// Both branches set the visibility because rows are recycled; setting it only for selected
		// events would leave an earlier event's date label on a reused row.
		if (event.isSelected()) {
			viewHolder.dateLabel.setText(event.getDateLabel());
			viewHolder.dateLabel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dateLabel.setVisibility(View.GONE);
		}
		viewHolder.star.setVisibility(event.isStarred() ? View.VISIBLE : View.GONE);
		viewHolder.layoutItem.setAlpha(event.isArchived() ? 0.5f : 1f);

		viewHolder.title.setText(event.getTitle());
		viewHolder.time.setText(event.getStartTime());
		viewHolder.location.setText(event.getLocation());

		String secondaryColor = settings.getString("secondaryColor");
		// The tint applies only when the key holds a colour string Color.parseColor accepts, such
		// as "#FF8800"; MULTIPLY scales each star pixel by it. Without the key a recycled row
		// keeps the filter it had.
		if (secondaryColor != null)
			viewHolder.star.setColorFilter(Color.parseColor(secondaryColor),
					PorterDuff.Mode.MULTIPLY);

		return view;
	}

	static class ViewHolder {
		public CustomTextView dateLabel;
		public ImageView star;
		public LinearLayout layoutItem;
		public CustomTextView title;
		public CustomTextView time;
		public CustomTextView location;
	}

}
