/*
 * Shows one user's events as a list, split into upcoming and past sets fetched with Parse queries
 * that filter on the "username" extra and compare "dateTime" with the current time. onCreate
 * styles the screen from the launching intent's extras through setUpView and then calls
 * loadComingEvents. The overflow menu switches between loadPassedEvents and loadComingEvents, and
 * both fill the same ListView. While offline each loader reads from a local pin, and while online
 * it replaces that pin with the fresh result. Tapping an event copies its fields and the incoming
 * extras into an intent for the Event activity.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.adapters.EventAdapter;
import se.solravia.main.model.Event;

public class Calendar extends Activity {

    /**
     * Holds the intent built by the latest item click; each tap replaces it before starting the
     * Event activity.
     */
    private Intent eventIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Every later step reads keys from this bundle, so without extras nothing is loaded and
        // the user is sent to ProgramSelection with an "error" flag instead.
        if (getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            setUpView(bundle);
            loadComingEvents(bundle);
        } else {
            // If we couldn't load extras, this sends the user back to program selection as a fallback.
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    /**
     * Applies the per-program look from the extras: a custom title if one is given, then a
     * background picture or, failing that, a solid color, then the overflow menu and the ads. A
     * picture wins over a color, and with neither the layout's own background stays. The bundle
     * must hold a non-null "username", because its suffix picks the menu language.
     */
    public void setUpView(final Bundle bundle) {
        final ImageView background = (ImageView) findViewById(R.id.calendarBackground);
        final ImageButton button = (ImageButton) findViewById(R.id.bMore);

        // Setting up custom colored background according to extras from calling activity.
        final String picture = bundle.getString("backgroundPicture");
        String color = bundle.getString("backgroundColor");
        String pColor = bundle.getString("primaryColor");
        String sColor = bundle.getString("secondaryColor");
        String customName = bundle.getString("customCalendarName");

        if(customName != null){
            final CustomTextView title = (CustomTextView) findViewById(R.id.tvActivityName);
            title.setText(customName);
        }
        if (picture != null) {
            BlurTransformation transformation = new BlurTransformation(this, 20);
            Picasso.with(this)
                    .load(picture)
                    .transform(transformation)
                    .into(background, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        // If callback onError() runs, the same picture is requested again
                        // without the blur transformation.
                        @Override
                        public void onError() {
                            Picasso.with(Calendar.this).load(picture).into(background);
                        }
                    });
        } else if (color != null) {
            // Color.parseColor throws IllegalArgumentException for a string that is neither a
            // #-hex color nor a color name it knows.
            background.setBackgroundColor(Color.parseColor(color));
        }

        // Overflow menu setup.
        final PopupMenu popup = new PopupMenu(this, button);
        // A username ending in "eng" selects the English menu, and the same test later picks
        // English titles for the toggle item, so the menu and its titles stay in one language.
        if (bundle.getString("username").endsWith("eng")) {
            popup.inflate(R.menu.menu_calendar_eng);
        } else {
            popup.inflate(R.menu.menu_calendar);
        }

        button.setOnClickListener(new View.OnClickListener() {

            // This flag lives in the button listener, so it keeps its value across clicks. True
            // means the list holds upcoming events and the next toggle fetches past ones.
            boolean showingPassed = true;

            @Override
            public void onClick(final View view) {
                // The menu listener is set again on every click and reads showingPassed from the
                // enclosing listener, so it always sees the current value.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;
                        switch (item.getItemId()) {
                            case R.id.action_toggleEvents:
                                // Trace: on the first tap showingPassed is true, so past events
                                // load, the item is retitled to offer upcoming events and the flag
                                // becomes false. The next tap takes the else branch and reverses
                                // all three.
                                if (showingPassed) {
                                    loadPassedEvents(bundle);
                                    if (bundle.getString("username").endsWith("eng")) {
                                        item.setTitle(R.string.action_showComingEvents_eng);
                                    } else {
                                        item.setTitle(R.string.action_showComingEvents_sv);
                                    }

                                    showingPassed = false;

                                    // The empty-state view is hidden as the new query starts, so a
                                    // message from the previous set doesn't linger; the loader's
                                    // callback shows it again if its own result is empty.
                                    final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
                                    layoutEmpty.setVisibility(View.GONE);

                                    handled = true;
                                } else {

                                    loadComingEvents(bundle);
                                    if (bundle.getString("username").endsWith("eng")) {
                                        item.setTitle(R.string.action_showPassedEvents_eng);
                                    } else {
                                        item.setTitle(R.string.action_showPassedEvents_sv);
                                    }

                                    showingPassed = true;

                                    final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
                                    layoutEmpty.setVisibility(View.GONE);

                                    handled = true;
                                }
                                break;
                        }
                        // Items other than the toggle return false, which leaves them to the menu
                        // system.
                        return handled;
                    }
                });
                popup.show();
            }
        });

        // If ads should show then we'll set up them aswell.
        if (bundle.getBoolean("ads")) {
            final ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            final AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            final ListView listView = (ListView) findViewById(R.id.eventList);
            ActivityHelper.showAds(this, bundle, listView, adViewPrivate, adViewGoogle);
        }
    }

    /**
     * Fetches this user's events with a dateTime after now, oldest first, and binds them to a new
     * EventAdapter with a click listener. On an empty result it clears the list and shows the
     * empty-state view. The query runs in the background, and all UI work happens in its callback.
     */
    public void loadComingEvents(final Bundle bundle) {
        Date currentTime = java.util.Calendar.getInstance().getTime();

        ParseQuery<Event> query = ParseQuery.getQuery(Event.class);
        query.whereEqualTo("username", bundle.getString("username"));
        query.whereGreaterThan("dateTime", currentTime);
        query.orderByAscending("dateTime");

        // Caching from here and on.
        if (!ActivityHelper.isOnline(this)) {
            // Offline, the query reads only from the local pin "comingEvents", which holds the
            // list stored by the last successful online load.
            query.fromPin("comingEvents");
        }

        query.findInBackground(new FindCallback<Event>() {
            @Override
            public void done(final List<Event> list, ParseException e) {
                // The progress bar is hidden on success, on an empty result and on error alike.
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
                if (e == null) {
                    if (!list.isEmpty()) {

                        // Flags each event for the adapter. Every event is marked not archived and
                        // the first is starred and selected. Each later event is selected only
                        // when its date label differs, ignoring case, from the previous event's
                        // label. Example: labels A, A, B give selected at 0 and 2, and starred at
                        // 0.
                        for (int i = 0; i < list.size(); ++i) {
                            final Event event = list.get(i);

                            event.setArchived(false);

                            if (i > 0) {
                                String lastDate = list.get(i - 1).getDateLabel();

                                if (!event.getDateLabel().equalsIgnoreCase(lastDate)) {
                                    event.setSelected(true);
                                }

                            } else if (i == 0) {
                                event.setStarred(true);
                                event.setSelected(true);
                            }
                        }

                        // A new adapter replaces whatever the list held, including the one filled
                        // by loadPassedEvents.
                        EventAdapter adapter = new EventAdapter(Calendar.this, list, bundle);

                        final ListView eventList = (ListView) findViewById(R.id.eventList);
                        eventList.setAdapter(adapter);

                        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                                // The event is read through the adapter, so a tap works on
                                // whichever set the adapter holds at that moment, including past
                                // events loaded later into the same adapter.
                                Event event = (Event) parent.getItemAtPosition(position);
                                String title = event.getTitle();
                                String time = event.getStartTime();
                                String date = event.getDateLabel();
                                String location = event.getLocation();
                                String lat = event.getLat();
                                String lng = event.getLng();
                                boolean hasFood = event.hasFood();
                                String food = event.getFood();
                                boolean hasBring = event.hasBring();
                                String bring = event.getBring();
                                String description = event.getDescription();

                                eventIntent = new Intent(Calendar.this, se.solravia.main.Activities.Event.class);
                                // The incoming extras are copied first so the Event screen gets
                                // the same colors, picture and ads flag. The event fields are
                                // added after them, under the keys that Event.showEvent reads.
                                eventIntent.putExtras(bundle);

                                eventIntent.putExtra("title", title);
                                eventIntent.putExtra("date", date);
                                eventIntent.putExtra("time", time);
                                eventIntent.putExtra("location", location);
                                eventIntent.putExtra("latitude", lat);
                                eventIntent.putExtra("longitude", lng);
                                eventIntent.putExtra("hasFood", hasFood);
                                eventIntent.putExtra("food", food);
                                eventIntent.putExtra("hasBring", hasBring);
                                eventIntent.putExtra("bring", bring);
                                eventIntent.putExtra("description", description);

                                startActivity(eventIntent);
                            }
                        });
                    } else {
                        // Drops the rows of a set shown before, such as the passed events.
                        ((ListView) findViewById(R.id.eventList)).setAdapter(null);
                        final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                    // The pin is refreshed only when online. The old "comingEvents" pin is
                    // removed, and the new list is pinned inside the removal's callback, so a
                    // removal still running can't undo the new pins. An empty list is pinned too,
                    // so the cache then holds no upcoming events.
                    if (ActivityHelper.isOnline(Calendar.this)) {
                        ParseObject.unpinAllInBackground("comingEvents", new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    ParseObject.pinAllInBackground("comingEvents", list);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // On a query error the list keeps its previous content and only the stack
                    // trace is logged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Follows the same flow as loadComingEvents for events at or before now, with these
     * differences: it reuses the list's existing adapter after clearing it or installs an empty
     * one, marks the events archived, stars none, and shows a toast on error.
     */
    public void loadPassedEvents(final Bundle bundle) {
        final Date currentTime = java.util.Calendar.getInstance().getTime();

        final ParseQuery<Event> query = ParseQuery.getQuery(Event.class);
        query.whereEqualTo("username", bundle.getString("username"));
        query.whereLessThanOrEqualTo("dateTime", currentTime);
        query.orderByAscending("dateTime");

        // Caching from here and on.
        if (!ActivityHelper.isOnline(this)) {
            query.fromPin("passedEvents");
        }

        query.findInBackground(new FindCallback<Event>() {
            @Override
            public void done(final List<Event> list, ParseException e) {
                if (e == null) {
                    final ListView listView = (ListView) findViewById(R.id.eventList);
                    // The cast relies on the list's adapter being an EventAdapter or null, which
                    // are the only two values loadComingEvents sets.
                    EventAdapter adapter = (EventAdapter) listView.getAdapter();

                    if (adapter != null) {
                        adapter.clear();
                    } else {
                        adapter = new EventAdapter(Calendar.this, new ArrayList<Event>(), bundle);
                        listView.setAdapter(adapter);
                    }

                    if (!list.isEmpty()) {
                        // Uses the same date-group marking as for upcoming events, but every event
                        // is archived and the first is selected without being starred.
                        for (int i = 0; i < list.size(); ++i) {
                            final Event event = list.get(i);

                            event.setArchived(true);

                            if (i > 0) {
                                String lastDate = list.get(i - 1).getDateLabel();

                                if (!event.getDateLabel().equalsIgnoreCase(lastDate)) {
                                    event.setSelected(true);
                                }

                            } else if (i == 0) {
                                event.setSelected(true);
                            }
                        }
                        // From API level 11 (Honeycomb) on, the events are added in one call;
                        // below it they are added one at a time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            adapter.addAll(list);
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                adapter.add(list.get(i));
                            }
                        }
                    } else {
                        // With no past events, the cleared adapter leaves the list empty and the
                        // empty-state view is shown.
                        final LinearLayout layoutEmpty = (LinearLayout) findViewById(R.id.layoutEmpty);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                    // Refreshes the "passedEvents" pin the same way: unpin first, then pin the new
                    // list once the removal has succeeded.
                    if (ActivityHelper.isOnline(Calendar.this)) {
                        ParseObject.unpinAllInBackground("passedEvents", new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    ParseObject.pinAllInBackground("passedEvents", list);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // The error is logged and the user sees a short toast. The adapter is cleared
                    // only on success, so the list keeps what it showed before.
                    e.printStackTrace();
                    Toast.makeText(Calendar.this, "N\u00e5got gick fel, f\u00f6rs\u00f6k igen senare",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
