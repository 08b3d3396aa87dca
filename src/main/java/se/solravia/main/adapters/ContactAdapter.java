/*
 * The query factory builds a fresh query for every load, and ParseQueryAdapter hands each result
 * to onLoaded, which the constructor registers on this same object. The factory and onLoaded share
 * the "contacts" pin name: onLoaded writes that pin after an online load, and the factory reads it
 * back when the device is offline. Rows come from getItemView, which casts each object and
 * delegates to getContactView.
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

import java.util.List;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.Contact;

/**
 * Lists contacts belonging to the username in settings, by name. Online it reads from the server,
 * offline from the "contacts" pin, and each non-empty online load replaces that pin.
 */
public class ContactAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<Contact> {

	private Context context;
	private ProgressBar progressBar;
	private LinearLayout emptyView;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getContactView((Contact) object, v, parent);
	}

	public ContactAdapter(Context context, final Bundle settings,
			ProgressBar progressBar, LinearLayout emptyView) {
		super(context, new ParseQueryAdapter.QueryFactory<Contact>() {
			@Override
			public ParseQuery<Contact> create() {
				ParseQuery<Contact> query = ParseQuery.getQuery(Contact.class);
				query.whereEqualTo("username",
						settings.getString("username"));
				query.orderByAscending("name");
				// Checked each time the factory runs, not once. Until an online load has pinned
				// contacts, this offline query finds nothing and the empty view appears.
				if (!ActivityHelper.isOnline(context))
					query.fromPin("contacts");
				return query;
			}
		});

		this.context = context;
		this.progressBar = progressBar;
		this.emptyView = emptyView;

		// Disable pagination
		setPaginationEnabled(false);
		// onLoaded is the only place that hides the progress bar and refreshes the pin, so it must
		// be registered here.
		addOnQueryLoadListener(ContactAdapter.this);

	}

	public View getContactView(Contact contact, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its text views; a recycled row takes them from its
		// tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(),
					R.layout.listview_contact_row, null);
			viewHolder.name = (CustomTextView) view.findViewById(R.id.tvName);
			viewHolder.email = (CustomTextView) view.findViewById(R.id.tvEmail);
			viewHolder.phone = (CustomTextView) view.findViewById(R.id.tvPhone);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.name.setText(contact.getName());
		viewHolder.email.setText(contact.getEmail());
		viewHolder.phone.setText(contact.getPhone());

		return view;
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(final List<Contact> contacts, Exception e) {
		progressBar.setVisibility(View.GONE);
		if (e == null) {
			// An empty result leaves the old pin untouched, so offline the last non-empty list is
			// still shown.
			if (!contacts.isEmpty()) {
				if (ActivityHelper.isOnline(context)) {
					// Unpinning first makes the pin hold just this load's contacts; pinning only
					// after the unpin succeeded leaves the previous copy in place when it fails.
					ParseObject.unpinAllInBackground("contacts",
							new DeleteCallback() {
								@Override
								public void done(ParseException e) {
									if (e == null)
										ParseObject.pinAllInBackground(
												"contacts", contacts);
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
		public CustomTextView name;
		public CustomTextView email;
		public CustomTextView phone;
	}

}
