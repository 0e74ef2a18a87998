// Stand-in for the mobile ads SDK's AdRequest (an ad service is not rebuilt here): an empty
// request that AdView.loadAd accepts.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
