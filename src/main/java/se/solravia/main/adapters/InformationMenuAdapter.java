/*
 * Builds list rows that each show one string from the supplied list beside an icon tinted with the
 * "secondaryColor" value from the settings bundle. A row is inflated only when no recycled view is
 * passed in, and its views are cached in a tag-held holder, so getView mostly just rebinds text
 * and tint.
 */
package se.solravia.main.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

public class InformationMenuAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final ArrayList<String> items;
	/**
	 * The bundle reference is kept and read on every getView call, so rows bound later use
	 * whatever value it holds at that time.
	 */
	private Bundle settings;

	public InformationMenuAdapter(Activity activity, ArrayList<String> items, Bundle set) {
		super(activity, R.layout.listview_menu_row, items);
		this.activity = activity;
		this.items = items;
		settings = set;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = View.inflate(getContext(),
					R.layout.listview_information_row, null);
			// Configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.activityName = (CustomTextView) rowView
					.findViewById(R.id.tvActivityName);
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.iconRight);
			rowView.setTag(viewHolder);
		}

		String secondaryColor = settings.getString("secondaryColor");

		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = items.get(position);
		holder.activityName.setText(s);
		// Multiply tinting keeps the icon's shape and shading. Color.parseColor accepts forms like
		// "#RRGGBB" and throws IllegalArgumentException on a string it cannot parse. When the key
		// is absent, the icon is tinted black.
		if (secondaryColor != null) {
			holder.icon.setColorFilter(Color.parseColor(secondaryColor), PorterDuff.Mode.MULTIPLY);
		} else {
			holder.icon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		}

		return rowView;
	}

	static class ViewHolder {
		public CustomTextView activityName;
		public ImageView icon;
	}

}
