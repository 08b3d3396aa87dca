/*
 * run fakes a device, starts Splash through Robolectric, then alternates between follow, which
 * waits for the screen to settle and prints what it shows, and tap, which searches the view tree
 * for the requested text. texts and tap walk the tree alike: hidden views are skipped and each
 * list row is rendered anew from its adapter. Every printed line begins with "|".
 */
package se.solravia.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import se.solravia.main.Activities.Splash;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do (scripts/start.sh): the launcher activity Splash against the
 * running backend, then follows each screen it opens and prints its texts, list rows and the
 * pictures its views show. The system property "taps" (texts separated by "|") names the rows or
 * buttons to tap in turn.
 */
public class AppLauncher extends AppTest {

    @Test
    public void run() throws Exception {
        // The device: a phone with Google Play Services that lets the app know its location.
        PackageInfo playServices = new PackageInfo();
        // Installing a package under this name makes the package manager report Play Services as
        // present.
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup drives Splash through create, start and resume until it is visible.
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        String taps = System.getProperty("taps", "");
        screen = follow(screen);
        // An empty property means no taps. The pattern escapes "|" because split takes a regular
        // expression: "A|B" gives the taps A and B.
        for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
            System.out.println("| tap \"" + tap + "\"");
            if (!tap(screen.getWindow().getDecorView(), tap)) {
                System.out.println("|   nothing shows \"" + tap + "\"");
                break;
            }
            screen = follow(screen);
        }
    }

    /** Prints the screen the activity opens next, or itself when it opens none. */
    private Activity follow(final Activity from) throws Exception {
        Activity screen = from;
        try {
            // An AssertionError from next is taken to mean no new activity started, so the current
            // screen is printed again.
            screen = next(from);
        } catch (AssertionError noneStarted) {
            // stays on this screen
        }
        final View root = screen.getWindow().getDecorView();
        // Loading counts as over once no ProgressBar in the window is shown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !loading(root);
            }
        });
        // Measured from the end of loading, this adds a fixed 1.5 seconds for pictures still
        // arriving.
        final long loaded = System.currentTimeMillis();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > loaded + 1500; // for the pictures
            }
        });
        System.out.println("| screen " + screen.getClass().getSimpleName());
        List<String> lines = new ArrayList<String>();
        texts(root, lines, "|   ");
        // The latest dialog may belong to an earlier screen, so it is printed only while still
        // showing, after the screen's own lines.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            texts(dialog.getWindow().getDecorView(), lines, "|   dialog: ");
        for (String line : lines) System.out.println(line);
        return screen;
    }

    private static boolean loading(View view) {
        // isShown is true only if the bar and every ancestor are visible, so a bar inside a hidden
        // layout does not count.
        if (view instanceof ProgressBar) return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (loading(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static void texts(View view, List<String> lines, String prefix) {
        // A view that is invisible or gone is skipped along with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<String>();
                // Each row is rendered anew with no view to recycle, so rows off the screen are
                // printed too; a row whose texts are all empty is left out.
                texts(adapter.getView(i, null, list), row, "");
                if (!row.isEmpty()) lines.add(prefix + "row: " + join(row));
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((ImageView) view).getDrawable().getClass() != BitmapDrawable.class) {
            // a picture Picasso loaded
            Bitmap picture = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            // Only BitmapDrawable subclasses pass the test above, so a plain BitmapDrawable set
            // from resources is not listed. getResourceEntryName throws
            // Resources.NotFoundException for a view without an id.
            lines.add(prefix + view.getResources().getResourceEntryName(view.getId()) + ": picture "
                    + picture.getWidth() + "x" + picture.getHeight());
        } else if (view instanceof WebView) {
            lines.add(prefix + "page " + ((WebView) view).getUrl());
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are dropped and line breaks flattened: "A\nB" prints as "A / B".
            if (text.length() > 0) lines.add(prefix + text.toString().replace("\n", " / "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), lines, prefix);
        }
    }

    private static String join(List<String> parts) {
        StringBuilder s = new StringBuilder();
        // The separator goes before every part but the first: a, b and c join to "a | b | c".
        for (String part : parts) s.append(s.length() > 0 ? " | " : "").append(part);
        return s.toString();
    }

    /** Taps the list row or the view that shows the text (or has it as content description). */
    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<String>();
                texts(list.getAdapter().getView(i, null, list), row, "");
                // A row matches when one of its texts equals the tap text exactly; the first
                // matching row is clicked, and the tap counts as made even when performItemClick
                // reports no listener.
                if (row.contains(text))
                    return list.performItemClick(null, i, list.getAdapter().getItemId(i)) || true;
            }
        }
        // && binds tighter than ||, so this matches a content description on any view, or the text
        // of a TextView. When no view up the chain has a click listener, the search goes on into
        // the children.
        if (text.equals(view.getContentDescription())
                || view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            // the touch goes to the view, or else to the nearest parent that takes clicks
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
