package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.adapters.UnionsAdapter;
import se.solravia.main.model.Union;

/***
 * Shows a list of unions.
 */

public class Unions extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unions);
        // Check if the received parameters are correct
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            applyBackground(bundle);
            setupList(bundle);
        } else {
            Intent i = new Intent(Unions.this, ProgramSelection.class);
            i.putExtra("error", true);
            startActivity(i);
        }
    }


    /**
     * Loads the background image and apply blur filter if available, otherwise show background color
     *
     * @param bundle All intent parameters received by this activity
     */
    public void applyBackground(Bundle bundle) {
        final ImageView unionsBackground = (ImageView) findViewById(R.id.unionsBackground);
        final String backgroundPicture = bundle.getString("backgroundPicture");
        String backgroundColor = bundle.getString("backgroundColor");
        // An optional custom title. Without it, the activity name from the layout stays.
        String customUnionsName = bundle.getString("customUnionsName");

        // Change the action bar name to customUnionsName
        if (customUnionsName != null) {
            CustomTextView tvActivityName = (CustomTextView) findViewById(R.id.tvActivityName);
            tvActivityName.setText(customUnionsName);
        }

        // Check if background picture is available
        if (backgroundPicture != null) {
            // Blur filter
            final BlurTransformation blurTransformation = new BlurTransformation(Unions.this, 20);
            Picasso.with(Unions.this)
                    .load(backgroundPicture)
                    .transform(blurTransformation)
                    .into(unionsBackground, new Callback() {
                        @Override
                        public void onSuccess() {
                            // No fallback if successful
                        }

                        @Override
                        public void onError() {
                            // Set background picture without blur if blur was unsuccessful
                            Picasso.with(Unions.this)
                                    .load(backgroundPicture)
                                    .into(unionsBackground);
                        }
                    });
        } else if (backgroundColor != null) {
            // Set background color
            unionsBackground.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // Show ads if activated
        boolean ads = bundle.getBoolean("ads");
        if (ads) {
            ImageView ad = (ImageView) findViewById(R.id.adViewPrivate);
            AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            ListView list = (ListView) findViewById(R.id.unionList);
            // The list view is passed as the layout argument here, whereas Union passes its item
            // layout.
            ActivityHelper.showAds(Unions.this, bundle, list, ad, adViewGoogle);
        }
    }


    /**
     * Sets up adapter for the Union class and handles click listener
     * Passes the relevant variables to Union
     *
     * @param bundle Parameters received by this activity, passed to Union for background etc.
     */
    public void setupList(final Bundle bundle) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final LinearLayout empty = (LinearLayout) findViewById(R.id.layoutEmpty);
        UnionsAdapter adapter = new UnionsAdapter(Unions.this, bundle, progressBar, empty);
        ListView lv = (ListView) findViewById(R.id.unionList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Get Union corresponding to clicked view
                Union obj = (Union) adapterView.getItemAtPosition(i);
                String title = obj.getTitle();
                String website = obj.getWebsite();
                String description = obj.getDescription();

                // Create intent and fill it with bundle and information passed in this activity
                Intent intent = new Intent(Unions.this, se.solravia.main.Activities.Union.class);
                // The bundle goes in first, so title, website and description override any
                // same-named keys in it. The user-level "website" extra is replaced by the union's
                // own link this way.
                intent.putExtras(bundle);
                intent.putExtra("title", title);
                intent.putExtra("website", website);
                intent.putExtra("description", description);
                startActivity(intent);
            }
        });

    }
}
