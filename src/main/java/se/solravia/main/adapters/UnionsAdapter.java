/*
 * Lists the current user's Union entries by title, each with a tinted icon, loaded by a backend
 * query ordered by sortOrder and then title. When offline, the factory reads the local "unions"
 * pin. After a successful non-empty online load, onLoaded clears that pin and pins the new list,
 * so offline mode shows the last such list. The settings bundle supplies both the username filter
 * and the icon colour, and an empty result reveals the empty view.
 */
package se.solravia.main.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.Union;

public class UnionsAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<Union> {

	private Context context;
	/**
	 * Kept because getUnionView reads "secondaryColor" from it for every row it binds.
	 */
	private Bundle settings;
	private ProgressBar progressBar;
	private LinearLayout emptyView;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getUnionView((Union) object, v, parent);
	}

	public UnionsAdapter(Context context, final Bundle settings,
			ProgressBar progressBar, LinearLayout emptyView) {
		super(context, new ParseQueryAdapter.QueryFactory<Union>() {
			@Override
			public ParseQuery<Union> create() {
				ParseQuery<Union> query = ParseQuery.getQuery(Union.class);
				query.whereEqualTo("username",
						settings.getString("username"));
				query.orderByAscending("sortOrder");
				// Unions with the same sortOrder fall back to title order. For example, two unions
				// that both have sortOrder 0 appear alphabetically by title.
				query.addAscendingOrder("title");
				// Connectivity is re-checked every time a query is built, so the source can switch
				// between network and pin from one reload to the next.
				if (!ActivityHelper.isOnline(context))
					query.fromPin("unions");
				return query;
			}
		});

		this.context = context;
		this.settings = settings;
		this.progressBar = progressBar;
		this.emptyView = emptyView;

		// Disable pagination
		setPaginationEnabled(false);
		addOnQueryLoadListener(UnionsAdapter.this);

	}

	public View getUnionView(Union union, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(),
					R.layout.listview_unions_row, null);
			viewHolder.title = (CustomTextView) view.findViewById(R.id.tvTitle);
			viewHolder.icon = (ImageView) view.findViewById(R.id.iconRight);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The colour is looked up on each bind, so rows rebound after the bundle changes pick up
		// the new colour. If the key is absent, the icon is tinted gray.
		String secondaryColor = settings.getString("secondaryColor");
		viewHolder.title.setText(union.getTitle());
		if (secondaryColor != null) {
			viewHolder.icon.setColorFilter(Color.parseColor(secondaryColor), PorterDuff.Mode.MULTIPLY);
		} else {
			viewHolder.icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}

		return view;
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(final List<Union> unions, Exception e) {
		// The progress bar is hidden on both success and failure. onLoading never shows it, so
		// making it visible is left to whoever holds the bar.
		progressBar.setVisibility(View.GONE);	
		if (e == null) {
			if (!unions.isEmpty()) {
				if (ActivityHelper.isOnline(context)) {
					// The pin is chained inside the unpin callback so that clearing "unions"
					// cannot remove the newly pinned entries. An unpin failure is only logged and
					// leaves the old pin in place.
					ParseObject.unpinAllInBackground("unions",
							new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null)
										ParseObject.pinAllInBackground(
												"unions", unions);
									else
										e.printStackTrace();
								}
							});
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		public CustomTextView title;
		public ImageView icon;
	}

}
