/*
 * Builds a layout that stacks the game view with a strip holding a clickable promo icon and, when
 * it can be made, a banner ad, and rotates the icon through the catalog. createView must run
 * first, because it creates the handler and views the other methods post work to; before that,
 * those posts end in the empty catches. tick drives the icon rotation and the banner's visibility
 * and reloads, and an optional timed countdown keeps the strip hidden until it expires. The rest
 * forward lifecycle events to the banner and switch the strip and game view layouts on the
 * handler's thread.
 */
package com.garnobex.dragonsmoney.promo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnobex.dragonsmoney.GameState;
import com.garnobex.dragonsmoney.GameView;
import com.garnobex.dragonsmoney.Main;

import java.io.InputStream;

public class MoreGamesPanel {
	/**
	 * Its length minus one sets lastIndex, giving 1.
	 */
	public static final int[] emptySlots = {0, 0};
	
	public RelativeLayout container, iconView, bottomBar;
	public int contentHeight, bannerHeight, position, offsetY;
	public boolean enabled, animated, timed;
	public int index, lastIndex;
	public String url;
	private boolean started;
	/**
	 * adCountdown is the delay before a timed strip may show, and countdown is the time left
	 * before the next icon; tick lowers both by its dt.
	 */
	public float adCountdown, countdown, accumulator;
	public Handler handler;
	public boolean dismissed;
	public RateRunCounter rateCounter;
	public AdBanner adBanner = null;

	public MoreGamesCatalog catalog = null;
	
