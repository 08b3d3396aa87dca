/*
 * The query factory runs on every load, reading from the server when online and from the
 * "extraInfos" pin otherwise. onLoaded, registered by the constructor, hides the progress bar and
 * either shows the empty view or replaces the pin with the new items. Each row shows a title and a
 * right-hand icon tinted from the settings bundle, which is read again on every bind.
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
import se.solravia.main.model.ExtraInfo;

/**
 * Lists extra-info items belonging to the username in settings. Online it reads from the server,
 * offline from the "extraInfos" pin, and each non-empty online load replaces that pin.
 */
public class ExtraInfoAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<ExtraInfo> {

	private Context context;
	private Bundle settings;
	private ProgressBar progressBar;
	private LinearLayout emptyView;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getExtraInfoView((ExtraInfo) object, v, parent);
	}

	public ExtraInfoAdapter(Context context, final Bundle settings,
			ProgressBar progressBar, LinearLayout emptyView) {
		super(context, new ParseQueryAdapter.QueryFactory<ExtraInfo>() {
			@Override
			public ParseQuery<ExtraInfo> create() {
				ParseQuery<ExtraInfo> query = ParseQuery.getQuery(ExtraInfo.class);
				query.whereEqualTo("username",
						settings.getString("username"));
				// Items are ordered by sortOrder, and items with equal sortOrder by title:
				// sortOrder 1 "B", 1 "A" and 0 "Z" come out as Z, A, B.
				query.orderByAscending("sortOrder");
				query.addAscendingOrder("title");
				// Offline the query reads only the pin that onLoaded fills, so it finds nothing
				// until one online load has returned items.
				if (!ActivityHelper.isOnline(context))
					query.fromPin("extraInfos");
				return query;
			}
		});

		this.context = context;
		this.settings = settings;
		this.progressBar = progressBar;
		this.emptyView = emptyView;

		// Disable pagination
		setPaginationEnabled(false);
		addOnQueryLoadListener(ExtraInfoAdapter.this);

	}

	public View getExtraInfoView(ExtraInfo extraInfo, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(),
					R.layout.listview_extra_info_row, null);
			viewHolder.title = (CustomTextView) view.findViewById(R.id.tvTitle);
			viewHolder.icon = (ImageView) view.findViewById(R.id.iconRight);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String secondaryColor = settings.getString("secondaryColor");
		viewHolder.title.setText(extraInfo.getTitle());
		// Both branches set a filter, so a recycled row never keeps another row's tint; a missing
		// colour gives gray.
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
	public void onLoaded(final List<ExtraInfo> extraInfos, Exception e) {
		progressBar.setVisibility(View.GONE);
		if (e == null) {
			// An empty result shows the empty view and keeps the earlier pin for offline use.
			if (!extraInfos.isEmpty()) {
				if (ActivityHelper.isOnline(context)) {
					// Unpin, then pin inside the callback, so the pin ends up with exactly this
					// load's items and keeps its old items when the unpin fails.
					ParseObject.unpinAllInBackground("extraInfos",
							new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null)
										ParseObject.pinAllInBackground(
												"extraInfos", extraInfos);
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
