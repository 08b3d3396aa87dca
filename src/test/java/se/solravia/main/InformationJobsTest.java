/*
 * Checks the Information screen and the Contacts, Unions, Union, ExtraInfos, ExtraInfo and Website
 * screens it leads to, against organizers and rows created on the local Parse Server. Information
 * is started with the bundle built from the organizer fetched through the SDK, and each tap is
 * followed with next or checked through the recorded intent. The organizer's flags and custom
 * names decide which rows Information lists. The tests cover link schemes, the hotline buttons,
 * back navigation in the web view, the contacts pin used offline, and empty lists.
 */
package se.solravia.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.solravia.main.Activities.Contacts;
import se.solravia.main.Activities.ExtraInfo;
import se.solravia.main.Activities.ExtraInfos;
import se.solravia.main.Activities.Information;
import se.solravia.main.Activities.Union;
import se.solravia.main.Activities.Unions;
import se.solravia.main.Activities.Website;
import se.solravia.main.model.Contact;
import se.solravia.main.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InformationJobsTest extends AppTest {

    /** Information started with the bundle the app builds from the fetched organizer. */
    private static Information information(String username) throws Exception {
        // Fetched through the SDK, so the network must be on when this runs.
        User user = ParseQuery.getQuery(User.class).whereEqualTo("username", username).getFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Information.class)
                .putExtras(ActivityHelper.bundleFromUser(user));
        return Robolectric.buildActivity(Information.class, intent).setup().get();
    }

    /** Taps the row at the position and brings up the screen it opens. */
    private static <A extends Activity> A tap(Activity from, int listId, int position) throws Exception {
        ((ListView) from.findViewById(listId)).performItemClick(null, position, 0);
        // The tap's null view and zero id are ignored by the checks; only the position picks the
        // row.
        return next(from);
    }

    /** The text of the view with the id in each row, once the list has rows. */
    private static List<String> rows(final ListView list, int id) throws Exception {
        // Waits for at least one row, so it is not meant for lists expected to stay empty.
        await(() -> list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    private static String text(Object parent, int id) {
        // Looks up the id in an Activity or a View, whichever parent is.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Concatenated JSON without escaping, so fields must be a valid fragment holding no stray
     * quote.
     */
    private static String row(String className, String username, String fields) throws Exception {
        return create(className, "{\"username\":\"" + username + "\"," + fields + "}");
    }

    @Test
    public void informationListsThePartsAndOpensEachWithTheBundle() throws Exception {
        // All four flags give the four rows in a fixed order. Each tap is checked only through its
        // recorded intent, which must name the right screen and carry the organizer's username, so
        // none of those screens is started.
        String org = organizer("", "{\"hasContacts\":true,\"hasUnions\":true,\"hasWebpage\":true,\"hasExtraInfo\":true}");
        Information info = information(org);
        assertEquals(Arrays.asList("Kontakter", "Kårer", "Hemsida", "Extra info"),
                rows(info.findViewById(R.id.informationList), R.id.tvActivityName));
        Class<?>[] screens = {Contacts.class, Unions.class, Website.class, ExtraInfos.class};
        for (int i = 0; i < screens.length; i++) {
            ((ListView) info.findViewById(R.id.informationList)).performItemClick(null, i, 0);
            Intent intent = shadowOf(info).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(org, intent.getStringExtra("username"));
        }
    }

    @Test
    public void websiteLoadsTheSiteAndBackWalksTheHistoryThenCloses() throws Exception {
        String org = organizer("", "{\"hasWebpage\":true,\"website\":\"solravia.example/info\"}");
        Website site = tap(information(org), R.id.informationList, 0);
        WebView web = site.findViewById(R.id.webView);
        assertEquals("http://solravia.example/info", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://solravia.example/info");
        shadowOf(web).pushEntryToHistory("http://solravia.example/more");
        // With two history entries the first back press goes back once and keeps the screen; the
        // second finishes it.
        site.findViewById(R.id.bBack).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(site.isFinishing());
        site.findViewById(R.id.bBack).performClick();
        assertTrue(site.isFinishing());
    }

    @Test
    public void contactsListTheOrganizersContactsAndStayOfflineFromThePin() throws Exception {
        String org = organizer("", "{\"hasContacts\":true}");
        row("Contact", org, "\"name\":\"Bertil\",\"email\":\"b@solravia.example\",\"phone\":\"0702\"");
        row("Contact", org, "\"name\":\"Anna\",\"email\":\"a@solravia.example\",\"phone\":\"0701\"");
        // A username that differs by one character must not share rows with the organizer.
        row("Contact", org + "x", "\"name\":\"Other\"");
        ListView list = tap(information(org), R.id.informationList, 0).findViewById(R.id.contactList);
        // Contacts come ordered by name, Anna before Bertil, even though Bertil was created first.
        assertEquals(Arrays.asList("Anna", "Bertil"), rows(list, R.id.tvName));
        assertEquals(Arrays.asList("a@solravia.example", "b@solravia.example"), rows(list, R.id.tvEmail));
        assertEquals(Arrays.asList("0701", "0702"), rows(list, R.id.tvPhone));

        // Waits until the online load has pinned both contacts, since the offline screen reads
        // only from that pin.
        await(() -> ParseQuery.getQuery(Contact.class).fromPin("contacts").count() == 2);
        goOffline();
        list = tap(information(org), R.id.informationList, 0).findViewById(R.id.contactList);
        assertEquals(Arrays.asList("Anna", "Bertil"), rows(list, R.id.tvName));
    }

    @Test
    public void unionsListTheUnionsAndATapShowsOneWithItsLink() throws Exception {
        String org = organizer("", "{\"hasUnions\":true,\"website\":\"org.solravia.example\"}");
        row("Union", org, "\"title\":\"Teknologkåren\",\"description\":\"För teknologer\",\"website\":\"tk.solravia.example\"");
        Unions unions = tap(information(org), R.id.informationList, 0);
        assertEquals(Arrays.asList("Teknologkåren"), rows(unions.findViewById(R.id.unionList), R.id.tvTitle));
        Union union = tap(unions, R.id.unionList, 0);
        assertEquals("Teknologkåren", text(union, R.id.tvTitle));
        assertEquals("För teknologer", text(union, R.id.tvDescription));
        union.findViewById(R.id.iconOpenWebpage).performClick();
        Website site = next(union);
        assertEquals("http://tk.solravia.example", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void extraInfosListTheItemsAndATapShowsOne() throws Exception {
        String org = organizer("", "{\"hasExtraInfo\":true}");
        row("ExtraInfo", org, "\"title\":\"Boende\",\"description\":\"Fråga oss om rum\"");
        ExtraInfos infos = tap(information(org), R.id.informationList, 0);
        assertEquals(Arrays.asList("Boende"), rows(infos.findViewById(R.id.extraInfoList), R.id.tvTitle));
        ExtraInfo info = tap(infos, R.id.extraInfoList, 0);
        assertEquals("Boende", text(info, R.id.tvTitle));
        assertEquals("Fråga oss om rum", text(info, R.id.tvDescription));
    }

    @Test
    public void informationShowsOnlySwitchedOnPartsAndTheHotlineOnlyWhenSet() throws Exception {
        // Only switched-on parts are listed, and customExtraInfoName replaces the default label;
        // with no hotline, both hotline buttons are GONE.
        Information info = information(organizer("", "{\"hasUnions\":true,\"hasExtraInfo\":true,\"customExtraInfoName\":\"Bra att veta\"}"));
        assertEquals(Arrays.asList("Kårer", "Bra att veta"), rows(info.findViewById(R.id.informationList), R.id.tvActivityName));
        assertEquals(View.GONE, info.findViewById(R.id.bText).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.bCall).getVisibility());
        assertTrue(tap(info, R.id.informationList, 1) instanceof ExtraInfos);

        // The hotline is trimmed before it goes into the sms: and tel: URIs.
        info = information(organizer("", "{\"hotline\":\" +46701 \"}"));
        info.findViewById(R.id.bText).performClick();
        assertEquals("sms:+46701", shadowOf(info).getNextStartedActivity().getDataString());
        info.findViewById(R.id.bCall).performClick();
        assertEquals("tel:+46701", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void unionLinkKeepsItsSchemeAndWithoutOneTheIconIsGreyAndInert() throws Exception {
        String org = organizer("", "{\"hasUnions\":true,\"website\":\"org.solravia.example\"}");
        // sortOrder gives the list order A, B, C. A link that already has a scheme is loaded
        // unchanged, while an empty or missing one greys the icon with SRC_ATOP and a click starts
        // nothing.
        row("Union", org, "\"title\":\"A\",\"sortOrder\":1,\"website\":\"https://a.solravia.example\"");
        row("Union", org, "\"title\":\"B\",\"sortOrder\":2,\"website\":\"\"");
        row("Union", org, "\"title\":\"C\",\"sortOrder\":3");
        Unions unions = tap(information(org), R.id.informationList, 0);
        assertEquals(Arrays.asList("A", "B", "C"), rows(unions.findViewById(R.id.unionList), R.id.tvTitle));
        Union union = tap(unions, R.id.unionList, 0);
        union.findViewById(R.id.iconOpenWebpage).performClick();
        Website site = next(union);
        assertEquals("https://a.solravia.example", shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl());
        for (int i = 1; i < 3; i++) {
            union = tap(unions, R.id.unionList, i);
            ImageView icon = union.findViewById(R.id.iconOpenWebpage);
            assertEquals(new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
            icon.performClick();
            assertNull(shadowOf(union).getNextStartedActivity());
        }
    }

    @Test
    public void emptyListsShowTheEmptyView() throws Exception {
        // Without hasWebpage the three screens sit at positions 0 to 2. Each list is expected to
        // stay empty, so the empty view is awaited instead of rows, and the progress bar must be
        // gone by then.
        Information info = information(organizer("", "{\"hasContacts\":true,\"hasUnions\":true,\"hasExtraInfo\":true}"));
        int[] lists = {R.id.contactList, R.id.unionList, R.id.extraInfoList};
        for (int i = 0; i < lists.length; i++) {
            final Activity screen = tap(info, R.id.informationList, i);
            await(() -> screen.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
            assertEquals(0, ((ListView) screen.findViewById(lists[i])).getAdapter().getCount());
        }
    }
}
