/*
 * getView inflates or reuses a row, sets its text, then picks an icon by comparing that text with
 * each section's built-in title from the string resources and with the custom name passed in. The
 * icon is tinted with the int colour given to the constructor; the activity is used only to reach
 * those resources.
 */
package se.solravia.main.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

/**
 * Home screen menu adapter. Each row shows its section's icon, found by matching the row text to
 * the section's default or custom name, tinted with the secondary colour.
 */
public class MenuAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final ArrayList<String> items;
	private final int secondaryColor;
	private final String calendarName;
	private final String messagesName;
	private final String cupName;
	private final String songbookName;

	/**
	 * A null custom name never matches, since String.equals(null) is false, leaving only that
	 * section's built-in title.
	 */
	public MenuAdapter(Activity activity, ArrayList<String> items, int secondaryColor,
			Bundle settings, String calendarName, String messagesName, String cupName,
			String songbookName) {
		super(activity, R.layout.listview_menu_row, items);
		this.activity = activity;
		this.items = items;
		this.secondaryColor = secondaryColor;
		this.calendarName = calendarName;
		this.messagesName = messagesName;
		this.cupName = cupName;
		this.songbookName = songbookName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = View.inflate(getContext(), R.layout.listview_menu_row, null);
			// Configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.activityName = (CustomTextView) rowView
					.findViewById(R.id.tvActivityName);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iconLeft);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = items.get(position);
		holder.activityName.setText(s);

		// Same matching as HomeScreen's click handler; the information row is the only one left.
		Resources res = activity.getResources();
		// Sections are tried in the order calendar, messages, cup, songbook, and the first match
		// wins: if the custom cup name equals the built-in messages title, that row gets the
		// messages icon. Text matching none of them gets the information icon.
		if (s.equals(res.getString(R.string.title_activity_calendar)) || s.equals(calendarName))
			holder.icon.setImageResource(R.drawable.ic_calendar);
		else if (s.equals(res.getString(R.string.title_activity_messages)) || s.equals(messagesName))
			holder.icon.setImageResource(R.drawable.ic_messages);
		else if (s.equals(res.getString(R.string.title_activity_cup)) || s.equals(cupName))
			holder.icon.setImageResource(R.drawable.ic_cup);
		else if (s.equals(res.getString(R.string.title_activity_songbook)) || s.equals(songbookName))
			holder.icon.setImageResource(R.drawable.ic_songbook);
		else
			holder.icon.setImageResource(R.drawable.ic_information);
		// Applied on every row after the icon is chosen; MULTIPLY scales each icon pixel by the
		// colour.
		holder.icon.setColorFilter(secondaryColor, PorterDuff.Mode.MULTIPLY);

		return rowView;
	}

	static class ViewHolder {
		public CustomTextView activityName;
		public ImageView icon;
	}

}
