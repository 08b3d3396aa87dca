/*
 * Checks the Messages, Cup, Songbook and Song screens against rows posted to the local Parse
 * Server with the master key. Each screen is started with the bundle ActivityHelper.bundleFromUser
 * builds from the organizer as fetched through the SDK. The local rows helper waits for the
 * progress bar to go and then renders every adapter row into joined texts. Tests cover ordering,
 * filtering by organizer, the empty view, tinting, cleared notifications, and the pins that serve
 * each screen when the network is switched off.
 */
package se.solravia.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import se.solravia.main.Activities.Cup;
import se.solravia.main.Activities.Messages;
import se.solravia.main.Activities.Song;
import se.solravia.main.Activities.Songbook;
import se.solravia.main.model.Message;
import se.solravia.main.model.Team;
import se.solravia.main.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, Cup, Songbook and Song against the backend. */
public class ContentJobsTest extends AppTest {

    /**
     * The 10 ms pause keeps createdAt distinct between posts, so ordering by creation time is
     * deterministic; the whole response is returned because a caller reads createdAt from it.
     */
    private static JSONObject post(String className, String username, String fields) throws Exception {
        Thread.sleep(10); // distinct createdAt
        return request("POST", "classes/" + className,
                "{\"username\":\"" + username + "\"," + fields + "}");
    }

    /**
     * Goes through the SDK to the server, so it needs the network to be on.
     */
    private static User fetch(String username) throws Exception {
        return ParseQuery.getQuery(User.class).whereEqualTo("username", username).getFirst();
    }

    private static <A extends Activity> A start(Class<A> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Texts of the ids in the given order, joined with " | ".
     */
    private static String texts(View view, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) texts.add(((TextView) view.findViewById(id)).getText().toString());
        return String.join(" | ", texts);
    }

    /** Waits for the screen's load, then gives each row's texts of the ids. */
    private static List<String> rows(final Activity screen, int listId, int... ids) throws Exception {
        // Only the progress bar is awaited, not a row count, so a null adapter gives an empty list
        // rather than a timeout.
        await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ListView list = screen.findViewById(listId);
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(texts(adapter.getView(i, null, list), ids));
        return rows;
    }

