/*
 * Checks theme colours, background pictures and ad banners across the screens, each started
 * directly with the extras bundleFromUser builds for a fresh organizer. Pictures come from the
 * fixed PNG in EDGE, either uploaded to the server or served by a local HttpServer, and greys
 * tells a blurred copy from the sharp one by counting grey levels on its middle row. Ad rows are
 * made with ad and deleted in finally blocks, since the ads test expects only its own rows to
 * exist. Views load asynchronously, so conditions are polled with await.
 */
package se.solravia.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import se.solravia.main.Activities.Calendar;
import se.solravia.main.Activities.Contacts;
import se.solravia.main.Activities.Cup;
import se.solravia.main.Activities.ExtraInfo;
import se.solravia.main.Activities.ExtraInfos;
import se.solravia.main.Activities.Information;
import se.solravia.main.Activities.Messages;
import se.solravia.main.Activities.Song;
import se.solravia.main.Activities.Songbook;
import se.solravia.main.Activities.Union;
import se.solravia.main.Activities.Unions;
import se.solravia.main.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad banner and the theme of the screens. */
public class ThemeAdsTest extends AppTest {

    /** A 64x8 grey PNG, black on the left half, white on the right: a sharp edge. */
    private static final byte[] EDGE = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAICAAAAABsCaYDAAAAFElEQVR4"
            + "2mNgIAD+EwAMowYMBwMAHEX/AS39x+gAAAAASUVORK5CYII=", 0);

    /** Uploads the picture with the master key and returns the file for a row. */
    private static JSONObject upload() throws Exception {
        // The raw bytes are posted to the files endpoint with the application id and master key
        // headers.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/edge.png").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "solravia-app");
        c.setRequestProperty("X-Parse-Master-Key", "solravia-master");
        c.setRequestProperty("Content-Type", "image/png");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(EDGE);
        }
        // The \A delimiter makes next return the whole response; adding __type File turns the
        // reply, which carries the url, into a value a row can store as a file.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .put("__type", "File");
    }

    private static String ad(JSONObject banner, int slots, String website) throws Exception {
        // Returns what create returns, used later as the row id to delete.
        return create("Ad", new JSONObject().put("banner", banner).put("slots", slots)
                .put("website", website).toString());
    }

    /** The extras the app builds for the organizer. */
    private static Bundle bundle(String username) throws Exception {
        return ActivityHelper.bundleFromUser(
                ParseQuery.getQuery(User.class).whereEqualTo("username", username).getFirst());
    }

    private static <A extends Activity> A start(Class<A> cls, Bundle bundle) {
        return Robolectric.buildActivity(cls, new Intent().putExtras(bundle)).setup().get();
    }

    /** The grey levels along the middle row of the picture the view shows. */
    private static Set<Integer> greys(ImageView view) throws Exception {
        // await repeats until the view has a drawable, so b is never null below; the drawable must
        // be a BitmapDrawable.
        Bitmap b = await(() -> view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap());
        Set<Integer> greys = new HashSet<>();
        // & 0xff keeps the blue byte of each ARGB pixel, which equals the level for a grey pixel;
        // the sharp picture gives just 0 and 255, a blurred one many values.
        for (int x = 0; x < b.getWidth(); x++) greys.add(b.getPixel(x, b.getHeight() / 2) & 0xff);
        return greys;
    }

    private static PorterDuffColorFilter tint(int color) {
        // Screens are expected to tint with MULTIPLY; assertEquals compares two filters by colour
        // and mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void cupShowsAPrivateAdThatOpensItsWebsite() throws Exception {
        // One ad with a single slot, so it is the only one that can be shown.
        String ad = ad(upload(), 1, "example.org/ad");
        try {
            Cup cup = start(Cup.class, bundle(organizer("", "{\"ads\":true}")));
            ImageView banner = cup.findViewById(R.id.adViewPrivate);
            ListView list = cup.findViewById(R.id.teamList);
            // The list's bottom padding must equal the banner height so its last rows stay clear
            // of the banner.
            await(() -> banner.getDrawable() != null && banner.getHeight() > 0
                    && list.getPaddingBottom() == banner.getHeight());
            assertEquals(View.GONE, cup.findViewById(R.id.adViewGoogle).getVisibility());
            banner.performClick();
            Intent open = shadowOf(cup).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://example.org/ad", open.getDataString());
        } finally {
            request("DELETE", "classes/Ad/" + ad, null);
        }
    }

    @Test
    public void unionsShowTheBlurredPictureTheCustomTitleAndTheTint() throws Exception {
        String username = organizer("", "{\"secondaryColor\":\"#E07A1F\",\"customUnionsName\":\"Our unions\"}");
        create("Union", "{\"username\":\"" + username + "\",\"title\":\"Union A\"}");
        Bundle bundle = bundle(username);
        // backgroundPicture is set by hand to the uploaded file's url rather than coming from the
        // organizer.
        bundle.putString("backgroundPicture", upload().getString("url"));
        Unions unions = start(Unions.class, bundle);
        // Radius 20 spreads the edge over some 40 grey levels.
        assertTrue(greys(unions.findViewById(R.id.unionsBackground)).size() > 20);
        assertEquals("Our unions", ((TextView) unions.findViewById(R.id.tvActivityName)).getText().toString());
        ListView list = unions.findViewById(R.id.unionList);
        // Union rows load asynchronously; the first row's right icon must carry the secondary
        // colour.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(tint(Color.parseColor("#E07A1F")),
                ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iconRight)).getColorFilter());
    }

    @Test
    public void adsWeighBySlotsFallBackToGoogleAndStayOffWhenOff() throws Exception {
        Bundle bundle = bundle(organizer("", "{\"ads\":true}"));
        JSONObject banner = upload();
        // An ad with 0 slots is never picked, so every screen below must open the one with 1 slot.
        String none = ad(banner, 0, "none.example");
        String one = ad(banner, 1, "one.example");
        try {
            for (Class<? extends Activity> cls : Arrays.asList(Calendar.class, Messages.class, Songbook.class,
                    Contacts.class, ExtraInfos.class)) {
                Activity screen = start(cls, bundle);
                ImageView view = screen.findViewById(R.id.adViewPrivate);
                // A click listener on the private banner shows an ad has been chosen and loaded.
                await(view::hasOnClickListeners);
                view.performClick();
                assertEquals("http://one.example", shadowOf(screen).getNextStartedActivity().getDataString());
            }
        } finally {
            request("DELETE", "classes/Ad/" + none, null);
            request("DELETE", "classes/Ad/" + one, null);
        }

        // With both ads deleted, the Google banner must load and pad the layout instead.
        Union union = start(Union.class, bundle);
        AdView google = union.findViewById(R.id.adViewGoogle);
        View layout = union.findViewById(R.id.layoutItem);
        await(() -> google.getAdRequest() != null && google.getHeight() > 0
                && layout.getPaddingBottom() == google.getHeight());
        assertEquals(View.GONE, union.findViewById(R.id.adViewPrivate).getVisibility());

        // Asked with no private ad, the backend would bring the Google ad.
        bundle.putBoolean("ads", false);
        Cup cup = start(Cup.class, bundle);
        // The screen's loading is finished once its progress bar is gone.
        await(() -> cup.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // await serves as a plain 1.5 second wait, giving any late ad load time to show up before
        // the checks.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        AdView off = cup.findViewById(R.id.adViewGoogle);
        assertNull(off.getAdRequest());
        assertEquals(View.GONE, off.getVisibility());
        assertEquals(View.GONE, cup.findViewById(R.id.adViewPrivate).getVisibility());
    }

    @Test
    public void backgroundIsPictureElseColourElseTheLayoutsAndFallsBackToThePlainPicture() throws Exception {
        Bundle bundle = bundle(organizer("", "{\"backgroundColor\":\"#336699\",\"hasContacts\":true}"));
        Information information = start(Information.class, bundle);
        ImageView background = information.findViewById(R.id.informationBackground);
        // A set colour is drawn as the view's background, with no picture in the view.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) background.getBackground()).getColor());
        assertNull(background.getDrawable());
        ListView list = information.findViewById(R.id.informationList);
        // With no secondary colour set, the icon tint is black.
        assertEquals(tint(Color.BLACK),
                ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.iconRight)).getColorFilter());

        // R.color.background is the layouts' own colour, the last fallback.
        int layoutColour = information.getColor(R.color.background);
        bundle.remove("backgroundColor");
        // With neither colour nor picture, Song falls back to the layout colour.
        Song song = start(Song.class, bundle);
        assertEquals(layoutColour, ((ColorDrawable) song.findViewById(R.id.songBackground).getBackground()).getColor());

        // The first request (the blurred load) fails, the second gets the picture.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean first = asked.incrementAndGet() == 1;
            // For the 500 reply, -1 sends no body; the 200 reply sends the PNG with its exact
            // length.
            exchange.sendResponseHeaders(first ? 500 : 200, first ? -1 : EDGE.length);
            if (!first) exchange.getResponseBody().write(EDGE);
            exchange.close();
        });
        server.start();
        try {
            bundle.putString("backgroundColor", "#336699");
            bundle.putString("backgroundPicture", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png");
            ExtraInfo extraInfo = start(ExtraInfo.class, bundle);
            ImageView picture = extraInfo.findViewById(R.id.extraInfoBackground);
            // Only 0 and 255 on the middle row show the plain picture came through, not a blurred
            // copy.
            assertEquals(new HashSet<>(Arrays.asList(0, 255)), greys(picture));
            // Even with backgroundColor set, a picture leaves the layout colour behind it.
            assertEquals(layoutColour, ((ColorDrawable) picture.getBackground()).getColor());
            // Exactly two requests, so the plain load succeeded on its first try.
            assertEquals(2, asked.get());
        } finally {
            // Delay 0 stops the server at once, whether or not the checks passed.
            server.stop(0);
        }
    }
}
