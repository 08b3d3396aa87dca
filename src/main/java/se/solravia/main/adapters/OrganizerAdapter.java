/*
 * Lists User objects whose "app" field equals a fixed value, sorted by name, with each row showing
 * only the user's name. Load events drive the progress bar: it is shown when a load starts and
 * hidden when it ends. A failed load also shows a short toast and logs the stack trace. Unlike the
 * other query-backed adapters here, it neither pins results nor reads from a local pin.
 */
package se.solravia.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.User;

public class OrganizerAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<User> {

	private Context context;
	private ProgressBar progressBar;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getOrganizerView((User) object, v, parent);
	}

	public OrganizerAdapter(Context context, ProgressBar progressBar) {
		super(context, new ParseQueryAdapter.QueryFactory<User>() {
			@Override
			public ParseQuery<User> create() {
				ParseQuery<User> query = ParseQuery.getQuery(User.class);
				query.whereEqualTo("app", "jonkoping");
				// Users are sorted by name in ascending order. Pagination is turned off below, so
				// all matching users load in one go.
				query.orderByAscending("name");
				return query;
			}
		});

		this.context = context;
		this.progressBar = progressBar;

		// Disable pagination
		setPaginationEnabled(false);
		addOnQueryLoadListener(OrganizerAdapter.this);

	}

	public View getOrganizerView(User user, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(), R.layout.listview_organizer, null);
			viewHolder.organizerName = (CustomTextView) view
					.findViewById(R.id.tvOrganizer);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.organizerName.setText(user.getName());

		return view;
	}

	@Override
	public void onLoading() {
		// Runs at the start of every load, so a reload shows the bar again until onLoaded hides
		// it.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaded(List<User> organizers, Exception e) {
		progressBar.setVisibility(View.GONE);

		// No empty view is handled here, so a successful empty result just leaves the list blank.
		if (e != null) {
			Toast.makeText(context, "N\u00e5got gick fel, f\u00f6rs\u00f6k igen senare",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();

		}
	}

	static class ViewHolder {
		public CustomTextView organizerName;
	}

}
