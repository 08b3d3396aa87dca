// Small stand-in for the unavailable Google Maps library: keeps the markers, camera and
// my-location flag it is given and shows them in its fragment's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Unlike the real map, which needs a location permission for this, the stub stores the flag
	 * without any check.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		fragment.update();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		fragment.update();
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
		fragment.update();
	}

	/**
	 * Null until moveCamera runs, whereas the real map always reports its current camera.
	 */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	String describe() {
		StringBuilder text = new StringBuilder();
		for (Marker marker : markers)
			text.append("Marker: ").append(marker.getTitle()).append(" (")
					.append(marker.getPosition().latitude).append(", ")
					.append(marker.getPosition().longitude).append(")\n");
		if (cameraPosition != null)
			text.append("Camera: ").append(cameraPosition.target.latitude).append(", ")
					.append(cameraPosition.target.longitude).append(" zoom ")
					.append(cameraPosition.zoom).append('\n');
		if (myLocationEnabled)
			text.append("My location: on");
		return text.toString().trim();
	}
}
