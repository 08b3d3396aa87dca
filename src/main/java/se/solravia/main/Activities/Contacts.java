/*
 * Shows the contact list for the program passed in the launching intent's extras. With no extras,
 * onCreate falls back to ProgramSelection. Otherwise setUpView styles the screen with a custom
 * title, a blurred background picture or plain color, and ads, and loadContacts attaches a
 * ContactAdapter to the list.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import se.solravia.main.adapters.ContactAdapter;

public class Contacts extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        // Both later steps read keys from this bundle, so they run only when extras exist;
        // otherwise the user is sent to ProgramSelection with an "error" flag.
        if (getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            setUpView(bundle);
            loadContacts(bundle);
        } else {
            // If we couldn't load extras, this sends the user back to program selection as a fallback.
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    /**
     * A background picture takes precedence over a background color, and with neither set the
     * layout's own background stays. Color.parseColor throws IllegalArgumentException for a value
     * it can't parse.
     */
    public void setUpView(final Bundle bundle) {
        final ImageView background = (ImageView) findViewById(R.id.contactsBackground);

        // Setting up custom colored background according to extras from calling activity.
        final String picture = bundle.getString("backgroundPicture");
        String color = bundle.getString("backgroundColor");
        String pColor = bundle.getString("primaryColor");
        String sColor = bundle.getString("secondaryColor");
        String customName = bundle.getString("customContactsName");

        if (customName != null) {
            final CustomTextView title = (CustomTextView) findViewById(R.id.tvActivityName);
            title.setText(customName);
        }

        if (picture != null) {
            // The picture is loaded blurred first; the plain load in onError runs only if that
            // fails.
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
                            Picasso.with(Contacts.this).load(picture).into(background);
                        }
                    });
        } else if (color != null) {
            background.setBackgroundColor(Color.parseColor(color));
        }

        // If ads should show then we'll set up them aswell.
        if (bundle.getBoolean("ads")) {
            final ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            final AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            final ListView listView = (ListView) findViewById(R.id.contactList);
            // Ads are placed in relation to the contact list, which is passed along with both ad
            // views.
            ActivityHelper.showAds(this, bundle, listView, adViewPrivate, adViewGoogle);
        }
    }

    /**
     * Builds the adapter from the bundle, the progress bar and the empty-state view, and runs no
     * query here. Unlike Calendar and Cup, this method never changes the visibility of either view
     * itself.
     */
    public void loadContacts(Bundle bundle) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
        ContactAdapter adapter = new ContactAdapter(this, bundle, progressBar, layoutEmpty);
        final ListView listView = (ListView) findViewById(R.id.contactList);
        listView.setAdapter(adapter);
    }
}
