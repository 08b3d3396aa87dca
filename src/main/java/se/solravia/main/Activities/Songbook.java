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

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.adapters.SongbookAdapter;
import se.solravia.main.model.Song;

/**
 * Lists the current organizer's songs and opens the Song activity for a tapped row.
 */
public class Songbook extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songbook);
        // Unlike Messages, there is no fallback to ActivityHelper.getOrganizerExtras; any non-null
        // bundle is used as is, even without "username".
        if (getIntent().getExtras() != null) {

            Bundle extras = getIntent().getExtras();
            applyTheme(extras);
            loadSongs(extras);
        }else {
            // Without any bundle the organizer has to be chosen again
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    public void applyTheme(Bundle extras) {

        // Get imageView to add background picture to
        final ImageView background = (ImageView) findViewById(R.id.songbookBackground);

        // Get the name or url for the background picture
        final String backgroundPicture = extras.getString("backgroundPicture");

        // Get the color code for the background
        final String backgroundColor = extras.getString("backgroundColor");

        // Get the color code for the toolbar
        final String toolbarColor = extras.getString("primaryColor");

        // Get the color code for the button, icon & title
        final String buttonColor = extras.getString("secondaryColor");

        // Set the name of the activity
        final String name = extras.getString("customSongbookName");
        if ( name != null ) {
            CustomTextView tvActivityName = (CustomTextView) findViewById(R.id.tvActivityName);
            tvActivityName.setText(name);
        }

        //--------------------- Set the colors ----------------------

        if (backgroundPicture != null) {
            // The blurred picture is loaded first; the second callback loads the same picture
            // unblurred. A picture takes precedence over backgroundColor.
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
                            Picasso.with(Songbook.this).
                                    load(backgroundPicture)
                                    .into(background);
                        }
                    });
        } else if (backgroundColor != null) {
            background.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        //----------------- Show ads if they are enabled -----------------------

        boolean ads = extras.getBoolean("ads");
        // getBoolean returns false for a missing key, so ads show only when "ads" is explicitly
        // true.
        if ( ads ){
            ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            ListView songList = (ListView) findViewById(R.id.songList);
            ActivityHelper.showAds(this, extras, songList, adViewPrivate, adViewGoogle );
        }

    }

    /**
     * extras is final because the click listener forwards the whole bundle, which Song needs for
     * its theme and ads.
     */
    public void loadSongs(final Bundle extras){

        //Get ProgressBar to remove them when ready
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Get the empty message layout
        LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);

        //Let the adapter take care of presenting the list and add it to the ListView
        final SongbookAdapter songAdapter = new SongbookAdapter(this, extras, progressBar,
        emptyLayout);
        ListView songList = (ListView) findViewById(R.id.songList);
        songList.setAdapter(songAdapter);

        //Set onclickListener to open the Song class with all content
        songList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                
                // Items are model Song objects. The activity has the same simple name, so the
                // target below is written fully qualified.
                Song currentSong = (Song) parent.getItemAtPosition(position);
                String name = currentSong.getSongName();
                String melody = currentSong.getMelody();
                String text = currentSong.getText();

                Intent intent = new Intent(Songbook.this, se.solravia.main.Activities.Song.class);
                // The bundle is copied before the song keys, so the song's values win if the
                // bundle already holds those keys.
                intent.putExtras(extras);
                intent.putExtra("songname", name);
                intent.putExtra("melody", melody);
                intent.putExtra("text", text);
                startActivity(intent);

            }
        });

    }
}
