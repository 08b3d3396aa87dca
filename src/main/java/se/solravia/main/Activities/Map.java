/*
 * Shows a place on a Google map: either a marker for the place named in the intent extras, or the
 * device's last known position. onCreate first checks that the Play Services package is installed.
 * If it is, the map fragment calls back to onMapReady, which asks for location permission when
 * neither fine nor coarse location is granted. Both that path and onRequestPermissionsResult end
 * in showLocation, which draws on the map. If Play Services is missing, an install dialog replaces
 * the map and none of the map code runs.
 */
package se.solravia.main.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import se.solravia.main.R;

/**
 * Shows a marker at the place passed in the intent extras or, when there are none or they are
 * empty, the device's last known location. All map work waits for onMapReady.
 */
public class Map extends FragmentActivity implements OnMapReadyCallback{

    /**
     * Set only in onMapReady. showLocation dereferences it, and each call to showLocation starts
     * from onMapReady or from the permission result requested there, so it is set by then.
     */
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Without the package, getMapAsync is never called, so onMapReady and everything after it
        // is skipped and only the install dialog appears.
        if (isPlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Google Play Services");
            adb.setMessage("The map requires Google Play Services to be installed.");
            adb.setCancelable(true);

            // The install button tries up to three intents, each only when the previous
            // startActivity throws ActivityNotFoundException. First the web store address bound to
            // the com.android.vending package, then the market scheme bound to the same package,
            // and last the web address with no package, so any handler may open it. A failure of
            // the third is not caught.
            adb.setPositiveButton("Install",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton)  {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                intent.setPackage("com.android.vending");
                                startActivity(intent);
                            }
                            catch ( android.content.ActivityNotFoundException anfe ) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=com.google.android.gms"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    intent.setPackage("com.android.vending");
                                    startActivity(intent);
                                }
                                catch ( android.content.ActivityNotFoundException anfe2 ) {
                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    startActivity(intent2);
                                }
                            }
                        }
                    }
            );

            // Cancelling only closes the dialog; the activity stays open with its layout and no
            // map callback.
            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            adb.create().show();
        }

    }

    public boolean isPlayServicesAvailable(){
        boolean isAvailable;
        try {
            // Tests only that the package is installed, through NameNotFoundException; its version
            // or enabled state is not checked.
            getPackageManager().getApplicationInfo("com.google.android.gms", 0 );
            isAvailable = true;
        }
        catch ( PackageManager.NameNotFoundException e ) {
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before any permission branch, so showLocation has a map whether it is reached
        // directly or later from onRequestPermissionsResult.
        this.googleMap = googleMap;

        //Check if your self have access to fine location, if not show dialog
        if ( ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ){

            // Permission is not granted, check if you should show permission rationale
            // for both fine and coarse location
            if ( !(ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION ) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION ) )){
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }else {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // This explanation dialog appears only when the rationale flag is true for both
                // fine and coarse location; if either flag is false, the permissions are requested
                // straight away. OK makes the same request with code 1. Cancelling leaves the map
                // without the location layer or any marker, even when the extras carry a place.
                builder.setMessage("För att visa platsen krävs tillåtelse");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(Map.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                1);
                    }
                });
                builder.setNegativeButton("Avbryt", null);
                builder.create().show();

            }
        }else {
            // You have location access so just do your work
            showLocation();
        }
    }

    //Runs when user responds to the permission question
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the one used in onMapReady, is handled. The outcome depends on
        // grantResults[0] alone, which is the entry for ACCESS_FINE_LOCATION because it is listed
        // first in the request; an empty array goes to the toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    showLocation();
                } else {
                    //User denied the permission
                    Toast.makeText(this, "Eftersom tillåtelse ej givits kan platsen inte visas",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }

    }

    private void showLocation(){
        // Either location permission is enough to turn on the my-location layer.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED){
            //Show your location on the google map
            googleMap.setMyLocationEnabled(true);

        }

        // Any non-null, non-empty extras are taken to hold "location", "latitude" and "longitude". The
        // coordinates arrive as strings: Double.valueOf throws NullPointerException on a missing
        // one and NumberFormatException on non-numeric text.
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {

            Bundle extras = getIntent().getExtras();
            String address = extras.getString("location");
            double latitude = Double.valueOf(extras.getString("latitude"));
            double longitude = Double.valueOf(extras.getString("longitude"));
            // The "location" extra becomes the marker title, and showInfoWindow opens the info
            // window without a tap.
            googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title(address)).showInfoWindow();
            // The camera jumps over the marker, without animation, to zoom 17 with a 40-degree
            // tilt.
            CameraPosition cityCamera = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).zoom(17).tilt(40).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cityCamera));
        }else {
            //Show the last known location
            LocationManager locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // An empty Criteria sets no requirements, and enabledOnly false lets getBestProvider
            // name a provider even if it is switched off, so getLastKnownLocation may return null.
            Criteria criteria = new Criteria();
            Location location = locationManager.getLastKnownLocation(
                    locationManager.getBestProvider(criteria, false));
            // With no cached fix the camera stays where the map placed it.
            if (location != null) {
                // Two instant moves run back to back: this one to zoom 13, then at once the one
                // below to zoom 17 with bearing 90 and tilt 40, which is the position left in
                // place.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 13));
                CameraPosition cityCamera = new CameraPosition.Builder().
                        target(new LatLng(location.getLatitude(),
                                location.getLongitude())).zoom(17)
                        .bearing(90).tilt(40).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cityCamera));
            }
        }
    }
}
