/*
 * Displays one song, with its name, melody and text from the intent extras, in the organizer's
 * theme. onCreate hands the bundle to showSong, which sets the background picture or color, tints
 * the melody icon, fills the three text views and adds ads when "ads" is true. Without extras it
 * opens ProgramSelection with the "error" flag and finishes, so no empty song screen stays behind.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

public class Song extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);

        if ( getIntent().getExtras() != null ) {
            Bundle extras = getIntent().getExtras();
            showSong(extras);
        }else {
            // Without any bundle the organizer has to be chosen again
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
            finish();
        }
    }

    public void showSong(Bundle extras){
        // Get imageView to add background picture to
        final ImageView background = (ImageView) findViewById(R.id.songBackground);

        // Get imageView of the melody icon
        final ImageView iconMelody = (ImageView) findViewById(R.id.iconMelody);

        // Get all textViews
        final CustomTextView tvSongName = (CustomTextView) findViewById(R.id.tvSongname);
        final CustomTextView tvMelody = (CustomTextView) findViewById(R.id.tvMelody);
        final CustomTextView tvText = (CustomTextView) findViewById(R.id.tvText);

        // Get the url for the background picture
        final String backgroundPicture = extras.getString("backgroundPicture");

        // Get the color code for the background
        final String backgroundColor = extras.getString("backgroundColor");

        // Get the color code for the toolbar
        final String toolbarColor = extras.getString("primaryColor");

        // Get the color code for the button, icon & title
        final String buttonColor = extras.getString("secondaryColor");

        // These are the keys Songbook's item click adds on top of the organizer extras it
        // forwards; a missing key gives null, which setText shows as empty text.
        final String name = extras.getString("songname");
        final String melody = extras.getString("melody");
        final String text = extras.getString("text");

        //--------------------- Set the colors ----------------------

        if (backgroundPicture != null) {
            // Picture before color: the blurred picture is tried first, and on error the same
            // address is loaded again without blur.
            BlurTransformation blurTransformation = new BlurTransformation(this, 20);
            Picasso.with(this)
                    .load(backgroundPicture)
                    .transform(blurTransformation)
                    .into(background, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(Song.this).
                                    load(backgroundPicture)
                                    .into(background);
                        }
                    });
        } else if (backgroundColor != null) {
            background.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        // MULTIPLY scales each icon pixel's channels by the color's, so white areas take the color
        // and black stays black. Color.parseColor throws IllegalArgumentException on text it
        // cannot parse.
        if (buttonColor != null) {
            iconMelody.setColorFilter(Color.parseColor(buttonColor), PorterDuff.Mode.MULTIPLY);
        }

        //----------- Set the name, melody & text --------------------

        tvSongName.setText(name);
        tvMelody.setText(melody);
        tvText.setText(text);

        //----------------- Show ads if they are enabled -----------------------

        boolean ads = extras.getBoolean("ads");
        // A missing "ads" key reads as false. The helper gets layoutItem, the song's own layout,
        // where the list screens pass their ListView.
        if ( ads ){
            ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);

            LinearLayout layoutItem = (LinearLayout) findViewById(R.id.layoutItem);
            ActivityHelper.showAds(this, extras, layoutItem, adViewPrivate, adViewGoogle );
        }


    }
}
