// Stand-in for the mobile ads SDK's AdView (an ad service is not rebuilt here): a plain
// banner-sized view that shows "AD". loadAd tells the listener the ad loaded when the device has
// a network and that it failed when not.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener adListener;

	public AdView(Activity activity) {
		super(activity);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(90, 90, 90));
	}

	/**
	 * Ignores the id; the real AdView needs one before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setLayoutParams(new RelativeLayout.LayoutParams((int) (size.width * density), (int) (size.height * density)));
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Calls back at once, inside loadAd, unlike the real asynchronous SDK.
	 */
	public void loadAd(AdRequest request) {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (adListener != null) {
			if (cm.getActiveNetworkInfo() != null) {
				adListener.onAdLoaded();
			} else {
				adListener.onAdFailedToLoad(2);
			}
		}
	}

	public void destroy() {}

	public void resume() {}

	public void pause() {}
}
