/*
 * Checks the organizer list that Splash leads to when nothing is pinned: of two new organizers,
 * the one whose app field is changed to "other" must not be listed. The list fills asynchronously,
 * so the test waits for rows, then reads each row's shown name.
 */
package se.solravia.main;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import se.solravia.main.Activities.ProgramSelection;
import se.solravia.main.Activities.Splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void withNothingPinnedSplashListsTheOrganizers() throws Exception {
        String listed = organizer("", "{\"name\":\"Aaa listed\"}");
        String other = organizer("", "{\"name\":\"Aaa other\"}");
        // Finds other's objectId by username, then sets its app field to "other" with a PUT on
        // that row.
        request("PUT", "users/" + request("GET", "users?where="
                + java.net.URLEncoder.encode("{\"username\":\"" + other + "\"}", "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId"), "{\"app\":\"other\"}");

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ProgramSelection selection = next(splash);
        final ListView list = selection.findViewById(R.id.organizerList);
        // The wait ends at the first row, so the check assumes the rows arrive together.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        List<String> names = new ArrayList<String>();
        // Names are read from the rendered rows, so the check covers the text shown rather than
        // the User objects.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.tvOrganizer)).getText().toString());
        assertTrue(names.contains("Aaa listed"));
        assertFalse(names.contains("Aaa other"));
    }
}
