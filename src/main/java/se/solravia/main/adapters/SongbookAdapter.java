/*
 * Shows the current user's songs, each with its name, text and a tinted icon. The songs come from
 * a backend query and are mirrored into the local "songs" pin. When offline, the query factory
 * reads that pin instead of the network. After a successful non-empty load while online, onLoaded
 * drops the old pin and pins the new list. The settings bundle is shared by the factory, which
 * takes the username from it, and by row binding, which takes the icon colour from it.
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
import se.solravia.main.model.Song;

public class SongbookAdapter extends ParseQueryAdapter implements
		ParseQueryAdapter.OnQueryLoadListener<Song> {

	private Context context;
	/**
	 * This is the same bundle the query factory captured. It is kept so that getSongView can read
	 * "secondaryColor" each time a row is bound.
	 */
	private Bundle settings;
	private ProgressBar progressBar;
	private LinearLayout emptyView;

	@Override
	public View getItemView(ParseObject object, View v, ViewGroup parent) {
		return getSongView((Song) object, v, parent);
	}

	public SongbookAdapter(Context context, final Bundle settings,
			ProgressBar progressBar, LinearLayout emptyView) {
		super(context, new ParseQueryAdapter.QueryFactory<Song>() {
			@Override
			public ParseQuery<Song> create() {
				ParseQuery<Song> query = ParseQuery.getQuery(Song.class);
				query.whereEqualTo("username",
						settings.getString("username"));
				// Songs sort by sortOrder first, and songname breaks ties. For example, entries
				// (2, "Bravo"), (1, "Beta") and (1, "Alpha") list as Alpha, Beta, Bravo.
				query.orderByAscending("sortOrder");
				query.addAscendingOrder("songname");
				// Connectivity is checked each time the factory builds a query. When offline, the
				// result contains only what an earlier online load pinned.
				if (!ActivityHelper.isOnline(context))
					query.fromPin("songs");
				return query;
			}
		});

		this.context = context;
		this.settings = settings;
		this.progressBar = progressBar;
		this.emptyView = emptyView;

		// Disable pagination
		setPaginationEnabled(false);
		addOnQueryLoadListener(SongbookAdapter.this);

	}

	public View getSongView(Song song, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(),
					R.layout.listview_songbook_row, null);
			viewHolder.songName = (CustomTextView) view
					.findViewById(R.id.tvSongname);
			viewHolder.songText = (CustomTextView) view
					.findViewById(R.id.tvText);
			viewHolder.icon = (ImageView) view.findViewById(R.id.iconRight);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		String secondaryColor = settings.getString("secondaryColor");
		
		viewHolder.songName.setText(song.getSongName());
		viewHolder.songText.setText(song.getText());
		
		// Without a colour in settings, the icon is tinted gray rather than black as in the
		// information menu. A colour string that Color.parseColor cannot read makes it throw
		// IllegalArgumentException.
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
	public void onLoaded(final List<Song> songs, Exception e) {
		progressBar.setVisibility(View.GONE);

		if (e == null) {
			// An empty result keeps the previous pin and only reveals the empty view, so later
			// offline loads still return the earlier songs.
			if (!songs.isEmpty()) {
				if (ActivityHelper.isOnline(context))
					ParseObject.unpinAllInBackground("songs", new DeleteCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null)
								ParseObject.pinAllInBackground("songs", songs);
							else
								e.printStackTrace();
						}
					});
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		public CustomTextView songName;
		public CustomTextView songText;
		public ImageView icon;
	}

}
