/*
 * getView fills a reused or newly inflated row with a team's place, name and score, looking its
 * three text views up only once per inflated row.
 */
package se.solravia.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.model.Team;

/**
 * Cup standings. Teams come sorted by score, so a row's place is its position plus one.
 */
public class TeamAdapter extends ArrayAdapter<Team> {

	public TeamAdapter(Context context, List<Team> teams) {
		super(context, R.layout.listview_team_row, teams);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(getContext(), R.layout.listview_team_row, null);
			viewHolder.place = (CustomTextView) view.findViewById(R.id.tvPlace);
			viewHolder.teamName = (CustomTextView) view
					.findViewById(R.id.tvTeamName);
			viewHolder.score = (CustomTextView) view.findViewById(R.id.tvScore);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Team team = getItem(position);
		// The place comes from the position alone, so equal scores still get different places:
		// positions 0 and 2 read "1." and "3.".
		viewHolder.place.setText((position + 1) + ".");
		viewHolder.teamName.setText(team.getTeamName());
		// Converted to text because TextView.setText(int) would treat the score as a string
		// resource id.
		viewHolder.score.setText(String.valueOf(team.getScore()));

		return view;
	}

	static class ViewHolder {
		public CustomTextView place;
		public CustomTextView teamName;
		public CustomTextView score;
	}

}
