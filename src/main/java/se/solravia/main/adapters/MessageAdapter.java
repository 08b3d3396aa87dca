/*
 * Fills a list with Message objects from a backend query. The query keeps messages whose username
 * is either a fixed shared account or the current user, newest first, and a local pinned copy is
 * kept for offline use. When offline, the query factory reads from the "messages" pin. onLoaded
 * hides the progress bar, replaces that pin with the freshly loaded list when online, and shows
 * the empty view when nothing came back.
 */
package se.solravia.main.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.Message;

public class MessageAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<Message> {

	private Context context;
	private ProgressBar progressBar;
	private LinearLayout emptyView;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getMessageView((Message) object, v, parent);
	}

	public MessageAdapter(Context context, final Bundle settings,
			ProgressBar progressBar, LinearLayout emptyView) {
		super(context, new ParseQueryAdapter.QueryFactory<Message>() {
			@Override
			public ParseQuery<Message> create() {
				// Messages from the shared account and from the current user
				ArrayList<String> usernames = new ArrayList<String>();
				usernames.add("example-union");
				// The username is read from the captured bundle each time a query is built, so
				// every reload uses the bundle's current value.
				usernames.add(settings.getString("username"));
				ParseQuery<Message> query = ParseQuery
						.getQuery(Message.class);
				query.whereContainedIn("username", usernames);
				query.orderByDescending("createdAt");
				// Connectivity is checked each time the factory builds a query, so one reload may
				// go to the network and the next to the local pin.
				if (!ActivityHelper.isOnline(context))
					query.fromPin("messages");
				return query;
			}
		});

		this.context = context;
		this.progressBar = progressBar;
		this.emptyView = emptyView;

		// Disable pagination
		setPaginationEnabled(false);
		// Registering itself means onLoaded receives the complete result list after each load,
		// because pagination is off.
		addOnQueryLoadListener(MessageAdapter.this);

	}

	public View getMessageView(Message message, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(), R.layout.listview_message_row,
					null);
			viewHolder.createdAt = (CustomTextView) view
					.findViewById(R.id.tvCreatedAt);
			viewHolder.message = (CustomTextView) view
					.findViewById(R.id.tvMessage);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The pattern has two spaces before the hour. For example, a message created on 5 March at
		// 14:07 shows as "5 Mar  14:07", with the month name taken from the default locale.
		SimpleDateFormat df = new SimpleDateFormat("d MMM  HH:mm");
		String createdAt = df.format(message.getCreatedAt());

		viewHolder.createdAt.setText(createdAt);
		viewHolder.message.setText(message.getMessage());

		return view;
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(final List<Message> messages, Exception e) {
		progressBar.setVisibility(View.GONE);

		// A successful empty result leaves the old pin untouched and only reveals the empty view.
		// A failed load is only logged.
		if (e == null) {
			if (!messages.isEmpty()) {
				if (ActivityHelper.isOnline(context)) {
					// Unpinning must finish before pinning, because both steps use the name
					// "messages" and pinning first would let the unpin remove the new copies. An
					// unpin failure is logged and leaves the old pin in place.
					ParseObject.unpinAllInBackground("messages",
							new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null)
										ParseObject.pinAllInBackground(
												"messages", messages);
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
		public CustomTextView createdAt;
		public CustomTextView message;
	}

}
