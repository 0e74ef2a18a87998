// Stand-in for the mobile ads SDK's AdSize (an ad service is not rebuilt here): the one banner
// size AdBanner asks for, in dp.
package com.google.android.gms.ads;

public class AdSize {
	/** The standard 320x50 banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * Public fields here; the real AdSize uses getters.
	 */
	public final int width;
	public final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
