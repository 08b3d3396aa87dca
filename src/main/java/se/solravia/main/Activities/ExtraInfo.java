/*
 * Shows a title and a description from the launching intent's extras over a background styled from
 * the same extras. It falls back to ProgramSelection with an "error" flag when there are no
 * extras.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

public class ExtraInfo extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_info);

        if(getIntent().getExtras() != null){
            final Bundle bundle = getIntent().getExtras();
            showInfo(bundle);
        } else {
            // If we couldn't load extras, this sends the user back to program selection as a fallback.
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    /**
     * The background picture takes precedence over a solid color. It is blurred first and loaded
     * plain if that fails, and Color.parseColor throws IllegalArgumentException for a value it
     * can't parse. The texts are set after the background is requested. The "ads" flag reads as
     * false when the key is missing, so ads then stay unset.
     */
    public void showInfo(final Bundle bundle){
        final ImageView background = (ImageView) findViewById(R.id.extraInfoBackground);

        final CustomTextView tvTitle = (CustomTextView) findViewById(R.id.tvTitle);
        final CustomTextView tvDescription = (CustomTextView) findViewById(R.id.tvDescription);

        // Setting up custom colored background according to extras from calling activity.
        final String picture = bundle.getString("backgroundPicture");
        String color = bundle.getString("backgroundColor");
        String pColor = bundle.getString("primaryColor");
        String sColor = bundle.getString("secondaryColor");

        final String title = bundle.getString("title");
        final String description = bundle.getString("description");

        if(picture != null){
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
                            Picasso.with(ExtraInfo.this).load(picture).into(background);
                        }
                    });
        } else if(color != null){
            background.setBackgroundColor(Color.parseColor(color));
        }

        // The title and description are shown as given, with no check for missing keys.
        tvTitle.setText(title);
        tvDescription.setText(description);

        // If ads should show then we'll set up them aswell.
        if(bundle.getBoolean("ads")){
            final ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            final AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutItem);
            // This screen has no list, so ads are placed in relation to the main item layout.
            ActivityHelper.showAds(this, bundle, mainLayout, adViewPrivate, adViewGoogle);
        }
    }
}
