// Small stand-in for the unavailable Google Maps library: the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
