/*
 * Drives the calendar, event and map screens of the app against the local Parse Server. Each test
 * seeds an organizer and its events over REST and then starts Calendar with the bundle built from
 * that user as fetched through the Parse SDK. Taps on rows, the overflow popup, the map row and
 * dialog buttons are followed with next or the shadows' records of started activities. Checks are
 * made on rendered rows, texts, tints, toasts and the map view's text. Connectivity is switched
 * through the shadow ConnectivityManager to exercise what the screens show from the local
 * datastore offline.
 */
package se.solravia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import se.solravia.main.Activities.Calendar;
import se.solravia.main.Activities.Map;
import se.solravia.main.model.Event;
import se.solravia.main.model.User;

import static java.time.ZoneOffset.UTC;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class CalendarJobsTest extends AppTest {

    /**
     * JSON fragment appended after dateTime in event; it starts with a comma for that reason, and
     * lat and lng are strings.
     */
    static final String PLACE = ",\"location\":\"Hall\",\"lat\":\"57.78\",\"lng\":\"14.16\"";

    /**
     * Start of today in UTC shifted by days, at the given hour, so day(2, 10) is 10:00 UTC two
     * days on and day(-2, 10) lies in the past.
     */
    static Instant day(int days, int hour) {
        return LocalDate.now(UTC).plusDays(days).atTime(hour, 0).toInstant(UTC);
    }

    /**
     * The heading a row or event screen shows for a day, formatted in UTC with the default locale;
     * it depends only on the date, so label(day(2, 0)) equals the heading of day(2, 10).
     */
    static String label(Instant when) {
        return DateTimeFormatter.ofPattern("EEEE d MMMM").format(when.atZone(UTC));
    }

    /**
     * Body built by plain concatenation with no escaping, so title must hold no quote; dateTime
     * uses the Parse Date form with the Instant's ISO text, and more must be empty or start with a
     * comma.
     */
    static void event(String user, String title, Instant when, String more) throws Exception {
        create("Event", "{\"username\":\"" + user + "\",\"title\":\"" + title
                + "\",\"dateTime\":{\"__type\":\"Date\",\"iso\":\"" + when + "\"}" + more + "}");
    }

    /**
     * The user comes through the SDK from the server, so the bundle carries whatever
     * ActivityHelper.bundleFromUser takes from a real row.
     */
    static Calendar calendar(String user) throws Exception {
        Bundle bundle = ActivityHelper.bundleFromUser(ParseQuery.getQuery(User.class)
                .whereEqualTo("username", user).getFirst());
        return Robolectric.buildActivity(Calendar.class, new Intent(getApplication(), Calendar.class)
                .putExtras(bundle)).setup().get();
    }

    /**
     * Ready only when the adapter holds exactly count rows and the progress bar is gone; await
     * retries on null, so a wrong count ends in a timeout.
     */
    static ListView rows(Activity calendar, int count) throws Exception {
        ListView list = calendar.findViewById(R.id.eventList);
        return await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && calendar.findViewById(R.id.progressBar).getVisibility() == View.GONE ? list : null);
    }

    /**
     * Null for a hidden view, which shows as "null" in the strings shown builds.
     */
    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Each row renders as "dateLabel|title|starVisible|alpha", for example "null|Noon|false|1.0"
     * for a row whose day heading is hidden.
     */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tvDateLabel) + "|" + text(row, R.id.tvTitle) + "|" + (row.findViewById(
                    R.id.iconStar).getVisibility() == View.VISIBLE) + "|" + row.findViewById(R.id.layoutItem).getAlpha());
        }
        return out;
    }

    /**
     * Depth-first search returning the first ListView under view, or null.
     */
    static ListView find(View view) {
        ListView list = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; list == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            list = find(((ViewGroup) view).getChildAt(i));
        return list;
    }

    /**
     * The popup is taken as the newest window view after clicking bMore, and its ListView holds
     * the menu items.
     */
    static ListView popup(Activity calendar) {
        calendar.findViewById(R.id.bMore).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1));
    }

    /**
     * Taps the first menu item, then reopens the popup and returns that item's new title, which is
     * what the next tap would switch to.
     */
    static String toggle(Activity calendar) {
        popup(calendar).performItemClick(null, 0, 0);
        return ((MenuItem) popup(calendar).getAdapter().getItem(0)).getTitle().toString();
    }

    /**
     * One event tomorrow at 18:00 UTC for a fresh organizer, opened by tapping the calendar's only
     * row.
     */
    static Activity openEvent(String organizerJson, String more) throws Exception {
        String user = organizer("", organizerJson);
        event(user, "Party", day(1, 18), more);
        Calendar calendar = calendar(user);
        rows(calendar, 1).performItemClick(null, 0, 0);
        return next(calendar);
    }

    /**
     * Installing the package only when playServices is set decides whether the map screen finds
     * the services or offers the install.
     */
    static Map openMap(boolean playServices) throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        if (playServices) shadowOf(getApplication().getPackageManager()).installPackage(gms);
        Activity event = openEvent("{}", PLACE);
        event.findViewById(R.id.layoutShowMap).performClick();
        return next(event);
    }

    /**
     * The cast shows that the view with id map is a TextView here; its text lists the marker,
     * camera and location lines the tests compare.
     */
    static String mapText(Map map) {
        return ((TextView) map.findViewById(R.id.map)).getText().toString();
    }

    /**
     * button1 is the dialog's positive button; idling the looper lets the work its click posts run
     * before the caller checks.
     */
    static void tapPositive() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Soon is two minutes ahead and Just now two minutes behind, so both sit on either side of now
     * without being on different days from those labels. The upcoming list is ascending, the star
     * shows only on Soon, and Noon hides its heading as it shares a day with Morning. Passed rows
     * come oldest first at alpha 0.5. The username suffix "eng" goes with English menu titles,
     * whereas the organizers with no suffix in other tests get different titles.
     */
    @Test
    public void calendarListsComingEventsByDayAndTogglesToPassedOnes() throws Exception {
        String user = organizer("eng", "{}");
        Instant soon = Instant.now().plusSeconds(120), justNow = soon.minusSeconds(240);
        event(user, "Soon", soon, "");
        event(user, "Morning", day(2, 10), "");
        event(user, "Noon", day(2, 12), "");
        event(user, "Just now", justNow, "");
        event(user, "Old", day(-2, 10), "");
        Calendar calendar = calendar(user);
        assertEquals(List.of(label(soon) + "|Soon|true|1.0", label(day(2, 0)) + "|Morning|false|1.0",
                "null|Noon|false|1.0"), shown(rows(calendar, 3)));
        assertEquals("Show upcoming events", toggle(calendar));
        assertEquals(List.of(label(day(-2, 0)) + "|Old|false|0.5", label(justNow) + "|Just now|false|0.5"),
                shown(rows(calendar, 2)));
        assertEquals("Show passed events", toggle(calendar));
        rows(calendar, 3);
    }

    /**
     * The organizer's secondaryColor #FF0000 becomes the opaque ARGB 0xFFFF0000 that tints the
     * time icon with MULTIPLY.
     */
    @Test
    public void eventShowsEveryFieldWithTintedIcons() throws Exception {
        Activity event = openEvent("{\"secondaryColor\":\"#FF0000\"}", PLACE
                + ",\"food\":\"Pizza\",\"bring\":\"Card\",\"description\":\"Fun\"");
        View root = event.getWindow().getDecorView();
        assertEquals(List.of("Party", label(day(1, 18)), "18:00", "Hall", "Pizza", "Card", "Fun"),
                List.of(text(root, R.id.tvTitle), text(root, R.id.tvDate), text(root, R.id.tvTime),
                        text(root, R.id.tvLocation), text(root, R.id.tvFood), text(root, R.id.tvBring),
                        text(root, R.id.tvDescription)));
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY),
                ((ImageView) event.findViewById(R.id.iconTime)).getColorFilter());
    }

    /**
     * Permission is granted and the result handed in with request code 1, after which the marker
     * and camera sit on the event's coordinates at zoom 17. A Map started with no intent centres
     * instead on the last known GPS location and shows no marker.
     */
    @Test
    public void mapAsksForLocationThenMarksTheEvent() throws Exception {
        Map map = openMap(true);
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        shadowOf(getApplication()).grantPermissions(asked);
        map.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Marker: Hall (57.78, 14.16)\nCamera: 57.78, 14.16 zoom 17.0\nMy location: on", mapText(map));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(57.7);
        here.setLongitude(14.1);
        shadowOf(map.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        assertEquals("Camera: 57.7, 14.1 zoom 17.0\nMy location: on",
                mapText(Robolectric.buildActivity(Map.class).setup().get()));
    }

    /**
     * With only a passed event the upcoming view is empty, the toggle shows that one row and hides
     * the empty view, and toggling back restores the empty view with a list count of 0.
     */
    @Test
    public void passedEventsShowWithNoComingOnesAndTheEmptyViewOtherwise() throws Exception {
        String user = organizer("", "{}");
        event(user, "Old", day(-2, 10), "");
        Calendar calendar = calendar(user);
        View empty = calendar.findViewById(R.id.layoutEmpty);
        await(() -> empty.isShown());
        assertEquals("Visa kommande evenemang", toggle(calendar));
        assertEquals(List.of(label(day(-2, 0)) + "|Old|false|0.5"), shown(rows(calendar, 1)));
        assertFalse(empty.isShown());
        assertEquals("Visa passerade evenemang", toggle(calendar));
        await(() -> empty.isShown());
        assertEquals(0, ((ListView) calendar.findViewById(R.id.eventList)).getCount());
    }

    /**
     * Loading both the upcoming and the passed set online leaves both events in the local
     * datastore. The event created after that is never fetched, so offline each set still holds
     * one row.
     */
    @Test
    public void offlineTheCalendarShowsTheSetsPinnedOnline() throws Exception {
        String user = organizer("", "{}");
        event(user, "Coming", day(1, 10), "");
        event(user, "Passed", day(-1, 10), "");
        Calendar online = calendar(user);
        rows(online, 1);
        toggle(online);
        await(() -> ParseQuery.getQuery("Event").fromLocalDatastore().count() == 2);
        event(user, "Unpinned", day(2, 10), "");
        goOffline();
        Calendar offline = Robolectric.buildActivity(Calendar.class, online.getIntent()).setup().get();
        assertEquals("Coming", ((Event) rows(offline, 1).getItemAtPosition(0)).getTitle());
        toggle(offline);
        await(() -> "Passed".equals(((Event) rows(offline, 1).getItemAtPosition(0)).getTitle()));
    }

    /**
     * Only lat is given and food is empty, so the food and bring rows hide and a tap on the map
     * row starts nothing.
     */
    @Test
    public void withoutBothCoordinatesTheMapRowIsInertAndEmptyRowsHide() throws Exception {
        Activity event = openEvent("{}", ",\"lat\":\"57.78\",\"food\":\"\"");
        assertFalse(event.findViewById(R.id.layoutFood).isShown() || event.findViewById(R.id.layoutBring).isShown());
        event.findViewById(R.id.layoutShowMap).performClick();
        assertNull(shadowOf(event).getNextStartedActivity());
    }

    /**
     * Without the services package the map text stays empty, and the dialog's positive button
     * opens the store app on the services' page.
     */
    @Test
    public void withoutPlayServicesTheMapOffersTheInstall() throws Exception {
        Map map = openMap(false);
        assertEquals("", mapText(map));
        tapPositive();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals("com.android.vending http://play.google.com/store/apps/details?id=com.google.android.gms",
                store.getPackage() + " " + store.getDataString());
    }

    /**
     * A refusal shows a toast and leaves the map empty. Once the rationale flag is set, a new map
     * screen shows an explanation dialog first, and its positive button asks again with request
     * code 1.
     */
    @Test
    public void refusedLocationIsExplainedBeforeAskingAgain() throws Exception {
        Map map = openMap(true);
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        map.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Eftersom tillåtelse ej givits kan platsen inte visas", ShadowToast.getTextOfLatestToast());
        assertEquals("", mapText(map));
        for (String permission : asked)
            shadowOf(map.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        Map again = openMap(true);
        assertEquals("För att visa platsen krävs tillåtelse",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        tapPositive();
        assertEquals(1, shadowOf(again).getLastRequestedPermission().requestCode);
    }
}
