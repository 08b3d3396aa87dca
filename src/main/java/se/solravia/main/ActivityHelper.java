package se.solravia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

import se.solravia.main.model.Ad;
import se.solravia.main.model.User;

/**
 * Static helpers shared by the activities.
 */
public class ActivityHelper {

    /**
     * Returns true when there is an active network that is connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Copies the user's settings into a bundle under the keys that Splash and ProgramSelection
     * put on the home screen intent. Picture URLs are rewritten to https.
     */
    public static Bundle bundleFromUser(User user) {
        Bundle bundle = new Bundle();
        bundle.putString("backgroundColor", user.getBackgroundColor());
        bundle.putString("primaryColor", user.getPrimaryColor());
        bundle.putString("secondaryColor", user.getSecondaryColor());
        bundle.putString("textBox", user.getTextBox());
        bundle.putString("username", user.getUsername());
        bundle.putSerializable("updatedAt", user.getUpdatedAt());
        bundle.putBoolean("ads", user.hasAds());
        bundle.putString("hotline", user.getHotline());
        bundle.putString("website", user.getWebsite());
        bundle.putString("evaluation", user.getEvaluation());
        bundle.putBoolean("hasCalendar", user.hasCalendar());
        bundle.putBoolean("hasMessages", user.hasMessages());
        bundle.putBoolean("hasCup", user.hasCup());
        bundle.putBoolean("hasSongbook", user.hasSongbook());
        bundle.putBoolean("hasWebpage", user.hasWebpage());
        bundle.putBoolean("hasContacts", user.hasContacts());
        bundle.putBoolean("hasUnions", user.hasUnions());
        bundle.putBoolean("hasExtraInfo", user.hasExtraInfo());
        bundle.putString("customCalendarName", user.getCustomCalendarName());
        bundle.putString("customMessagesName", user.getCustomMessagesName());
        bundle.putString("customCupName", user.getCustomCupName());
        bundle.putString("customSongbookName", user.getCustomSongbookName());
        bundle.putString("customWebpageName", user.getCustomWebpageName());
        bundle.putString("customContactsName", user.getCustomContactsName());
        bundle.putString("customUnionsName", user.getCustomUnionsName());
        bundle.putString("customExtraInfoName", user.getCustomExtraInfoName());

        // Like the intents, the picture keys are only put when the file exists.
        ParseFile logoPicture = user.getLogoPicture();
        if (logoPicture != null) {
            bundle.putString("logoPicture", httpsUrl(logoPicture.getUrl()));
        }
        ParseFile backgroundPicture = user.getBackgroundPicture();
        if (backgroundPicture != null) {
            bundle.putString("backgroundPicture", httpsUrl(backgroundPicture.getUrl()));
        }
        return bundle;
    }

    /**
     * Converts an http URL to the https scheme, as Splash and ProgramSelection do.
     */
    private static String httpsUrl(String url) {
        if (url.startsWith("http:")) {
            url = "https" + url.substring(4, url.length());
        }
        return url;
    }

    /**
     * Returns the extras of the organizer pinned under "organizer", read synchronously from the
     * local datastore. The bundle is empty when none is pinned or the query fails.
     */
    public static Bundle getOrganizerExtras(Context context) {
        try {
            User user = ParseQuery.getQuery(User.class).fromPin("organizer").getFirst();
            return bundleFromUser(user);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Bundle();
        }
    }

    /**
     * Returns true when the colour's perceived brightness, (299R + 587G + 114B) / 1000, is below
     * the middle of the 0-255 range.
     */
    public static boolean isDarkColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color)
                + 114 * Color.blue(color)) / 1000;
        return brightness < 128;
    }

    /**
     * Shows a banner at the bottom: a private ad picked at random, weighted by its slots, or the
     * Google ad when there is no private one. The list or layout is padded at the bottom by the
     * banner's height so the banner hides none of it.
     */
    public static void showAds(final Activity activity, Bundle settings, final View listOrLayout,
                               final ImageView adViewPrivate, final AdView adViewGoogle) {
        ParseQuery<Ad> query = ParseQuery.getQuery(Ad.class);
        query.findInBackground(new FindCallback<Ad>() {
            @Override
            public void done(List<Ad> ads, ParseException e) {
                Ad ad = null;
                if (e == null) {
                    ad = pickAd(ads);
                } else {
                    e.printStackTrace();
                }

                if (ad != null) {
                    final String website = ad.getWebsite();
                    Picasso.with(activity).load(ad.getBanner().getUrl()).into(adViewPrivate);
                    adViewPrivate.setVisibility(View.VISIBLE);
                    adViewPrivate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = website;
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    });
                    padBelow(listOrLayout, adViewPrivate);
                } else {
                    adViewGoogle.setVisibility(View.VISIBLE);
                    adViewGoogle.loadAd(new AdRequest.Builder().build());
                    padBelow(listOrLayout, adViewGoogle);
                }
            }
        });
    }

    /**
     * Picks one ad at random, each weighted by its slots. Returns null when no ad has a slot.
     */
    private static Ad pickAd(List<Ad> ads) {
        int totalSlots = 0;
        for (Ad ad : ads) {
            totalSlots += ad.getSlots();
        }
        if (totalSlots <= 0) {
            return null;
        }
        int pick = new Random().nextInt(totalSlots);
        for (Ad ad : ads) {
            pick -= ad.getSlots();
            if (pick < 0) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Keeps the view's bottom padding equal to the banner's height, its other padding unchanged.
     */
    private static void padBelow(final View view, View banner) {
        banner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View banner, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int height = bottom - top;
                if (view.getPaddingBottom() != height) {
                    // Posted, since changing the padding asks for a new layout.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                                    view.getPaddingRight(), height);
                        }
                    });
                }
            }
        });
    }
}
