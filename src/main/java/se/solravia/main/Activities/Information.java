/*
 * Shows the organizer's information hub: a themed background, optional text and call buttons for a
 * hotline number, and a list of whichever of the contacts, unions, website and extra-info sections
 * are enabled. onCreate passes the intent extras to setupHeader and then to setupList, or returns
 * to ProgramSelection with an "error" flag when there are none. Tapping an entry opens the
 * matching screen and forwards the same bundle, which is how the theme travels on to Website,
 * Contacts, Unions and ExtraInfos.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.R;
import se.solravia.main.adapters.InformationMenuAdapter;

public class Information extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		if(this.getIntent().getExtras()!=null){
			Bundle extras = this.getIntent().getExtras();

			setupHeader(extras);
			setupList(extras);
		}else{
			Intent intent = new Intent(this, ProgramSelection.class);
			intent.putExtra("error", true);
			this.startActivity(intent);
		}
	}

	/**
	 * Styles the screen from the bundle in three steps: a blurred background picture, or a plain
	 * colour when no picture key is set; then the hotline buttons; then ads when the "ads" flag is
	 * true.
	 */
	public void setupHeader(final Bundle bundle){
		final ImageView background = (ImageView) findViewById(R.id.informationBackground);

		ImageButton text = (ImageButton) findViewById(R.id.bText);
		ImageButton call = (ImageButton) findViewById(R.id.bCall);

		final String backgroundPicture = bundle.getString("backgroundPicture");
		String backgroundColor = bundle.getString("backgroundColor");
		String primaryColor = bundle.getString("primaryColor");
		String secondaryColor = bundle.getString("secondaryColor");
		final String hotline = bundle.getString("hotline");

		if (backgroundPicture != null)
        {
            BlurTransformation blur = new BlurTransformation(this, 20);
            // load the blurred picture, falling back to the plain one on error
            Picasso.with(this)
                    .load(backgroundPicture)
                    .transform(blur)
                    .into(background, new Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() {
                            Picasso.with(Information.this).load(backgroundPicture).into(background);
                        }
                    });
        }
		else if (backgroundColor != null)
			background.setBackgroundColor(Color.parseColor(backgroundColor));

		// Both buttons depend on "hotline". With a number they open SMS and dial views for it;
		// without one they are hidden with GONE and take no layout space.
		if(hotline!=null){
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// trim drops only leading and trailing blanks, so " 5550100 " becomes
					// "sms:5550100" while inner spaces are kept.
					String url = "sms:" + hotline.trim();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});

			call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "tel:" + hotline.trim();
					// ACTION_VIEW with tel: data opens the dialer with the number filled in rather
					// than placing the call.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
		}else{
			text.setVisibility(View.GONE);
			call.setVisibility(View.GONE);
		}

		if (bundle.getBoolean("ads")) {
			ImageView privateAdView = (ImageView) findViewById(R.id.adViewPrivate);
			AdView googleAdView = (AdView) findViewById(R.id.adViewGoogle);
			ListView list = (ListView) findViewById(R.id.informationList);
			ActivityHelper.showAds(this, bundle, list, privateAdView, googleAdView);
		}
	}

	/**
	 * Builds entries in the order contacts, unions, website, extra info. Each appears only when
	 * its flag is true and is labelled with its custom name or else the default title. HomeScreen
	 * shows its Information entry when any of these four flags is set.
	 */
	public void setupList(final Bundle bundle){
		boolean hasWebpage = bundle.getBoolean("hasWebpage");
		boolean hasContacts = bundle.getBoolean("hasContacts");
		boolean hasUnions = bundle.getBoolean("hasUnions");
		boolean hasExtraInfo = bundle.getBoolean("hasExtraInfo");

		final String customWebpageName = bundle.getString("customWebpageName");
		final String customContactsName = bundle.getString("customContactsName");
		final String customUnionsName = bundle.getString("customUnionsName");
		final String customExtraInfoName = bundle.getString("customExtraInfoName");

		final ArrayList<String> listContent = new ArrayList<String>();

		if (hasContacts)
			if (customContactsName != null)
				listContent.add(customContactsName);
			else
				listContent.add(getResources().getString(R.string.title_activity_contacts));

		if (hasUnions)
			if (customUnionsName != null)
				listContent.add(customUnionsName);
			else
				listContent.add(getResources().getString(R.string.title_activity_unions));

		if (hasWebpage)
			if (customWebpageName != null)
				listContent.add(customWebpageName);
			else
				listContent.add(getResources().getString(R.string.title_activity_website));

		if (hasExtraInfo)
			if (customExtraInfoName != null)
				listContent.add(customExtraInfoName);
			else
				listContent.add(getResources().getString(R.string.title_activity_extra_infos));

		String secondaryColor = bundle.getString("secondaryColor");
		int secondaryColorInt = Color.BLACK;
		if (secondaryColor != null)
			secondaryColorInt = Color.parseColor(secondaryColor);

		// The adapter receives only the entry texts and the bundle.
		InformationMenuAdapter adapter = new InformationMenuAdapter(this, listContent, bundle);

		ListView listView = (ListView) findViewById(R.id.informationList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getItemAtPosition(position);
				Intent intent = null;

				// Taps are matched by text in the order website, contacts, unions, extra info. The
				// first branch whose default title or custom name equals the text wins, and no
				// match opens nothing.
				if (item.equals(getResources().getString(R.string.title_activity_website)) || item.equals(customWebpageName))
					intent = new Intent(Information.this, Website.class);
				else if (item.equals(getResources().getString(R.string.title_activity_contacts)) || item.equals(customContactsName))
					intent = new Intent(Information.this, Contacts.class);
				else if (item.equals(getResources().getString(R.string.title_activity_unions)) || item.equals(customUnionsName))
					intent = new Intent(Information.this, Unions.class);
				else if (item.equals(getResources().getString(R.string.title_activity_extra_infos)) || item.equals(customExtraInfoName))
					intent = new Intent(Information.this, ExtraInfos.class);

				if(intent!=null){
					// Forwarding the bundle gives the next screen the same theme and flags.
					// ExtraInfos needs it, because without extras it sends the user back to
					// program selection.
					intent.putExtras(bundle);
					Information.this.startActivity(intent);
				}
			}
		});
	}
}
