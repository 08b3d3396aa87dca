/*
 * Shows a ranking of teams for the user named in the launching intent's extras, highest score
 * first. onCreate styles the screen through setUpView and then calls loadTeams. loadTeams runs a
 * background Parse query, binds the result to a TeamAdapter, and handles empty and failing
 * results. While offline the query reads the local pin "teams", and when online a non-empty result
 * replaces that pin.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.adapters.TeamAdapter;
import se.solravia.main.model.Team;

public class Cup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cup);

        // Without extras there is no username to query by, so the user is sent back to
        // ProgramSelection with an "error" flag.
        if (getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            setUpView(bundle);
            loadTeams(bundle);
        } else {
            // If we couldn't load extras, this sends the user back to program selection as a fallback.
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    /**
     * Applies the custom title, then a blurred background picture or, if there is none, a solid
     * color. Color.parseColor throws IllegalArgumentException on an unparseable value. Finally it
     * sets up ads around the team list.
     */
    public void setUpView(final Bundle bundle) {
        final ImageView background = (ImageView) findViewById(R.id.cupBackground);

        // Setting up custom colored background according to extras from calling activity.
        final String picture = bundle.getString("backgroundPicture");
        String color = bundle.getString("backgroundColor");
        String pColor = bundle.getString("primaryColor");
        String sColor = bundle.getString("secondaryColor");
        String customName = bundle.getString("customCupName");

        if(customName != null){
            final CustomTextView title = (CustomTextView) findViewById(R.id.tvActivityName);
            title.setText(customName);
        }
        if (picture != null) {
            BlurTransformation transformation = new BlurTransformation(this, 20);
            Picasso.with(this)
                    .load(picture)
                    .transform(transformation)
                    .into(background, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // If callback onError() runs, the picture is requested again
                            // without the blur transformation.
                            Picasso.with(Cup.this).load(picture).into(background);
                        }
                    });
        } else if (color != null) {
            background.setBackgroundColor(Color.parseColor(color));
        }

        // If ads should show then we'll set up them aswell.
        if (bundle.getBoolean("ads")) {
            final ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            final AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            final ListView listView = (ListView) findViewById(R.id.teamList);
            ActivityHelper.showAds(this, bundle, listView, adViewPrivate, adViewGoogle);
        }
    }

    public void loadTeams(Bundle bundle) {
        ParseQuery<Team> query = ParseQuery.getQuery(Team.class);
        query.whereEqualTo("username", bundle.getString("username"));
        // Descending score puts the leading team in the first row, with no secondary order for
        // equal scores.
        query.orderByDescending("score");

        // Caching from here and on.
        if (!ActivityHelper.isOnline(this)) {
            // Offline, only the teams stored in the local pin are returned.
            query.fromPin("teams");
        }

        query.findInBackground(new FindCallback<Team>() {
            @Override
            public void done(final List<Team> teams, ParseException e) {
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // The progress bar is hidden before any branch, so it disappears whatever the
                // outcome.
                progressBar.setVisibility(View.GONE);
                if (e == null) {
                    if (!teams.isEmpty()) {
                        // A fresh adapter is built on each load from the list the query returned.
                        TeamAdapter adapter = new TeamAdapter(Cup.this, teams);
                        ListView listView = (ListView) findViewById(R.id.teamList);
                        listView.setAdapter(adapter);

                        if (e == null) {
                            // Local data storage.
                            if (ActivityHelper.isOnline(Cup.this)) {
                                ParseObject.unpinAllInBackground("teams", new DeleteCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            ParseObject.pinAllInBackground("teams", teams);
                                        } else {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty result shows the empty-state view and leaves the list without
                        // an adapter.
                        final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Query failures are logged and reported to the user with a short toast.
                    e.printStackTrace();
                    Toast.makeText(Cup.this, "N\u00e5got gick fel, f\u00f6rs\u00f6k igen senare",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
