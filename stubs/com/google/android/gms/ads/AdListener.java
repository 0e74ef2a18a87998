// Stand-in for the mobile ads SDK's AdListener (an ad service is not rebuilt here): the callbacks
// AdBanner overrides. AdView.loadAd calls onAdLoaded or onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** The ad did not load. */
	public void onAdFailedToLoad(int errorCode) {}

	/** The ad loaded. */
	public void onAdLoaded() {}

	public void onAdOpened() {}

	public void onAdClosed() {}

	public void onAdLeftApplication() {}
}