    /**
     * Checks the view's own visibility, not whether its parents show it.
     */
    private static boolean emptyShown(Activity screen) {
        return screen.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messagesShowDatedMessagesAndClearNotifications() throws Exception {
        String org = organizer("", "{}");
        JSONObject made = post("Message", org, "\"message\":\"Hi all\"");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before the screen starts must be gone afterwards.
        notifications.notify(1, new Notification());

        Messages screen = start(Messages.class, ActivityHelper.bundleFromUser(fetch(org)));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // createdAt is read as UTC and formatted in the default time zone with the two spaces the
        // row shows between date and time.
        String date = new SimpleDateFormat("d MMM  HH:mm").format(iso.parse(made.getString("createdAt")));
        assertTrue(rows(screen, R.id.messageList, R.id.tvCreatedAt, R.id.tvMessage)
                .contains(date + " | Hi all"));
        assertFalse(emptyShown(screen));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cupShowsPlaceNameAndScore() throws Exception {
        String org = organizer("", "{}");
        post("Team", org, "\"teamname\":\"Red\",\"score\":42");
        Cup cup = start(Cup.class, ActivityHelper.bundleFromUser(fetch(org)));
        // A single team is placed "1.".
        assertEquals(Arrays.asList("1. | Red | 42"),
                rows(cup, R.id.teamList, R.id.tvPlace, R.id.tvTeamName, R.id.tvScore));
        assertFalse(emptyShown(cup));
    }

    @Test
    public void aTappedSongShowsNameMelodyAndTextWithTheTintedIcon() throws Exception {
        String org = organizer("", "{\"secondaryColor\":\"#E07A1F\"}");
        post("Song", org, "\"songname\":\"Morning\",\"melody\":\"Folk\",\"text\":\"Rise\"");
        Songbook book = start(Songbook.class, ActivityHelper.bundleFromUser(fetch(org)));
        assertEquals(Arrays.asList("Morning"), rows(book, R.id.songList, R.id.tvSongname));
        assertFalse(emptyShown(book));

        ((ListView) book.findViewById(R.id.songList)).performItemClick(null, 0, 0);
        Song song = next(book);
        assertEquals("Morning | Folk | Rise", texts(song.getWindow().getDecorView(),
                R.id.tvSongname, R.id.tvMelody, R.id.tvText));
        // The organizer's secondaryColor tints the melody icon with MULTIPLY.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#E07A1F"), PorterDuff.Mode.MULTIPLY),
                ((ImageView) song.findViewById(R.id.iconMelody)).getColorFilter());
    }

    @Test
    public void eachScreenShowsItsOrganizersRowsInOrder() throws Exception {
        String org = organizer("", "{}"), other = organizer("", "{}");
        String union = "Union news for " + org;
        post("Message", org, "\"message\":\"Older\"");
        // A message under "example-union" is expected among the organizer's own messages.
        post("Message", "example-union", "\"message\":\"" + union + "\"");
        post("Message", org, "\"message\":\"Newer\"");
        post("Message", other, "\"message\":\"Not mine\"");
        for (int score : new int[] {13, 57, 42})
            post("Team", org, "\"teamname\":\"T" + score + "\",\"score\":" + score);
        post("Team", other, "\"teamname\":\"Not mine\",\"score\":99");
        post("Song", org, "\"songname\":\"Mine\"");
        post("Song", other, "\"songname\":\"Not mine\"");
        Bundle extras = ActivityHelper.bundleFromUser(fetch(org));

        List<String> messages = rows(start(Messages.class, extras), R.id.messageList, R.id.tvMessage);
        int newer = messages.indexOf("Newer"), middle = messages.indexOf(union);
        // Messages come newest first, the union one between its neighbours by createdAt. Teams
        // come by score descending, 57, 42, 13, numbered from 1. Rows of the other organizer never
        // appear.
        assertTrue(messages.toString(), 0 <= newer && newer < middle && middle < messages.indexOf("Older"));
        assertFalse(messages.contains("Not mine"));
        assertEquals(Arrays.asList("1. | T57", "2. | T42", "3. | T13"),
                rows(start(Cup.class, extras), R.id.teamList, R.id.tvPlace, R.id.tvTeamName));
        assertEquals(Arrays.asList("Mine"), rows(start(Songbook.class, extras), R.id.songList, R.id.tvSongname));
    }

    @Test
    public void withoutRowsCupAndSongbookShowTheEmptyView() throws Exception {
        Bundle extras = ActivityHelper.bundleFromUser(fetch(organizer("", "{}")));
        Cup cup = start(Cup.class, extras);
        Songbook book = start(Songbook.class, extras);
        assertTrue(rows(cup, R.id.teamList).isEmpty() && rows(book, R.id.songList).isEmpty());
        // With no rows, both screens still finish loading with an empty list and show the empty
        // view.
        assertTrue(emptyShown(cup) && emptyShown(book));
    }

    @Test
    public void offlineTheScreensShowThePinsOfTheLastOnlineLoad() throws Exception {
        String org = organizer("", "{}");
        post("Message", org, "\"message\":\"Pinned\"");
        post("Team", org, "\"teamname\":\"Pinned\",\"score\":1");
        post("Song", org, "\"songname\":\"Pinned\"");
        Bundle extras = ActivityHelper.bundleFromUser(fetch(org));

        // Offline before any online load nothing is pinned yet, so Messages shows only the empty
        // view; the previous network is kept to switch back.
        NetworkInfo online = goOffline();
        Messages unpinned = start(Messages.class, extras);
        assertTrue(rows(unpinned, R.id.messageList).isEmpty() && emptyShown(unpinned));

        useNetwork(online);
        rows(start(Messages.class, extras), R.id.messageList);
        rows(start(Cup.class, extras), R.id.teamList);
        rows(start(Songbook.class, extras), R.id.songList);
        // Each online load pins under its own name; the wait lasts until all three pins hold rows,
        // since pinning happens in the background.
        await(() -> !ParseQuery.getQuery(Message.class).fromPin("messages").find().isEmpty()
                && !ParseQuery.getQuery(Team.class).fromPin("teams").find().isEmpty()
                && !ParseQuery.getQuery(se.solravia.main.model.Song.class).fromPin("songs").find().isEmpty());
        post("Message", org, "\"message\":\"Later\"");
        post("Team", org, "\"teamname\":\"Later\",\"score\":2");
        post("Song", org, "\"songname\":\"Later\"");

        // The rows posted afterwards were never loaded, so offline each screen shows only the
        // pinned row.
        goOffline();
        List<String> messages = rows(start(Messages.class, extras), R.id.messageList, R.id.tvMessage);
        assertTrue(messages.contains("Pinned") && !messages.contains("Later"));
        assertEquals(Arrays.asList("Pinned"), rows(start(Cup.class, extras), R.id.teamList, R.id.tvTeamName));
        assertEquals(Arrays.asList("Pinned"), rows(start(Songbook.class, extras), R.id.songList, R.id.tvSongname));
    }

    @Test
    public void withoutAUsernameMessagesUseThePinnedOrganizer() throws Exception {
        String org = organizer("", "{\"customMessagesName\":\"News\"}");
        post("Message", org, "\"message\":\"Mine\"");
        fetch(org).pin("organizer");
        // A bundle without "username" makes Messages use the user pinned under "organizer",
        // including its customMessagesName as the screen title.
        Bundle noUsername = new Bundle();
        noUsername.putBoolean("ads", false);

        Messages screen = start(Messages.class, noUsername);
        assertTrue(rows(screen, R.id.messageList, R.id.tvMessage).contains("Mine"));
        assertEquals("News", texts(screen.getWindow().getDecorView(), R.id.tvActivityName));
    }
}
