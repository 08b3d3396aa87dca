// Small stand-in for the unavailable Google Maps library: a fragment whose view is a plain text
// showing the markers and camera given to its map; getMapAsync hands the map over directly.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap(this);
	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		textView = new TextView(inflater.getContext());
		update();
		return textView;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}

	void update() {
		if (textView != null)
			textView.setText(map.describe());
	}
}
