/*
 * Builds the organizer's home screen: a themed background, a header above a menu list, and entries
 * that open the calendar, messages, cup, songbook and information screens. The settings come as a
 * Bundle: the launching intent's extras when they carry a "username", otherwise
 * ActivityHelper.getOrganizerExtras. onCreate builds the screen once and may offer an evaluation
 * prompt. onResume fetches the user with Parse and, when the server copy is newer, re-pins it
 * under "organizer" and rebuilds the screen from it. setupHeader must run before setupMenu each
 * time, since it replaces the headerView that setupMenu attaches.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;
import se.solravia.main.adapters.MenuAdapter;
import se.solravia.main.model.User;

public class HomeScreen extends Activity {

	/**
	 * Header currently attached to the menu list, kept so the next setupHeader call can detach it
	 * before a new one is inflated.
	 */
	private View headerView;
	/**
	 * Kept as a field so onPause can dismiss the evaluation prompt.
	 */
	private AlertDialog evaluationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);

		ParseAnalytics.trackAppOpenedInBackground(this.getIntent());

		if (this.getIntent().getExtras() != null) {
			Bundle extras = this.getIntent().getExtras();

			// A "username" marks extras that carry the organizer's own settings; otherwise the
			// settings are read through ActivityHelper.getOrganizerExtras.
			if (extras.getString("username") != null) {

				final SharedPreferences prefs = this.getSharedPreferences("se.solravia", Context.MODE_PRIVATE);
				boolean evaluated = prefs.getBoolean("se.solravia.evaluated", false);

				// The prompt appears only when "evaluation" is non-null, not empty and not a
				// single space, and the "se.solravia.evaluated" preference is still false.
				if (extras.getString("evaluation") != null
						&& (!extras.getString("evaluation").isEmpty()
						&& !extras.getString("evaluation").equals(" ")) && !evaluated) {

					String evaluation = extras.getString("evaluation");
					if (!evaluation.startsWith("http://") && !evaluation.startsWith("https://"))
						evaluation = "http://" + evaluation;

					final String evaluationUrl = evaluation;

					evaluationDialog = new AlertDialog.Builder(this).create();
					evaluationDialog.setMessage("An evaluation of the app is available, do you want to do it now?");
					evaluationDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Okay!",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Accepting stores the flag before opening the link, so the
									// prompt is not shown on later launches.
									prefs.edit().putBoolean("se.solravia.evaluated", true).apply();

									Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(evaluationUrl));
									startActivity(openUrl);
								}
							});
					evaluationDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Don't remind me again",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									// Declining for good stores the same flag as accepting, only
									// without opening the link.
									prefs.edit().putBoolean("se.solravia.evaluated", true).apply();
								}
							});
					// "Later" stores nothing, so the prompt returns the next time the activity is
					// created with the same extras.
					evaluationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							});
					evaluationDialog.show();
				}

				setupHeader(extras);
				setupMenu(extras);
			} else {
				Bundle bundle = ActivityHelper.getOrganizerExtras(this);
				setupHeader(bundle);
				setupMenu(bundle);
			}

		} else {
			// Without extras, control returns to program selection with "error" set to true.
			Intent intent = new Intent(this, ProgramSelection.class);
			intent.putExtra("error", true);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so the screen built there is built again here;
		// setupHeader detaches the old header so headers do not stack.
		if (this.getIntent().getExtras() != null) {
			Bundle extras = this.getIntent().getExtras();

			String username = extras.getString("username");
			// The value is read untyped and cast, so "updatedAt" must hold a Date or be absent.
			final Date date = (Date) extras.get("updatedAt");

			if (username != null) {

				// The background callbacks chain in order: fetch the user, unpin everything under
				// "organizer", pin the fetched user, then rebuild. A ParseException at any step
				// only prints its stack trace and leaves the current screen as it is.
				ParseQuery<User> q = ParseQuery.getQuery(User.class);
				q.whereEqualTo("username", username);
				q.getFirstInBackground(new GetCallback<User>() {
					@Override
					public void done(User user, ParseException e) {
						handleUser(user, e);
					}

					// re-pin the organizer locally and refresh the screen when it changed on the server
					public void handleUser(final User user, ParseException e) {
						if (e == null) {
							// The screen is rebuilt only when the server copy is newer than the
							// "updatedAt" timestamp passed in the extras, or when none was passed.
							if (date == null || user.getUpdatedAt().after(date)) {

								// Unpinning first means the fetched user is the only object pinned
								// under "organizer" once the pin below succeeds.
								User.unpinAllInBackground("organizer", new DeleteCallback() {
									@Override
									public void done(ParseException e) {
										if (e == null) {
											user.pinInBackground("organizer", new SaveCallback() {
												@Override
												public void done(ParseException e) {
													if (e == null) {
														// The rebuild uses a bundle made by
														// ActivityHelper.bundleFromUser from the fetched
														// user, not the intent extras.
														Bundle bundle = ActivityHelper.bundleFromUser(user);
														setupHeader(bundle);
														setupMenu(bundle);
													} else {
														e.printStackTrace();
													}
												}
											});
										} else {
											e.printStackTrace();
										}
									}
								});

							}
						} else {
							e.printStackTrace();
						}
					}
				});

			} else {
				// Without a username the locally stored organizer settings are used, and no
				// network query is made.
				Bundle bundle = ActivityHelper.getOrganizerExtras(this);
				setupHeader(bundle);
				setupMenu(bundle);
			}
		}
	}

	/**
	 * Applies the background, rebuilds the list header and wires the overflow button. It only
	 * creates headerView; setupMenu is what adds it to the list.
	 */
	public void setupHeader(final Bundle bundle) {
		ImageView background = (ImageView) findViewById(R.id.homeScreenBackground);
		final ImageButton menuButton = (ImageButton) findViewById(R.id.bMore);

		final String backgroundPicture = bundle.getString("backgroundPicture");
		final String backgroundColor = bundle.getString("backgroundColor");
		String primaryColor = bundle.getString("primaryColor");
		String secondaryColor = bundle.getString("secondaryColor");
		String textBox = bundle.getString("textBox");
		String logoPicture = bundle.getString("logoPicture");

		//set background
		if (backgroundPicture != null)
			Picasso.with(HomeScreen.this).load(backgroundPicture).into(background);
		else if (backgroundColor != null)
			background.setBackgroundColor(Color.parseColor(backgroundColor));
		//set background ends

		//set listview header
		if (this.headerView != null) {
			// Detaching the previous header keeps the repeated calls from onCreate and onResume
			// from adding a second header.
			ListView listView = (ListView) findViewById(R.id.menuList);
			listView.removeHeaderView(headerView);
		}
		// A round logo bordered in the primary colour is used when "logoPicture" is set, otherwise
		// a text box filled with the primary colour, otherwise the logo layout with no picture
		// loaded.
		if (logoPicture != null) {
			headerView = getLayoutInflater().inflate(R.layout.listview_menu_header_logo, null);

			CircleImageView logo = (CircleImageView) headerView.findViewById(R.id.logoView);

			logo.setBorderColor(Color.parseColor(primaryColor));
			Picasso.with(HomeScreen.this).load(logoPicture).noFade().into(logo);

		} else if (textBox != null) {
			headerView = getLayoutInflater().inflate(R.layout.listview_menu_header_textbox, null);

			CustomTextView textView = (CustomTextView) headerView.findViewById(R.id.tvTextbox);
			textView.setText(textBox);
			// The cast below requires the text box background to be a GradientDrawable so its fill
			// can be recoloured; the text turns white when ActivityHelper.isDarkColor reports a
			// dark fill.
			int color = Color.parseColor(primaryColor);
			((GradientDrawable) textView.getBackground()).setColor(color);

			if (ActivityHelper.isDarkColor(color))
				textView.setTextColor(Color.WHITE);

		} else {
			headerView = getLayoutInflater().inflate(R.layout.listview_menu_header_logo, null);
		}
		//set listview header ends

		//set listener
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new popup is made on each click; when the username ends with "eng", its first
				// item takes the R.string.action_changeOrganizer_eng title.
				PopupMenu popup = new PopupMenu(HomeScreen.this, menuButton);
				popup.inflate(R.menu.menu_home_screen);
				if (bundle.getString("username").endsWith("eng"))
					popup.getMenu().getItem(0).setTitle(R.string.action_changeOrganizer_eng);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							// Changing organizer opens ProgramSelection with the current bundle,
							// so that screen receives the present organizer's settings.
							case R.id.action_changeOrganizer:
								Intent intent = new Intent(HomeScreen.this, ProgramSelection.class);
								intent.putExtras(bundle);
								HomeScreen.this.startActivity(intent);
								return true;
							default:
								return false;
						}
					}
				});

				popup.show();
			}
		});
		//set listener end
	}

	/**
	 * Builds entries in a fixed order (calendar, messages, cup, songbook, information). Each one
	 * appears only when its "has" flag is true and is labelled with its custom name when given,
	 * else the default title.
	 */
	public void setupMenu(final Bundle bundle) {
		boolean hasCalendar = bundle.getBoolean("hasCalendar");
		boolean hasMessages = bundle.getBoolean("hasMessages");
		boolean hasCup = bundle.getBoolean("hasCup");
		boolean hasSongbook = bundle.getBoolean("hasSongbook");
		boolean hasWebpage = bundle.getBoolean("hasWebpage");
		boolean hasContacts = bundle.getBoolean("hasContacts");
		boolean hasUnions = bundle.getBoolean("hasUnions");
		boolean hasExtraInfo = bundle.getBoolean("hasExtraInfo");

		final String customCalendarName = bundle.getString("customCalendarName");
		final String customMessagesName = bundle.getString("customMessagesName");
		final String customCupName = bundle.getString("customCupName");
		final String customSongbookName = bundle.getString("customSongbookName");

		final ArrayList<String> listContent = new ArrayList<String>();

		if (hasCalendar)
			if (customCalendarName != null)
				listContent.add(customCalendarName);
			else
				listContent.add(getResources().getString(R.string.title_activity_calendar));

		if (hasMessages)
			if (customMessagesName != null)
				listContent.add(customMessagesName);
			else
				listContent.add(getResources().getString(R.string.title_activity_messages));

		if (hasCup)
			if (customCupName != null)
				listContent.add(customCupName);
			else
				listContent.add(getResources().getString(R.string.title_activity_cup));

		if (hasSongbook)
			if (customSongbookName != null)
				listContent.add(customSongbookName);
			else
				listContent.add(getResources().getString(R.string.title_activity_songbook));

		// One Information entry stands for four sections: with only "hasContacts" true it still
		// appears once, and with none of the four set it is left out.
		if (hasWebpage || hasContacts || hasUnions || hasExtraInfo)
			listContent.add(getResources().getString(R.string.title_activity_information));

		String secondaryColor = bundle.getString("secondaryColor");
		// Black is used when no secondary colour is given.
		int secondaryColorInt = Color.BLACK;
		if (secondaryColor != null)
			secondaryColorInt = Color.parseColor(secondaryColor);

		MenuAdapter adapter = new MenuAdapter(this, listContent, secondaryColorInt, bundle, customCalendarName,
				customMessagesName, customCupName, customSongbookName);

		ListView listView = (ListView) findViewById(R.id.menuList);
		// Clearing the adapter lets the header be added, because before API 19
		// ListView.addHeaderView throws once an adapter is set. The header is passed as not
		// selectable, so taps on it reach no listener.
		listView.setAdapter(null);
		listView.addHeaderView(headerView, null, false);
		// push the menu down to 60% of the screen height
		Display display = getWindowManager().getDefaultDisplay();
		int deviceHeight;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			deviceHeight = size.y;
		} else {
			deviceHeight = display.getHeight();
		}
		// Multiplying before dividing keeps integer precision: a 1920-pixel-tall display gives
		// 1920 * 6 / 10 = 1152 pixels of top padding, while 6 / 10 alone would be 0.
		final int headerPadding = deviceHeight * 6 / 10;
		listView.setPadding(0, headerPadding, 0, 0);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView's getItemAtPosition accounts for the header, so position maps
				// straight to the entry text.
				String item = (String) parent.getItemAtPosition(position);
				Intent intent = null;

				// Taps are matched by text against each default title and custom name in turn. The
				// first branch that matches wins, and text matching none leaves intent null so
				// nothing opens.
				if (item.equals(getResources().getString(R.string.title_activity_calendar)) || item.equals(customCalendarName))
					intent = new Intent(HomeScreen.this, Calendar.class);
				else if (item.equals(getResources().getString(R.string.title_activity_messages)) || item.equals(customMessagesName))
					intent = new Intent(HomeScreen.this, Messages.class);
				else if (item.equals(getResources().getString(R.string.title_activity_cup)) || item.equals(customCupName))
					intent = new Intent(HomeScreen.this, Cup.class);
				else if (item.equals(getResources().getString(R.string.title_activity_songbook)) || item.equals(customSongbookName))
					intent = new Intent(HomeScreen.this, Songbook.class);
				else if (item.equals(getResources().getString(R.string.title_activity_information)))
					intent = new Intent(HomeScreen.this, Information.class);

				if (intent != null) {
					// Every target screen receives the full bundle so it can apply the same theme
					// and flags.
					intent.putExtras(bundle);
					HomeScreen.this.startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the activity window; onResume does not
		// show it again.
		if (this.evaluationDialog != null)
			this.evaluationDialog.dismiss();
		super.onPause();
	}

}
