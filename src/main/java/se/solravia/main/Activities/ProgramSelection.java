package se.solravia.main.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.Date;

import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.R;
import se.solravia.main.adapters.OrganizerAdapter;
import se.solravia.main.model.Contact;
import se.solravia.main.model.Event;
import se.solravia.main.model.ExtraInfo;
import se.solravia.main.model.Message;
import se.solravia.main.model.Song;
import se.solravia.main.model.Team;
import se.solravia.main.model.Union;
import se.solravia.main.model.User;

public class ProgramSelection extends Activity {

    /**
     * Kept only so onPause can dismiss it; it stays null unless the intent set "error" to true.
     */
    private AlertDialog errorDialog;

    /**
     * Kept in a field so a failed step can load the organizers again.
     */
    private OrganizerAdapter organizerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_selection);

        //Show error dialog if we should
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // Defaults to false, so only an explicit true shows the dialog; the other screens here
            // set it when they open without extras.
            if (extras.getBoolean("error", false)) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setMessage("Something went wrong, choose organizer again");
                // The listener is empty, so pressing the button only closes the dialog.
                errorDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Do nothing
                            }
                        });
                errorDialog.show();
            }
        }

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        final ListView organizerList = (ListView) findViewById(R.id.organizerList);

        // loadObjects on this adapter is what every failure path below calls to fill the list
        // again.
        organizerAdapter = new OrganizerAdapter(this, progressBar);

        organizerList.setAdapter(organizerAdapter);

        organizerList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row is read back as a User and kept final so the nested callbacks can pass
                // it to pinOrganizer.
                final User organizer = (User) parent.getItemAtPosition(position);
                // The list is emptied and the progress bar shown at once, so no second organizer
                // can be tapped while the background work runs. A failed step loads the list
                // again, so the user can retry.
                organizerAdapter.clear();
                organizerAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);

                //If a "username" was passed along we first have to unsubscribe and
                //delete all old information
                if ( getIntent().getExtras() != null ) {
                    // The old organizer's username is also the name of the push channel that
                    // pinOrganizer subscribed to.
                    String username = getIntent().getExtras().getString("username");

                    if (username != null) {
                        ParsePush.unsubscribeInBackground(username, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                // Local data is cleared only after unsubscribing succeeds; an
                                // unsubscribe error skips all of it and reloads the list.
                                if (e == null) {

                                    try {
                                        // These unpins run synchronously inside the unsubscribe
                                        // callback. If one throws, the rest are skipped, a toast
                                        // is shown and the flow stops before the new organizer is
                                        // pinned.
                                        Contact.unpinAll("contacts");
                                        Event.unpinAll("comingEvents");
                                        Event.unpinAll("passedEvents");
                                        ExtraInfo.unpinAll("extraInfos");
                                        Message.unpinAll("messages");
                                        Song.unpinAll("songs");
                                        Team.unpinAll("teams");
                                        Union.unpinAll("unions");
                                    }catch (ParseException exception){
                                        exception.printStackTrace();
                                        Toast.makeText(
                                                ProgramSelection.this
                                                , "Something went wrong, try again later"
                                                , Toast.LENGTH_SHORT).show();
                                        organizerAdapter.loadObjects();
                                        return;
                                    }

                                    // The old pin under "organizer" is removed first, and the new
                                    // User is pinned only from this delete's success callback.
                                    User.unpinAllInBackground("organizer", new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // Pin the new organizer in background
                                            if ( e == null ){
                                                pinOrganizer(organizer);
                                            }else {
                                                e.printStackTrace();
                                                Toast.makeText(
                                                        ProgramSelection.this
                                                        , "Something went wrong, try again later"
                                                        , Toast.LENGTH_SHORT).show();
                                                organizerAdapter.loadObjects();
                                            }
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    Toast.makeText(
                                            ProgramSelection.this
                                            , "Something went wrong, try again later"
                                            , Toast.LENGTH_SHORT).show();
                                    organizerAdapter.loadObjects();
                                }
                            }
                        });

                    }else {
                        // A missing or null "username" means there is no previous organizer to
                        // clear, so the new one is pinned at once. The next else does the same
                        // when the intent has no extras at all.
                        pinOrganizer(organizer);
                    }
                }else {
                    pinOrganizer(organizer);
                }

            }

        } );


    }

    private void pinOrganizer(final User organizer){

        // Pinned under the same "organizer" label that the branch above clears.
        organizer.pinInBackground("organizer", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if ( e == null ) {

                    // The username is saved on the current installation in the background without
                    // waiting; the subscription below starts at once and does not depend on that
                    // save.
                    ParseInstallation.getCurrentInstallation().put(
                            "username", organizer.getUsername());
                    ParseInstallation.getCurrentInstallation().saveInBackground();

                    // Now we can subscribe to get push notification
                    ParsePush.subscribeInBackground(
                            organizer.getUsername(), new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                    if ( e == null ) {

                                        // Also subscribe to the general channel
                                        ParsePush.subscribeInBackground("js-karen");
                                        // The general channel is subscribed without a callback,
                                        // and HomeScreen opens right after starting it, so that
                                        // subscription's result is not checked.
                                        openHomeScreen(organizer);

                                    }else {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                ProgramSelection.this
                                                , "Something went wrong, try again later"
                                                , Toast.LENGTH_SHORT).show();
                                        organizerAdapter.loadObjects();
                                    }
                                }
                            });

                } else {
                    // A failed pin stops the flow before any username is saved or any channel
                    // subscribed.
                    e.printStackTrace();
                    Toast.makeText(
                            ProgramSelection.this
                            , "Something went wrong, try again later"
                            , Toast.LENGTH_SHORT).show();
                    organizerAdapter.loadObjects();
                }
            }
        });
    }

    /**
     * Copies each setting HomeScreen needs from the User into intent extras. Strings and booleans
     * go in as they are, updatedAt as a Serializable Date, and the two pictures as address strings
     * rather than files.
     */
    public void openHomeScreen(User user){
        // Get all necessary info from user
        final ParseFile backgroundPicture = user.getBackgroundPicture();
        final String backgroundColor = user.getBackgroundColor();
        final String primaryColor = user.getPrimaryColor();
        final String secondaryColor = user.getSecondaryColor();
        final String textBox = user.getTextBox();
        final ParseFile logoPicture = user.getLogoPicture();
        final boolean hasCalendar = user.hasCalendar();
        final boolean hasMessages = user.hasMessages();
        final boolean hasCup = user.hasCup();
        final boolean hasSongbook = user.hasSongbook();
        final boolean hasWebpage = user.hasWebpage();
        final boolean hasContacts = user.hasContacts();
        final boolean hasUnions = user.hasUnions();
        final boolean hasExtraInfo = user.hasExtraInfo();
        final String calendarName = user.getCustomCalendarName();
        final String messagesName = user.getCustomMessagesName();
        final String cupName = user.getCustomCupName();
        final String songbookName = user.getCustomSongbookName();
        final String webpageName = user.getCustomWebpageName();
        final String contactsName = user.getCustomContactsName();
        final String unionsName = user.getCustomUnionsName();
        final String extraInfoName = user.getCustomExtraInfoName();
        final String username = user.getUsername();
        Date updatedAt = user.getUpdatedAt();
        final boolean ads = user.hasAds();
        final String hotline = user.getHotline();
        final String website = user.getWebsite();
        final String evaluation = user.getEvaluation();

        // Create extras
        Intent intent = new Intent(this, HomeScreen.class);
        intent.putExtra("backgroundColor", backgroundColor);
        intent.putExtra("primaryColor", primaryColor);
        intent.putExtra("secondaryColor", secondaryColor);
        intent.putExtra("textBox", textBox);
        intent.putExtra("username", username);
        intent.putExtra("updatedAt", updatedAt);
        intent.putExtra("ads", ads);
        intent.putExtra("hotline", hotline);
        intent.putExtra("website", website);
        intent.putExtra("evaluation", evaluation);
        intent.putExtra("hasCalendar", hasCalendar);
        intent.putExtra("hasMessages", hasMessages);
        intent.putExtra("hasCup", hasCup);
        intent.putExtra("hasSongbook", hasSongbook);
        intent.putExtra("hasWebpage", hasWebpage);
        intent.putExtra("hasContacts", hasContacts);
        intent.putExtra("hasUnions", hasUnions);
        intent.putExtra("hasExtraInfo", hasExtraInfo);
        intent.putExtra("customCalendarName", calendarName);
        intent.putExtra("customMessagesName", messagesName);
        intent.putExtra("customCupName", cupName);
        intent.putExtra("customSongbookName", songbookName);
        intent.putExtra("customWebpageName", webpageName);
        intent.putExtra("customContactsName", contactsName);
        intent.putExtra("customUnionsName", unionsName);
        intent.putExtra("customExtraInfoName", extraInfoName);

        // Preload the logo picture
        if (logoPicture != null) {
            String logoUrl = logoPicture.getUrl();
            if (logoUrl.startsWith("http:")) {
                logoUrl = "https" + logoUrl.substring(4, logoUrl.length());
            }
            intent.putExtra("logoPicture", logoUrl);
            // The logo is loaded into a throwaway ImageView that is never shown, so Picasso starts
            // the fetch here, before HomeScreen uses the same address.
            ImageView iconView = new ImageView(this);
            Picasso.with(this)
                    .load(logoUrl)
                    .into(iconView);
        }

        // Preload the background picture, plain and blurred
        if (backgroundPicture != null) {
            String backgroundUrl = backgroundPicture.getUrl();
            if (backgroundUrl.startsWith("http:")) {
                backgroundUrl = "https" + backgroundUrl.substring(4, backgroundUrl.length());
            }
            // Same https rewrite as for the logo; the rewritten address is the one put in the
            // extras.
            intent.putExtra("backgroundPicture", backgroundUrl);
            // Built with 20, the same value the themed screens here pass when they load
            // "backgroundPicture" blurred.
            BlurTransformation blurTransformation = new BlurTransformation(this, 20);
            ImageView imageView = new ImageView(this);
            Picasso.with(this)
                    .load(backgroundUrl)
                    .into(imageView);
            Picasso.with(this)
                    .load(backgroundUrl)
                    .transform(blurTransformation)
                    .into(imageView);
        }

        // CLEAR_TOP closes any activities above an existing HomeScreen in the task. This screen is
        // not finished here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    protected void onPause() {
        // Closes the error dialog whenever the activity pauses.
        if ( errorDialog != null ) {
            errorDialog.dismiss();
        }
        super.onPause();
    }
}
