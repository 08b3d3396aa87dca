/*
 * Shows the chosen organizer's message list in that organizer's colors. onCreate picks a bundle:
 * the intent extras when they hold a "username", otherwise the one
 * ActivityHelper.getOrganizerExtras returns. It passes that same bundle first to applyTheme and
 * then to loadMessages. applyTheme titles the screen, sets the background, clears notifications
 * and can add ads. loadMessages connects a MessageAdapter, given the progress bar and empty-state
 * layout, to the list.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import se.solravia.main.adapters.MessageAdapter;

public class Messages extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        if ( getIntent().getExtras() != null ) {
            Bundle extras = getIntent().getExtras();
            // A bundle without "username" is not used as organizer data; the stored organizer
            // extras replace it for both the theme and the list.
            if (extras.getString("username") != null) {
                applyTheme(extras);
                loadMessages(extras);
            }else {
                Bundle newExtras = ActivityHelper.getOrganizerExtras(this);
                applyTheme(newExtras);
                loadMessages(newExtras);
            }

        }else {
            // Without any bundle the organizer has to be chosen again
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    public void applyTheme(Bundle extras){
        // Get imageView to add background picture to
        final ImageView background = (ImageView) findViewById(R.id.messagesBackground);

        // Get the name or url for the background picture
        final String backgroundPicture = extras.getString("backgroundPicture");

        // Get the color code for the background
        final String backgroundColor = extras.getString("backgroundColor");

        // Get the color code for the toolbar
        final String toolbarColor = extras.getString("primaryColor");

        // Get the color code for the button, icon & title
        final String buttonColor = extras.getString("secondaryColor");

        // Set the name of the activity
        final String name = extras.getString("customMessagesName");
        // With no custom name, the title keeps the text from the layout.
        if ( name != null ) {
            CustomTextView tvActivityName = (CustomTextView) findViewById(R.id.tvActivityName);
            tvActivityName.setText(name);
        }

        //--------------------- Set the colors ----------------------

        if (backgroundPicture != null) {
            // A background picture wins over a background color. It is loaded blurred through a
            // BlurTransformation built with 20. If that load fails, onError loads the same address
            // again without the blur, and nothing further happens if that fails too.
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
                            Picasso.with(Messages.this).
                                    load(backgroundPicture)
                                    .into(background);
                        }
                    });
        } else if (backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, which
            // would stop onCreate.
            background.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        //------------------- Clear all notifications ---------------

        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // cancelAll removes every notification this app has posted, not only message ones, each
        // time this screen is themed.
        notificationManager.cancelAll();

        //----------------- Show ads if they are enabled -----------------------

        boolean ads = extras.getBoolean("ads");
        // A missing "ads" key reads as false, so ads appear only when the flag was stored as true.
        if ( ads ){
            ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            ListView messageList = (ListView) findViewById(R.id.messageList);
            ActivityHelper.showAds(this, extras, messageList, adViewPrivate, adViewGoogle );
        }

    }

    public void loadMessages(Bundle extras){
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        LinearLayout emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
        // The adapter gets the whole bundle plus the progress bar and empty layout; this method
        // only attaches it to the ListView.
        MessageAdapter messageAdapter = new MessageAdapter(this, extras, progressBar,
                emptyLayout);
        ListView messagesList = (ListView) findViewById(R.id.messageList);
        messagesList.setAdapter(messageAdapter);
    }
}
