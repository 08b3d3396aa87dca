/*
 * Shows a themed list of extra-information entries for the organizer whose settings arrive as
 * intent extras, and opens a detail screen for the tapped entry. onCreate reads the extras once
 * and hands the same Bundle first to showInfo, which styles the title, background and ads, and
 * then to setupList, which fills the list through ExtraInfoAdapter. Without extras it opens
 * ProgramSelection with an "error" flag instead of building anything.
 */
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
import se.solravia.main.adapters.ExtraInfoAdapter;
import se.solravia.main.model.ExtraInfo;

public class ExtraInfos extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_infos);

        // With no extras there is nothing to theme or load, so control goes back to program
        // selection with "error" set to true.
        if(getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            showInfo(extras);
            setupList(extras);
        }else{
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            this.startActivity(intent);
        }

    }

    /**
     * Applies the organizer's look in three steps: an optional custom screen title, then a
     * background, then ads when the "ads" flag is true. The background is a blurred picture or a
     * solid colour, and the picture wins when both keys are present.
     */
    public void showInfo(Bundle bundle){

        final ImageView background = (ImageView) findViewById(R.id.extraInfosBackground);

        final String backgroundPicture = bundle.getString("backgroundPicture");
        final String backgroundColor = bundle.getString("backgroundColor");
        String primaryColor = bundle.getString("primaryColor");
        String secondaryColor = bundle.getString("secondaryColor");
        String customExtraInfoName = bundle.getString("customExtraInfoName");

        if (customExtraInfoName != null)
            ((CustomTextView)findViewById(R.id.tvActivityName)).setText(customExtraInfoName);

        if (backgroundPicture != null) {
            BlurTransformation blur = new BlurTransformation(this, 20);
            // load the blurred picture, falling back to the plain one on error
            Picasso.with(this)
                    .load(backgroundPicture)
                    .transform(blur)
                    .into(background, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(ExtraInfos.this).load(backgroundPicture).into(background);
                        }
                    });
        } else if (backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so
            // "backgroundColor" must hold a colour string such as #RRGGBB.
            background.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        if (bundle.getBoolean("ads")) {
            ImageView privateAdView = (ImageView) findViewById(R.id.adViewPrivate);
            AdView googleAdView = (AdView) findViewById(R.id.adViewGoogle);
            ListView list = (ListView) findViewById(R.id.extraInfoList);
            ActivityHelper.showAds(this, bundle, list, privateAdView, googleAdView);
        }

    }

    /**
     * Binds the list to an ExtraInfoAdapter, which gets the bundle plus the progress bar and
     * empty-state layout, and opens the detail screen on a tap.
     */
    public void setupList(final Bundle bundle){
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout empty = (LinearLayout) findViewById(R.id.layoutEmpty);
        ExtraInfoAdapter adapter = new ExtraInfoAdapter(this, bundle, progress, empty);

        ListView list = (ListView) findViewById(R.id.extraInfoList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to the model ExtraInfo, so the adapter must return those objects
                // from getItem.
                ExtraInfo extraInfo = (ExtraInfo) parent.getItemAtPosition(position);

                String title = extraInfo.getTitle();
                String description = extraInfo.getDescription();

                // The activity class is written fully qualified because the simple name ExtraInfo
                // refers to the imported model class in this file.
                Intent intent = new Intent(ExtraInfos.this, se.solravia.main.Activities.ExtraInfo.class);
                // The whole bundle is forwarded so the detail screen keeps the same theme and
                // flags, with the entry's title and description added on top.
                intent.putExtras(bundle);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                startActivity(intent);
            }
        });
    }
}
