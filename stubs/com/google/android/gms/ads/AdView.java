// Small stand-in for the unavailable Google Mobile Ads library: a plain text view that records the
// ad request it is given and then reads "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	private AdRequest adRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		this.adRequest = adRequest;
		setText("Ad");
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}
}
