/*
 * On launch, looks in the local datastore for a User pinned under the "organizer" label and sends
 * the app to ProgramSelection when there is none. When a user is pinned and the device is online,
 * checkForUpdates fetches the server copy by username and compares the updatedAt times. If the
 * server copy is newer, it replaces the pin before the home screen opens. A fetch error, a repin
 * error or a 6-second timeout falls back to the pinned copy. openHomeScreen copies the user's
 * layout settings into intent extras for HomeScreen and preloads the logo and background images
 * with Picasso.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Date;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.R;
import se.solravia.main.model.User;

public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ParseQuery<User> query = ParseQuery.getQuery(User.class);
        // fromPin limits the query to objects pinned locally under "organizer", so this lookup
        // needs no network. The callback runs on the main thread once the lookup finishes.
        query.fromPin("organizer").getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User object, ParseException e) {
                handleUser(object, e);
            }

            public void handleUser(User user, ParseException e) {
                // Both an error-free empty result and OBJECT_NOT_FOUND lead to ProgramSelection.
                // Any other error only prints the stack trace, so no activity is started and the
                // splash layout stays on screen.
                if (e == null) {
                    // Query finished without error
                    if (user == null) {
                        // No user pinned, creation or signin required
                        Intent i = new Intent(Splash.this, ProgramSelection.class);
                        startActivity(i);
                    } else {
                        // The user is pinned, check if online before checking for updates
                        if (ActivityHelper.isOnline(Splash.this)) {
                            // Offline, the server check is skipped entirely and the pinned copy is
                            // used as it is.
                            checkForUpdates(user);
                        } else {
                            openHomeScreen(user);
                        }
                    }

                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    // No pinned user found
                    Intent i = new Intent(Splash.this, ProgramSelection.class);
                    startActivity(i);
                } else {
                    // Something else went wrong
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Checks if the local version of the user is up to date and updates it if necessary
     * @param user the pinned user
     */
    public void checkForUpdates(User user) {
        // A one-element array lets the callbacks and the timeout Runnable share and change one
        // flag, since captured locals must be final. It is set as soon as the query returns, so the
        // timeout can tell the check already finished, even while the repin still runs.
        final boolean[] updateChecked = new boolean[1];
        updateChecked[0] = false;

        // This is the timestamp of the local pinned copy, captured before the query starts. The
        // server result is compared against it later.
        final Date cachedUpdatedAt = user.getUpdatedAt();
        String username = user.getUsername();
        final ParseQuery<User> query = ParseQuery.getQuery(User.class);
        query.whereEqualTo("username", username);
        query.getFirstInBackground(new GetCallback<User>() {
            @Override
            public void done(User object, ParseException e) {
                handleUser(object, e);
            }

            public void handleUser(final User fetchedUser, ParseException e) {
                // The flag is set before any branching, so even the error path stops the timeout
                // Runnable from opening the home screen a second time.
                updateChecked[0] = true;
                if (e == null) {
                    // Item found
                    // Compare UpdatedAt times
                    Date fetchedUpdatedAt = fetchedUser.getUpdatedAt();
                    // after() is strict. If the server copy was saved five seconds after the local
                    // one, the pin is replaced; if the two times are equal, the local copy is
                    // opened. If the server time were null, this call would throw.
                    if (fetchedUpdatedAt.after(cachedUpdatedAt)) {
                        // Updates available, replace local copy and open
                        User.unpinAllInBackground("organizer", new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    fetchedUser.pinInBackground("organizer", new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                openHomeScreen(fetchedUser);
                                            } else {
                                                e.printStackTrace();
                                                // If repinning fails, the old copy has already been
                                                // unpinned, yet the home screen still opens with the
                                                // old in-memory user.
                                                openHomeScreen(user);
                                            }
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    openHomeScreen(user);
                                }
                            }
                        });
                    } else {
                        // Updates not available, open with local copy
                        openHomeScreen(user);
                    }

                } else {
                    // Something else went wrong
                    e.printStackTrace();
                    // A lookup error, including no server user with this username, opens the home
                    // screen with the local copy.
                    openHomeScreen(user);
                }
            }
        });

        // Set a timeout for the update check
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Open with local copy
                if (!updateChecked[0]) {
                    // Cancelling stops the pending server query before the local copy is opened.
                    query.cancel();
                    openHomeScreen(user);
                }
            }
        }, 6000);

    }

    /**
     * Opens the home screen with the build parameters from the user
     *
     * @param user the user whose parameters are passed on
     */
    public void openHomeScreen(User user) {
        // All values are read from whichever User is passed, either the pinned copy or the freshly
        // fetched one. Each value is forwarded under its own extra key.
        ParseFile backgroundPictureFile = user.getBackgroundPicture();
        String backgroundColor = user.getBackgroundColor();
        String primaryColor = user.getPrimaryColor();
        String secondaryColor = user.getSecondaryColor();
        String textBox = user.getTextBox();
        ParseFile logoPictureFile = user.getLogoPicture();
        boolean hasCalendar = user.hasCalendar();
        boolean hasMessages = user.hasMessages();
        boolean hasCup = user.hasCup();
        boolean hasSongbook = user.hasSongbook();
        boolean hasWebpage = user.hasWebpage();
        boolean hasContacts = user.hasContacts();
        boolean hasUnions = user.hasUnions();
        boolean hasExtraInfo = user.hasExtraInfo();
        String  customCalendarName = user.getCustomCalendarName();
        String  customMessagesName = user.getCustomMessagesName();
        String  customCupName = user.getCustomCupName();
        String  customSongbookName = user.getCustomSongbookName();
        String  customWebpageName = user.getCustomWebpageName();
        String  customContactsName = user.getCustomContactsName();
        String  customUnionsName = user.getCustomUnionsName();
        String  customExtraInfoName = user.getCustomExtraInfoName();
        String username = user.getUsername();
        Date updatedAt = user.getUpdatedAt();
        boolean ads = user.hasAds();
        String hotline = user.getHotline();
        String website = user.getWebsite();
        String evaluation = user.getEvaluation();

        Intent intent = new Intent(Splash.this, HomeScreen.class);
        intent.putExtra("backgroundColor", backgroundColor);
        intent.putExtra("primaryColor", primaryColor);
        intent.putExtra("secondaryColor", secondaryColor);
        intent.putExtra("textBox", textBox);
        intent.putExtra("username", username);
        // A Date is Serializable, so it travels as a serializable extra.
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
        intent.putExtra("customCalendarName", customCalendarName);
        intent.putExtra("customMessagesName", customMessagesName);
        intent.putExtra("customCupName", customCupName);
        intent.putExtra("customSongbookName", customSongbookName);
        intent.putExtra("customWebpageName", customWebpageName);
        intent.putExtra("customContactsName", customContactsName);
        intent.putExtra("customUnionsName", customUnionsName);
        intent.putExtra("customExtraInfoName", customExtraInfoName);

        // Both image extras are added only when the user has the file. HomeScreen receives no
        // logoPicture or backgroundPicture key otherwise.
        if (logoPictureFile != null) {
            String url = logoPictureFile.getUrl();
            // Convert to https scheme
            if (url.startsWith("http:")) {
                // substring(4) drops the leading "http" and keeps the colon onward, so a URL
                // beginning with "http:" becomes one beginning with "https:". URLs that already
                // use https are left unchanged.
                url = "https" + url.substring(4, url.length());
            }
            intent.putExtra("logoPicture", url);
            // Load into an unused view to preload the image
            ImageView dud = new ImageView(Splash.this);
            // The view is never attached to a layout. Loading into it only makes Picasso fetch the
            // image now, so it is ready before the next screen asks for it.
            Picasso.with(Splash.this).load(url).into(dud);

        }

        if (backgroundPictureFile != null) {
            String url = backgroundPictureFile.getUrl();
            if (url.startsWith("http:")) {
                url = "https" + url.substring(4, url.length());
            }

            intent.putExtra("backgroundPicture", url);

            // Transformation class for blurring the background
            final BlurTransformation blurTransformation = new BlurTransformation(Splash.this, 20);

            ImageView dud = new ImageView(Splash.this);
            // Both the plain image and the blurred variant are requested. Picasso treats a
            // transformed request as a separate image, so later plain and blurred loads can each
            // be served from what was fetched here.
            Picasso.with(Splash.this).load(url).into(dud);
            Picasso.with(Splash.this).load(url).transform(blurTransformation).into(dud);

        }
        // The Splash activity is not finished here, so it stays in the back stack beneath
        // HomeScreen.
        startActivity(intent);
    }
}
