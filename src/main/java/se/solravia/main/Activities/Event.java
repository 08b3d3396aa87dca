/*
 * Shows one event's details from the extras that Calendar puts in its intent, styled with the same
 * background and color extras. showEvent fills the title, date, time, location and description,
 * tints the icons, and shows the food and bring rows only when they are flagged. It links to the
 * Map activity only when both coordinates are present, passing the coordinate strings on
 * unchanged.
 */
package se.solravia.main.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import se.solravia.main.ActivityHelper;
import se.solravia.main.CustomUI.BlurTransformation;
import se.solravia.main.CustomUI.CustomTextView;
import se.solravia.main.R;

public class Event extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Without extras there is nothing to show, so the user is sent to ProgramSelection with an
        // "error" flag.
        if (getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            showEvent(bundle);
        } else {
            // If we couldn't load extras, this sends the user back to program selection as a fallback.
            Intent intent = new Intent(this, ProgramSelection.class);
            intent.putExtra("error", true);
            startActivity(intent);
        }
    }

    public void showEvent(final Bundle bundle) {
        final ImageView background = (ImageView) findViewById(R.id.eventBackground);
        ImageView iconTime = (ImageView) findViewById(R.id.iconTime);
        ImageView iconDate = (ImageView) findViewById(R.id.iconDate);
        ImageView iconLocation = (ImageView) findViewById(R.id.iconLocation);
        ImageView iconShowMap = (ImageView) findViewById(R.id.iconShowMap);

        CustomTextView tvTitle = (CustomTextView) findViewById(R.id.tvTitle);
        CustomTextView tvDate = (CustomTextView) findViewById(R.id.tvDate);
        CustomTextView tvTime = (CustomTextView) findViewById(R.id.tvTime);
        CustomTextView tvLocation = (CustomTextView) findViewById(R.id.tvLocation);
        CustomTextView tvFood = (CustomTextView) findViewById(R.id.tvFood);
        CustomTextView tvBring = (CustomTextView) findViewById(R.id.tvBring);
        CustomTextView tvDescription = (CustomTextView) findViewById(R.id.tvDescription);

        LinearLayout layoutFood = (LinearLayout) findViewById(R.id.layoutFood);
        LinearLayout layoutBring = (LinearLayout) findViewById(R.id.layoutBring);
        LinearLayout layoutShowMap = (LinearLayout) findViewById(R.id.layoutShowMap);

        // Setting up custom colored background according to extras from calling activity.
        final String picture = bundle.getString("backgroundPicture");
        String color = bundle.getString("backgroundColor");
        String pColor = bundle.getString("primaryColor");
        String sColor = bundle.getString("secondaryColor");

        final String title = bundle.getString("title");
        final String date = bundle.getString("date");
        final String time = bundle.getString("time");
        final String location = bundle.getString("location");
        final String latitude = bundle.getString("latitude");
        final String longitude = bundle.getString("longitude");
        // Bundle.getBoolean returns false for a missing key, so an intent without these flags
        // hides the food and bring rows.
        final boolean hasFood = bundle.getBoolean("hasFood");
        final String food = bundle.getString("food");
        final boolean hasBring = bundle.getBoolean("hasBring");
        final String bring = bundle.getString("bring");
        final String description = bundle.getString("description");

        // A picture wins over a plain color. If the blurred load fails, onError requests the same
        // picture again without the blur.
        if (picture != null) {
            BlurTransformation transformation = new BlurTransformation(this, 20);
            Picasso.with(this)
                    .load(picture)
                    .transform(transformation)
                    .into(background, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Picasso.with(Event.this).load(picture).into(background);
                        }
                    });
        } else if (color != null) {
            background.setBackgroundColor(Color.parseColor(color));
        }

        // Setting specified icon colors.
        if (sColor != null) {
            // MULTIPLY tints each icon with the secondary color. Color.parseColor throws
            // IllegalArgumentException if it doesn't recognize the value as a color.
            final int secondaryHex = Color.parseColor(sColor);
            iconTime.setColorFilter(secondaryHex, PorterDuff.Mode.MULTIPLY);
            iconDate.setColorFilter(secondaryHex, PorterDuff.Mode.MULTIPLY);
            iconLocation.setColorFilter(secondaryHex, PorterDuff.Mode.MULTIPLY);
            iconShowMap.setColorFilter(secondaryHex, PorterDuff.Mode.MULTIPLY);
        }

        // If event doesn't have location-specifications the icon will be greyed out and won't be clickable.
        if (latitude != null && longitude != null) {

            // If location-specifications exist a new Intent with all coordinate-specifications for the Map-activity is created and started.
            layoutShowMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map intent carries only the location name and the coordinate strings,
                    // not the styling extras from the bundle.
                    Intent intent = new Intent(Event.this, Map.class);
                    intent.putExtra("location", location);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                }
            });
        } else {
            // setColorFilter replaces any earlier filter, so this grey overrides the
            // secondary-color tint on the map icon. No click listener is attached in this branch.
            iconShowMap.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }

        tvTitle.setText(title);
        tvDate.setText(date);
        tvTime.setText(time);
        tvLocation.setText(location);
        tvDescription.setText(description);

        // If extras indicate it doesn't have food/brings it'll hide the layout for it.
        if (hasFood) {
            // Food text is set only when the flag is true, so a food string sent without the flag
            // is never shown.
            tvFood.setText(food);
        } else {
            layoutFood.setVisibility(View.GONE);
        }
        if (hasBring) {
            tvBring.setText(bring);
        } else {
            layoutBring.setVisibility(View.GONE);
        }

        // If ads should show then we'll set up them aswell.
        if (bundle.getBoolean("ads")) {
            final ImageView adViewPrivate = (ImageView) findViewById(R.id.adViewPrivate);
            final AdView adViewGoogle = (AdView) findViewById(R.id.adViewGoogle);
            // This screen has no list, so ads are placed in relation to the main item layout.
            final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutItem);
            ActivityHelper.showAds(this, bundle, mainLayout, adViewPrivate, adViewGoogle);
        }
    }
}
