/*
 * Wraps one banner ad view and records its load result, since it registers itself as that view's
 * listener. createView builds the view and starts loading it. loadAd, setVisible, pause, resume
 * and destroy act on the view afterward and do nothing while it is null.
 */
package com.garnobex.dragonsmoney.promo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner extends AdListener {
	private AdView adView;
	private AdRequest adRequest;
	private Handler handler;
	private int state;   // 0=pending, 1=failed, 2=loaded
	public boolean enabled;
	
	public AdBanner(boolean enabled) {
		// Below API level 7 the banner is disabled whatever the caller passes, which turns
		// setVisible, pause, resume and destroy into no-ops.
		this.enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1? enabled : false;
		// The handler binds to the looper of the constructing thread, so posted visibility changes
		// and reloads run on that thread.
		this.handler = new Handler();
		this.state = 0;
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		state = 1;
	}
	
	@Override
	public void onAdLoaded() {				
		state = 2;
	}
	
	@Override
	public void onAdOpened() {}
	
	@Override
	public void onAdClosed() {}
	
	@Override
	public void onAdLeftApplication() {}
	
	public View createView(Context context)
	{
		// The context must be an Activity or the cast throws. The request is kept in adRequest so
		// loadAd can send it again.
		adView = new AdView((Activity) context);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(this);
		// Make and fire a generic ad request.
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return adView;
	}
	
	public void setVisible(final boolean visible)	{
		if (enabled && adView != null)	{
			try	{
				handler.post(new Runnable() {
					public void run() {
						try {
							adView.setVisibility(visible ? View.VISIBLE : View.GONE);
						} 
						catch (Exception ex) {}
					}
				});
			} 
			catch (Exception ex) {}
		}
	}
	
	/**
	 * A pending load counts as available; only a failed last load returns false, which is when the
	 * panel asks for a reload.
	 */
	public boolean isAvailable() {
		return state != 1;
	}
	
	/**
	 * Posts a reload of the request that createView made. It does nothing before createView.
	 */
	public void loadAd() {
		if (adView != null) {
			try {
				handler.post(new Runnable() {
					public void run() {
						if (adRequest != null) {
							adView.loadAd(adRequest);
						}
					}
				});
			} 
			catch (Exception ex) {}
		}
	}
	
	public void pause() {
		if (enabled && adView != null) {
			adView.pause();
		}
	}
	
	public void resume() {
		if (enabled && adView != null) {
			adView.resume();
		}
	}
	
	public void destroy() {
		if (enabled && adView != null) {
			adView.destroy();
		}
	}	
}