	public MoreGamesPanel(Context context, int position, boolean animated, boolean timed) {
		// The catalog excludes "dragons money" and accepts any type. It uses the large_ prefixes,
		// a 14-character line limit and two images.
		catalog = new MoreGamesCatalog(context, "dragons money", "any", 1, 1, 14, 2);
		this.enabled = true;
		this.url = "";
		this.started = false;
		this.dismissed = false;
		this.position = position;
		this.timed = timed;	
		this.animated = animated;
		this.contentHeight = 0;
		this.adBanner = null;		
		// The banner is made only on API 14 and up. Catching Error keeps the panel working without
		// a banner if construction throws one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
			try {
				this.adBanner = new AdBanner(true);
			}
			catch (Error ex) {}
		}
		this.rateCounter = new RateRunCounter();
		// index starts between -1 and size - 2, so the first nextAd, which adds one, lands on a
		// random entry from 0 to size - 1. Until then it may be -1, which the click listener and
		// the posted image load check for.
		index = (int)(Math.random() * catalog.apps.size()) - 1;
		lastIndex = emptySlots.length - 1;
		this.resetTimers();
		this.markStarted();
	}
	
	/**
	 * The view must already carry RelativeLayout.LayoutParams, which createView sets before
	 * calling this.
	 */
	private void setTopMargin(View view, int atPosition, int topMargin) {
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.setMargins(0, topMargin, 0, 0);
		view.setLayoutParams(lp);
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null;
	}
	
	/**
	 * True when an installed app answers a store page link.
	 */
	public static boolean isMarketAvailable(Context context) {
		// The link uses this app's own package id, so the query only tests whether something
		// handles the market scheme.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public View createView(final Context context, final GameView gameView, final GameState gameState, final Main main) {
		// When disabled, the bare game view is returned and no handler or strip is made.
		if (!this.enabled) {
			return gameView;
		}
		handler = new Handler();
		// bannerHeight is 50 dp in pixels rounded down, and panelHeight is the same value rounded
		// up. At densityDpi 213 they are 66 and 67, since 10650 / 160 = 66.56. contentHeight
		// subtracts the rounded-down value from the screen height.
		bannerHeight = (gameState.densityDpi * 50) / 160;
		contentHeight = gameState.screenHeight - bannerHeight;
		int panelHeight = ((gameState.densityDpi * 50) + 159) / 160;  // Rounded up

		container = new RelativeLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		container.setBackgroundColor(Color.rgb(255, 255, 255));

		gameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight));
		// With position 0 the strip goes at the top and the game view is pushed down by
		// bannerHeight; any other position bottom-aligns the strip.
		if (position == 0) {
			setTopMargin(gameView, position, bannerHeight);
		}
		container.addView(gameView);
		
		bottomBar = new RelativeLayout(context);
		bottomBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelHeight));
		bottomBar.setBackgroundColor(Color.rgb(255, 255, 255));
		bottomBar.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(bottomBar);

		RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
		if (position == 0) {
			lp.addRule(RelativeLayout.ALIGN_TOP);
		}
		else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomBar.setLayoutParams(lp);
	    
		iconView = new RelativeLayout(context);
		// The icon area is 320 dp wide, for example 426 pixels at densityDpi 213, and as tall as
		// bannerHeight.
		int adWidth = gameState.densityDpi * 320 / 160;
		iconView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, bannerHeight));
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)	{	
				// Clicks act only when loopPhase is 3 and nextAd() has chosen an entry. When
				// offline, an error dialog is shown instead of opening the url.
				if (gameState.loopPhase != 3) {
					return;
				}
				if (index < 0) {
					return;
				}
				gameState.soundPlayer.playClick();
				if (isNetworkAvailable(context)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {}
				} else {
					showNetworkError(context, main);
				}
			}
		});
		bottomBar.addView(iconView);

		return container;
	}
	
	/**
	 * A zero countdown makes the next tick rotate to the next icon at once.
	 */
	public void resetTimers() {
		countdown = 0;
		accumulator = 0;
	}
	
	public void onDestroy(Context context) {
		if (enabled) {
			if (adBanner != null) {
				adBanner.destroy();
			}
			// A timed panel rearms its delay to 20 units of tick time, and setAdVisible keeps the
			// strip hidden until that runs out.
			if (timed) {
				adCountdown = 20;
			}
		}
	}
	
	
	public void tick(Context context, float dt) {
		if (!enabled) {
			return;
		}
		// The strip is shown once, when a positive delay crosses zero, and only after markStarted,
		// which the constructor already calls.
		if (timed && adCountdown > 0) {
			adCountdown -= dt;
			if (adCountdown <= 0 && started) {		
				setAdVisible(null, true, false);
			}
		}
		countdown -= dt;
		// Adding 1000 instead of assigning keeps the overshoot: countdown 10 with dt 16 goes to
		// -6, then 994. Each rotation shows the banner when online and reloads it only after a
		// failed load; offline, it hides the banner.
		if (countdown <= 0) {
			countdown += 1000.0f;
			nextAd(context);
			if (adBanner != null) {
				if (isNetworkAvailable(context)) {
					adBanner.setVisible(true);
					if (!adBanner.isAvailable()) {
						adBanner.loadAd();
					}
				}
				else
				{
					adBanner.setVisible(false);					
				}
			}
		}
	}
	
	
	/**
	 * The dialog is stored in main.dialog, and both its button and cancel simply close it.
	 */
	public void showNetworkError(final Context context, final Main main) {
		try	{			
			// Show the dialog on the handler's thread
			handler.post(new Runnable() {
				public void run()	{
					try	{
						main.dialog = new AlertDialog.Builder(context)
							.setTitle("Network Error")
							.setMessage("Please check your internet connection")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {}
							})
							.create();
						main.dialog.show();
					} catch (Exception ex) {}
				}
			});
		} catch (Exception ex) {}
	}
	
	public void addAdView(final Context context, final GameState gameState) {

		// Each call posts a fresh banner view from adBanner.createView into the strip beside
		// iconView.
		if (adBanner != null && this.enabled && adBanner.enabled) {
			try {
				handler.post(new Runnable() {
					public void run() {
						try {
							bottomBar.addView(adBanner.createView(context));
						} 
						catch (Exception ex) {}
					}
				});
			} 
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Both branches post to the handler. With flushAnimation and a non-null game view, showing
	 * restores contentHeight and the top margin, and hiding gives the view full height and zero
	 * margin; a null game view changes only the strip.
	 */
	public void setAdVisible(final GameView gameView, final boolean visible, final boolean flushAnimation) {
		if (visible) {
			try {
				handler.post(new Runnable() {
					public void run() {
						try {
							if (!timed || !(adCountdown > 0)) {  // Keep the bar hidden while the countdown runs
								bottomBar.setVisibility(View.VISIBLE);
							}
							if (flushAnimation && gameView != null) {
								gameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight));
								if (position == 0) {
									setTopMargin(gameView, position, bannerHeight);
								}
							}
						}
						catch (Exception ex) {}
					}
				});
			}
			catch (Exception ex) {}
		} 
		else {
			try	{
				handler.post(new Runnable() {
					public void run() {
						try	{
							bottomBar.setVisibility(View.GONE);
							if (flushAnimation && gameView != null) {
								gameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));;
								if (position == 0) {
									setTopMargin(gameView, position, 0);
								}
							}
						} catch(Exception ex) {}
					}
				});
			} catch(Exception ex) {}
		}
	}
	
	public void blackenBackground() {
		// stopped is set even when the panel is disabled; the black backgrounds are posted only
		// when it is enabled.
		catalog.stopped = true;
		if (enabled) {
			try {
				handler.post(new Runnable() {
					public void run() {
						try {
							bottomBar.setBackgroundColor(Color.rgb(0, 0, 0));
							container.setBackgroundColor(Color.rgb(0, 0, 0));
						} 
						catch (Exception ex) {}
					}
				});
			} 
			catch (Exception ex) {}
		}
	}
	
	public void nextAd(final Context context) {
		// index and url change at once, but the icon loads later on the handler thread and reads
		// index when it runs. With 3 entries, index 2 wraps to 0.
		index = (index + 1) % catalog.apps.size();
		url = catalog.apps.get(index).url;
		try {
			handler.post(new Runnable() {
				public void run() {
					if (MoreGamesPanel.this.index < 0) {
						return;
					}
					Drawable d = null;
					try	{
						// Prefer a downloaded image, fall back to the bundled asset
						InputStream inputStream = context.openFileInput("flat_" + MoreGamesCatalog.prefixes[catalog.prefixIndex] + catalog.apps.get(index).imagePath);
						d = Drawable.createFromStream(inputStream, "");
						MoreGamesPanel.this.iconView.setBackgroundDrawable(d);
						inputStream.close();
					} 
					catch(Exception ex) {
						try {
							InputStream inputStream = context.getAssets().open("moregames/flat_" + MoreGamesCatalog.prefixes[catalog.prefixIndex] + catalog.apps.get(index).imagePath);
							d = Drawable.createFromStream(inputStream, "");
							MoreGamesPanel.this.iconView.setBackgroundDrawable(d);
							inputStream.close();
						} 
						catch(Exception ex2) {
							// With neither image found, the icon is cleared instead of keeping the
							// previous entry's image.
							MoreGamesPanel.this.iconView.setBackgroundDrawable(null);
						}
					}
				}
			});
		} 
		catch(Exception ex) {}
	}
	
	public void onResume() {
		if (enabled) {
			if (adBanner != null) {
				adBanner.resume();
			}
			// A timed panel hides the strip on resume. Only a later setAdVisible call shows it
			// again, such as the one tick makes when a positive adCountdown runs out.
			if (timed) {
				setAdVisible(null, false, false);
			}
		}
	}
	
	public void onPause() {
		if (enabled && adBanner != null) {
			adBanner.pause();
		}
	}
	
	public void markStarted() {
		started = true;
	}
}
