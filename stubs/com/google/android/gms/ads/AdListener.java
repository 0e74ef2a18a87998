// Stand-in for the mobile ads SDK's AdListener (an ad service is not rebuilt here): the callbacks
// AdBanner overrides, under the names it calls. AdView.loadAd calls f() or onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
	/** The ad did not load. */
	public void onAdFailedToLoad(int errorCode) {}

	/** The ad loaded. */
	public void f() {}

	public void g() {}

	public void h() {}

	public void i() {}
}
