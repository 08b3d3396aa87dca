/*
 * Tests the organizer flow against the server reached through request: organizers are made with
 * the inherited helpers, the app is launched from Splash, and screens are read through their list
 * adapters. The tests share the "organizer" and "songs" pins and the installation's channels,
 * which change behind the screens, so many steps poll with await instead of asserting at once. The
 * private helpers build on each other: where builds the REST filter for update and awaitChannels,
 * tap finds an organizer row for choose, and box and rows read the home menu, whose row 0 is the
 * text box and whose later rows are section names.
 */
package se.solravia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import se.solravia.main.Activities.HomeScreen;
import se.solravia.main.Activities.ProgramSelection;
import se.solravia.main.Activities.Splash;
import se.solravia.main.model.Song;
import se.solravia.main.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrganizerJobsTest extends AppTest {

    @Test
    public void launchOpensThePinnedOrganizerRefreshedFromTheServer() throws Exception {
        // The pin holds textBox "Old" while the server row holds "New", so seeing "New" on the
        // launched screen shows the launch read the server and not only the pin.
        pinnedThenChanged();
        assertEquals("New", box((HomeScreen) launch()).getText().toString());
        // Reading the pin again after resetParse and a fresh onCreate of the application shows the
        // refreshed copy was also written back into the "organizer" pin.
        resetParse();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("New", pinned().getTextBox());
    }

    @Test
    public void choosingAnOrganizerPinsItSubscribesAndOpensItsHomeScreen() throws Exception {
        String u = organizer("", "{\"name\":\"0 chosen\"}");
        // choose taps u in the organizer list that launch reaches from Splash, then returns the
        // HomeScreen that the tap started.
        HomeScreen home = choose(launch(), u);
        assertEquals(u, home.getIntent().getStringExtra("username"));
        assertEquals(u, pinned().getUsername());
        // Subscription is checked on the server's installation row, which can lag behind the
        // screen, hence the wait.
        awaitChannels(u);
    }

    @Test
    public void homeScreenShowsTheThemeAndOpensTheSwitchedOnSections() throws Exception {
        String u = organizer("", "{\"backgroundColor\":\"#112233\",\"primaryColor\":\"#202020\","
                + "\"textBox\":\"Hej\",\"hasCalendar\":true,\"customCalendarName\":\"Schema\","
                + "\"hasCup\":true,\"hasContacts\":true}");
        // The extras come from bundleFromUser, as the app builds them, so the home screen is
        // tested without going through the launch path.
        HomeScreen home = home(ActivityHelper.bundleFromUser(fetch(u)));
        // "#112233" parses to the opaque 0xff112233; the background is read as a ColorDrawable, so
        // a picture background would fail the cast.
        assertEquals(0xff112233, ((ColorDrawable) home.findViewById(R.id.homeScreenBackground)
                .getBackground()).getColor());
        TextView box = box(home);
        assertEquals("Hej", box.getText().toString());
        // White text is expected on the dark primary colour #202020, which becomes the text box
        // background.
        assertEquals(Color.WHITE, box.getCurrentTextColor());
        assertEquals(0xff202020,
                ((GradientDrawable) box.getBackground()).getColor().getDefaultColor());
        ListView list = home.findViewById(R.id.menuList);
        // rows skips row 0, the text box; the calendar shows its custom name while the cup and
        // contacts sections show fixed names, contacts appearing as "Information".
        assertEquals(Arrays.asList("Schema", "Cupen", "Information"), rows(list));
        // Position 1 is the first section row, here the calendar, whose left icon is checked by
        // the resource it was made from.
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.iconLeft);
        assertEquals(R.drawable.ic_calendar, shadowOf(icon.getDrawable()).getCreatedFromResId());
        String[] screens = {"Calendar", "Cup", "Information"};
        for (int i = 0; i < 3; i++) {
            // Clicks start at position 1 because position 0 is the text box; each click must start
            // the matching screen and pass the username on.
            list.performItemClick(null, i + 1, 0);
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The short class name is relative to the package, so the Calendar screen gives
            // ".Activities.Calendar".
            assertEquals(".Activities." + screens[i], opened.getComponent().getShortClassName());
            assertEquals(u, opened.getStringExtra("username"));
        }
    }

    @Test
    public void offlineLaunchUsesThePinnedCopy() throws Exception {
        pinnedThenChanged();
        // With the server unreachable, the extras handed to HomeScreen must come from the pin,
        // which still says "Old".
        goOffline();
        assertEquals("Old", ((HomeScreen) launch()).getIntent().getStringExtra("textBox"));
    }

    @Test
    public void changingOrganizerLeavesTheOldChannelAndPins() throws Exception {
        String u = organizer("", "{\"name\":\"0 old\"}");
        String v = organizer("eng", "{\"name\":\"0 new\"}");
        HomeScreen home = choose(launch(), u);
        awaitChannels(u);
        new Song().pin("songs");
        ListView menu = popup(home);
        // u was made with "" and shows the Swedish label; v, made with "eng", shows the English
        // label checked at the end.
        assertEquals("Byt arrangör", menu.getAdapter().getItem(0).toString());
        // Item 0 leads back to ProgramSelection, which next returns so v can be chosen from it.
        menu.performItemClick(null, 0, 0);
        home = choose((ProgramSelection) next(home), v);
        awaitChannels(v);
        assertEquals(v, pinned().getUsername());
        // No songs left under "songs" shows the switch dropped the data pinned for the previous
        // organizer.
        assertEquals(0, ParseQuery.getQuery(Song.class).fromPin("songs").count());
        assertEquals("Change organizer", popup(home).getAdapter().getItem(0).toString());
    }

    @Test
    public void aFailedStepShowsTheOrganizersAgain() throws Exception {
        String u = organizer("", "{\"name\":\"0 refused\"}");
        ProgramSelection selection = launch();
        // The current class-level permissions are kept as a string both to edit and to restore
        // them; the replace calls only match if the server writes create and update exactly as
        // {"*":true}.
        String allowed = request("GET", "schemas/_Installation", null).get("classLevelPermissions").toString();
        // Without public create and update on installations, saving the subscription fails and the
        // app must report it with a toast.
        request("PUT", "schemas/_Installation", "{\"classLevelPermissions\":"
                + allowed.replace("\"create\":{\"*\":true}", "\"create\":{}").replace("\"update\":{\"*\":true}", "\"update\":{}") + "}");
        try {
            tap(selection, u);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return "Something went wrong, try again later".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restoring in finally keeps later tests, which save installations, working even when
            // the wait throws.
            request("PUT", "schemas/_Installation", "{\"classLevelPermissions\":" + allowed + "}");
        }
        // The same ProgramSelection is still usable after the failure: the organizers are listed
        // again and a second tap succeeds.
        assertEquals(u, choose(selection, u).getIntent().getStringExtra("username"));
    }

    @Test
    public void resumeRebuildsTheMenuOnlyWhenTheServerCopyIsNewer() throws Exception {
        String u = organizer("", "{\"hasCup\":true}");
        ActivityController<HomeScreen> c = Robolectric.buildActivity(HomeScreen.class,
                intent(ActivityHelper.bundleFromUser(fetch(u)))).setup();
        final ListView list = c.get().findViewById(R.id.menuList);
        Object first = list.getAdapter();
        // About two seconds of main-looper idling, 20 rounds of 100 ms, gives a background refresh
        // time to finish before the adapter is compared.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The same adapter object means the menu was not rebuilt while the server copy was
        // unchanged.
        assertSame(first, list.getAdapter());
        update(u, "{\"customCupName\":\"Lagkampen\"}");
        // After the server change, pausing and resuming must rebuild the menu, which then lists
        // only the renamed cup.
        c.pause().resume();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).equals(Arrays.asList("Lagkampen"));
            }
        });
        // A bundle holding only the username, without the other extras bundleFromUser sets, must
        // still end with the server's menu.
        Bundle noDate = new Bundle();
        noDate.putString("username", u);
        final ListView built = home(noDate).findViewById(R.id.menuList);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(built).equals(Arrays.asList("Lagkampen"));
            }
        });
    }

    @Test
    public void evaluationPromptReturnsAfterLaterButNotAfterTheOtherAnswers() throws Exception {
        String u = organizer("", "{\"evaluation\":\"example.org/eval\"}");
        Bundle b = ActivityHelper.bundleFromUser(fetch(u));
        // Only the negative button, the later answer, must bring the prompt back on the next
        // HomeScreen; neutral and positive must not.
        for (int answer : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL,
                AlertDialog.BUTTON_POSITIVE}) {
            HomeScreen home = home(b);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            prompt.getButton(answer).performClick();
            // Idling the main looper lets work posted by the click run before the second screen is
            // built.
            ShadowLooper.idleMainLooper();
            home(b);
            // A different dialog object after the second home(b) means the prompt was shown again.
            boolean asked = ShadowAlertDialog.getLatestAlertDialog() != prompt;
            assertEquals(answer == AlertDialog.BUTTON_NEGATIVE, asked);
            if (answer == AlertDialog.BUTTON_POSITIVE) assertEquals("http://example.org/eval",
                    shadowOf(home).getNextStartedActivity().getDataString());
            // Clearing the "se.solravia" preferences removes what the previous answer left, so
            // each pass starts from a fresh prompt.
            home.getSharedPreferences("se.solravia", 0).edit().clear().commit();
        }
    }

    @Test
    public void homeScreenWithoutUsernameUsesThePinOrWithoutExtrasTheError() throws Exception {
        String u = organizer("", "{\"hasSongbook\":true}");
        fetch(u).pin("organizer");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class,
                intent(new Bundle()).putExtra("username", (String) null)).setup().get();
        assertEquals(Arrays.asList("Sångbok"), rows((ListView) home.findViewById(R.id.menuList)));
        // With no extras at all, next is called for the activity the screen started; the error
        // dialog is then read as the latest dialog shown.
        next(Robolectric.buildActivity(HomeScreen.class).setup().get());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("Something went wrong, choose organizer again",
                shadowOf(error).getMessage().toString());
    }

    /**
     * The result type is inferred from the caller, so an unexpected screen fails with a
     * ClassCastException at the call site.
     */
    private static <A extends Activity> A launch() throws Exception {
        return next(Robolectric.buildActivity(Splash.class).setup().get());
    }

    private static void pinnedThenChanged() throws Exception {
        // Pin and server differ only in textBox: the pin keeps "Old" and the server row gets
        // "New".
        String u = organizer("", "{\"textBox\":\"Old\",\"primaryColor\":\"#202020\"}");
        fetch(u).pin("organizer");
        update(u, "{\"textBox\":\"New\"}");
    }

    private static User fetch(String u) throws Exception {
        // Reads the server row; getFirst throws when no user has that username.
        return ParseQuery.getQuery(User.class).whereEqualTo("username", u).getFirst();
    }

    private static User pinned() throws Exception {
        // Reads the local "organizer" pin, not the server.
        return ParseQuery.getQuery(User.class).fromPin("organizer").getFirst();
    }

    private static String where(String u) throws Exception {
        // u goes into the JSON unescaped, so it must hold no quotes or backslashes; the whole
        // filter is URL-encoded for the query string.
        return "?where=" + URLEncoder.encode("{\"username\":\"" + u + "\"}", "UTF-8");
    }

    private static void update(String u, String json) throws Exception {
        // Two REST calls: the first finds the user's objectId by username, the second sends json
        // to that row; an empty result throws from getJSONObject(0).
        request("PUT", "users/" + request("GET", "users" + where(u), null).getJSONArray("results")
                .getJSONObject(0).getString("objectId"), json);
    }

    /** Waits for the installation of u to hold just the channels u and "js-karen". */
    private static void awaitChannels(final String u) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The installation is looked up by its username field and matched as raw JSON
                // text.
                String saved = request("GET", "installations" + where(u), null).toString();
                // The channels array may come back in either order, so both are accepted; the
                // brackets make any third channel fail the match.
                return saved.contains("[\"" + u + "\",\"js-karen\"]")
                        || saved.contains("[\"js-karen\",\"" + u + "\"]");
            }
        });
    }

    private static Intent intent(Bundle extras) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtras(extras);
    }

    private static HomeScreen home(Bundle extras) {
        // setup drives the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(HomeScreen.class, intent(extras)).setup().get();
    }

    private static HomeScreen choose(ProgramSelection selection, final String u) throws Exception {
        tap(selection, u);
        return next(selection);
    }

    /** Waits for u in the organizer list and taps it. */
    private static void tap(ProgramSelection selection, final String u) throws Exception {
        final ListView list = selection.findViewById(R.id.organizerList);
        // The list fills asynchronously, so the scan is repeated through await; returning null
        // means u is not listed yet.
        int position = await(new Callable<Integer>() {
            public Integer call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    if (((User) list.getAdapter().getItem(i)).getUsername().equals(u)) return i;
                return null;
            }
        });
        // The click needs no view, only the position found above.
        list.performItemClick(null, position, 0);
    }

    private static TextView box(HomeScreen home) {
        ListView list = home.findViewById(R.id.menuList);
        // Row 0 of the home menu is the text box; getView with no recycled view inflates a fresh
        // row to read.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.tvTextbox);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Starting at 1 skips the text box row; every section row must hold a String item or the
        // cast fails.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /** Opens the overflow menu (a support PopupMenu): its list. */
    private static ListView popup(HomeScreen home) {
        home.findViewById(R.id.bMore).performClick();
        // The menu list is the content view of the latest popup window the application has seen.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
    }
}
