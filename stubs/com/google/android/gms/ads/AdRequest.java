// Small stand-in for the unavailable Google Mobile Ads library: an empty ad request and its
// builder.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
