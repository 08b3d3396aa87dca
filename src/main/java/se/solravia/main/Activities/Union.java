/*
 * Displays a single union's title and description on top of a background that is either a blurred
 * picture, the same picture unblurred if blurring fails, or a plain colour. It reads everything
 * from the launching intent's extras. When a website is given, tapping the webpage icon opens it
 * in Website, passing the same extras on. Without extras it redirects to ProgramSelection with an
 * error flag.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

/***
 * Shows a single union with title, description and a link to its webpage.
 */

public class Union extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union);

        // Opening the screen with no extras at all leads to ProgramSelection. This activity stays
        // open underneath and shows no content.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            populateViews(bundle);

        } else {
            Intent i = new Intent(Union.this, ProgramSelection.class);
            // The error extra tells ProgramSelection that this screen was reached without its
            // parameters.
            i.putExtra("error", true);
            startActivity(i);
        }

    }

    /**
     * Initializes views. Loading background image, applying colors, displaying text, and setting listeners
     * @param bundle intent parameters with colors, background and union information
     */
    public void populateViews(Bundle bundle) {
        final ImageView unionBackground = (ImageView) findViewById(R.id.unionBackground);
        final ImageView openWebpage = (ImageView) findViewById(R.id.iconOpenWebpage);
        CustomTextView tvTitle = (CustomTextView) findViewById(R.id.tvTitle);
        CustomTextView tvDescription = (CustomTextView) findViewById(R.id.tvDescription);

        final String backgroundPicture = bundle.getString("backgroundPicture");
        String backgroundColor = bundle.getString("backgroundColor");
        String secondaryColor = bundle.getString("secondaryColor");
        String title = bundle.getString("title");
        final String website = bundle.getString("website");
        String description = bundle.getString("description");

        // Load the background image and apply blur filter if available, otherwise show background color
        if (backgroundPicture != null) {
            // The picture takes priority, and backgroundColor is only used when no picture URL is
            // present.
            final BlurTransformation blurTransformation = new BlurTransformation(Union.this, 20);
            Picasso.with(Union.this)
                    .load(backgroundPicture)
                    .transform(blurTransformation)
                    .into(unionBackground, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // On failure, the same URL is loaded again without the transformation
                            // into the same view, with no further callback.
                            Picasso.with(Union.this)
                                    .load(backgroundPicture)
                                    .into(unionBackground);
                        }
                    });
        } else if (backgroundColor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it cannot parse.
            unionBackground.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // Apply secondary color to the webpage icon
        if (secondaryColor != null) {
            // MULTIPLY darkens the icon's pixels by the colour, so white areas take on the
            // secondary colour.
            openWebpage.setColorFilter(Color.parseColor(secondaryColor), PorterDuff.Mode.MULTIPLY);
        }

        // Set title and description
        tvTitle.setText(title);
        tvDescription.setText(description);

        // Check if link is available
        if (website == null || website.isEmpty() || website.equals(" ")) {
            // A null, empty or single-space website greys the icon and attaches no click listener.
            // A value of two spaces counts as a link.
            openWebpage.setColorFilter(Color.LTGRAY);
        } else {
            openWebpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open webpage in activity with back button
                    Intent intent = new Intent(Union.this, Website.class);
                    // The whole received bundle is forwarded so Website can read secondaryColor
                    // for its back button. The website value is written again after putExtras, so
                    // it wins over the copied key.
                    intent.putExtras(bundle);
                    intent.putExtra("website", website);
                    startActivity(intent);
                }
            });
        }

        // Show ads if activated
        boolean ads = bundle.getBoolean("ads");
        // getBoolean returns false when "ads" is absent, so ads stay hidden unless the key is
        // explicitly true.
        if (ads) {
            ImageView ad = (ImageView) findViewById(R.id.adViewPrivate);
            AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutItem);
            ActivityHelper.showAds(Union.this, bundle, layout, ad, adViewGoogle);
        }


    }

}
