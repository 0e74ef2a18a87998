/*
 * Calls single pieces of game logic directly on the GameState a created Main holds, read through
 * Device.game, and checks the numbers they produce. Storage is checked with Device.readFile and
 * writeFile. Nothing here runs frames, so timing-dependent work such as animations and overlays is
 * stepped by calling update by hand with a fixed time step.
 */
package com.garnobex.dragonsmoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;

import com.garnobex.dragonsmoney.b.Animation;
import com.garnobex.dragonsmoney.b.Token;
import com.garnobex.dragonsmoney.promo.AdBanner;
import com.garnobex.dragonsmoney.promo.MoreGamesCatalog;
import com.garnobex.dragonsmoney.promo.RateRunCounter;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on, through the game's classes as Main builds them (its loop not started). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	private Main main;
	private GameState game;

	@Before
	public void create() {
		main = Robolectric.buildActivity(Main.class).create().get();
		game = Device.game(main);
	}

	@Test
	public void drawTextMeasuresGlyphsGapsAndSpacesAndAligns() {
		GameView view = game.view;
		// drawText returns the pen's x after the last glyph. With gap 0 and alignment 0, "A B"
		// from 100 ends at 100+340+200+300 = 940.
		view.scale = 9;
		game.gameResources.loadBitmaps(main);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// A is 34 wide and B 30, in atlas units of ten layout units; a space advances 200.
		assertEquals(100 + 340 + 200 + 300, view.drawText(canvas, "A B", 100, 0, 0, 200, 0, null, 0));
		// A gap of 10 follows every glyph, including the last. Lower case measures like upper
		// case, '#' advances like a space, and alignment 3 starts at x just as 0 does.
		assertEquals(100 + 350 + 210 + 310, view.drawText(canvas, "a#b", 100, 0, 10, 200, 0, null, 3));
		// The measure counts the gap after a space, as the pen does.
		assertEquals(100 - 430 + 870, view.drawText(canvas, "A B", 100, 0, 10, 200, 0, null, 4));
		// With gap 10 the measure is 340+10+200+10+300 = 860, without a trailing gap. Alignment 4
		// moves the start left by half of it, 430, and 8 by all of it. The returned x still adds
		// the pen's full 870.
		assertEquals(100 - 860 + 870, view.drawText(canvas, "A B", 100, 0, 10, 200, 0, null, 8));
	}

	@Test
	public void configureGridPicksTheGridUnitAndSizeClass() {
		game.configureGrid(main, 720, 1280);
		assertEquals(9, game.gridUnit);
		assertEquals(4800, game.columns);
		// 8533 is 1280*60/9 = 8533.3 truncated, while columns is exactly 720*60/9 = 4800.
		assertEquals(8533, game.rows);
		assertEquals(3, game.sizeClass);
		game.configureGrid(main, 1920, 1080);
		assertEquals(10, game.gridUnit);
		assertEquals(1, game.sizeClass);
		game.configureGrid(main, 1600, 2560);
		assertEquals(16, game.gridUnit);
		game.configureGrid(main, 2400, 3000);
		assertEquals(20, game.gridUnit);
		game.configureGrid(main, 480, 700);
		assertEquals(6, game.gridUnit);
		assertEquals(1, game.sizeClass);
		// Once initialized is set, configureGrid keeps the earlier grid unit of 6 rather than
		// recomputing 9.
		game.initialized = true;
		game.configureGrid(main, 720, 1280);
		assertEquals(6, game.gridUnit);
	}

	@Test
	public void coinLayoutsFlagAsManyCoinsAsAskedAndFlagsAreOrdered() {
		for (int glasses = 3; glasses <= 7; glasses++) {
			for (int found = 1; found <= 3; found++) {
				game.layoutCoins(glasses, found);
				assertEquals(glasses, game.coins.size());
				int fixed = 0;
				for (Token coin : game.coins) {
					fixed += coin.fixed ? 1 : 0;
				}
				// Three glasses always flag exactly one coin, whatever found is.
				assertEquals(glasses == 3 ? 1 : found, fixed);
			}
		}
		// Eight glasses lay out no coins at all.
		game.layoutCoins(8, 1);
		assertTrue(game.coins.isEmpty());

		game.coins.add(new Token(900, 0, true));
		game.coins.add(new Token(100, 0, false));
		game.coins.add(new Token(500, 0, true));
		game.coins.add(new Token(300, 0, true));
		game.coins.add(new Token(700, 0, true));
		// Four coins are flagged, at indices 0, 2, 3 and 4. The call picks three of them, in the
		// order 2, 0, 4, leaving index 3 out.
		game.pickFlaggedCoins();
		assertEquals(2, game.firstFlagIndex);
		assertEquals(0, game.secondFlagIndex);
		assertEquals(4, game.thirdFlagIndex);
	}

	/**
	 * Places the coins 1000 units apart along x at y 2000, and sets the round's counts so that
	 * found finds end it.
	 */
	private void level(int glasses, int found, boolean... fixed) {
		game.coins.clear();
		for (int i = 0; i < fixed.length; i++) {
			game.coins.add(new Token(1000 * i, 2000, fixed[i]));
		}
		game.coinCount = glasses;
		game.roundLimit = found;
		game.remainingTaps = found;
		game.bestIndex = 0;
		game.levelIndex = 1;
	}

	@Test
	public void coinTapsFindOrMiss() {
		level(3, 2, true, false, true);
		game.onCoinTapped(main, game.gameResources, 0);
		assertEquals(22, game.animator.state);
		assertEquals(2, game.uiMode);
		// The first find of two moves to animator state 22 and keeps uiMode 2. The second find
		// ends the round with overlay type 1.
		game.onCoinTapped(main, game.gameResources, 2);
		assertTrue(game.gameOverlay.active);
		assertEquals(1, game.gameOverlay.type);

		level(3, 2, true, false, true);
		game.onCoinTapped(main, game.gameResources, 1);
		assertEquals(51, game.animator.state);
		// A miss on the middle coin targets its neighbours at x 0 and 2000, with y 1460, which is
		// 540 above the coins.
		assertEquals(0, game.targetX1);
		assertEquals(2000, game.targetX2);
		assertEquals(1460, game.targetY1);

		level(3, 1, false, true, false);
		game.onCoinTapped(main, game.gameResources, 0);
		// A miss on the first coin with one to find gives state 50 and targets x 800 and 1200.
		assertEquals(50, game.animator.state);
		assertEquals(800, game.targetX1);
		assertEquals(1200, game.targetX2);
	}

	@Test
	public void touchStateTellsTapsDragsAndHolds() {
		TouchState touch = new TouchState();
		touch.state = TouchState.TOUCH_DOWN;
		touch.startX = touch.smoothX = 1000;
		touch.update(1);
		assertEquals(TouchState.TOUCH_DOWN, touch.action);
		touch.state = TouchState.TOUCH_UP;
		touch.smoothX = 1100;
		// A move of 100 in smoothX still counts as a tap, while the 120 below sets verticalMove
		// and cancels the tap, so the limit lies between them.
		touch.update(1);
		assertTrue(touch.tapCandidate);
		touch.update(1);
		assertEquals(TouchState.TOUCH_NONE, touch.action);

		touch.state = TouchState.TOUCH_DOWN;
		touch.startX = touch.smoothX = 1000;
		touch.update(1);
		touch.smoothX = 1120;
		touch.update(1);
		assertFalse(touch.dragStarted);
		assertFalse(touch.horizontalMove);
		assertTrue(touch.verticalMove);
		touch.state = TouchState.TOUCH_UP;
		touch.update(1);
		assertFalse(touch.tapCandidate);

		touch.state = TouchState.TOUCH_DOWN;
		// A held press leaves tick false for five updates of 1 and sets it on the sixth.
		for (int i = 0; i < 5; i++) {
			touch.update(1);
			assertFalse(touch.tick);
		}
		touch.update(1);
		assertTrue(touch.tick);
	}

	@Test
	public void buttonsHitTestAndAnOpenOverlayLetsOnlyDialogButtonsThrough() {
		TouchButtons buttons = game.touchDetector;
		TouchState touch = new TouchState();
		touch.action = TouchState.TOUCH_UP;
		touch.touchX = 1300;
		touch.touchY = 600;
		// The touch at (1300, 600) misses a box spanning x 1000 to 1200 but hits one spanning 1000
		// to 1380. selectedOffset is 1300 - 1000 = 300.
		assertEquals(TouchButtons.BTN_NONE, buttons.addButton(touch, game, TouchButtons.TILE_SOUND, 1000, 500, 200, 200));
		assertEquals(TouchButtons.TILE_PLAY, buttons.addButton(touch, game, TouchButtons.TILE_PLAY, 1000, 500, 380, 200));
		assertEquals(300, buttons.selectedOffset);

		game.screen = 1;
		game.gameOverlay.active = true;
		buttons.reset();
		// On screen 1, with the game overlay open, a menu tile under the touch is ignored but
		// BTN_NEXT still passes.
		assertEquals(TouchButtons.BTN_NONE, buttons.addButton(touch, game, TouchButtons.TILE_PLAY, 1300, 600, 100, 100));
		buttons.reset();
		assertEquals(TouchButtons.BTN_NEXT, buttons.addButton(touch, game, TouchButtons.BTN_NEXT, 1300, 600, 100, 100));
		game.columns = 1640;
		buttons.reset();
		assertTrue(buttons.addBackButton(touch, game));
		// The back button reports a press only on TOUCH_UP, not while the touch is still down.
		touch.action = TouchState.TOUCH_DOWN;
		buttons.reset();
		assertFalse(buttons.addBackButton(touch, game));
	}

	@Test
	public void overlayOpensWaitsClosesAndRunsItsAction() {
		Overlay overlay = game.menuOverlay;
		TouchState touch = new TouchState();
		// startAction does nothing until start has opened the overlay. Ten updates of 1.01 take it
		// from phase 1 to phase 0.
		overlay.startAction(TouchButtons.BTN_NEXT_LEVEL);
		assertFalse(overlay.active);
		overlay.start(game, 4);
		assertEquals(1, overlay.phase);
		for (int i = 0; i < 10; i++) {
			overlay.update(main, game, touch, game.gameResources, 1.01f);
		}
		assertEquals(0, overlay.phase);
		assertTrue(overlay.active);

		game.levelIndex = 20;
		// On an open overlay the action starts the closing phase 2. At level 20 the next-level
		// action keeps the level and sets screen -103.
		overlay.startAction(TouchButtons.BTN_NEXT_LEVEL);
		assertEquals(2, overlay.phase);
		for (int i = 0; i < 10; i++) {
			overlay.update(main, game, touch, game.gameResources, 1.01f);
		}
		assertEquals(20, game.levelIndex);
		assertEquals(-103, game.screen);
		// The same overlay opens again as the congratulations.
		assertTrue(overlay.active);
		assertEquals(6, overlay.type);
	}

	@Test
	public void scoreCountsRoundsToLevelCompleteOrFailed() throws Exception {
		level(3, 1, true, false, false);
		// With one to find, two misses give overlay type 2 and the third gives type 3.
		game.scoreTap(main, game.gameResources, 1);
		game.scoreTap(main, game.gameResources, 1);
		assertEquals(2, game.gameOverlay.type);
		game.scoreTap(main, game.gameResources, 1);
		assertEquals(3, game.gameOverlay.type);
		game.levelIndex = 4;
		for (int i = 0; i < 3; i++) {
			game.scoreTap(main, game.gameResources, 0);
		}
		assertEquals(4, game.gameOverlay.type);
		// Three finds at level 4 complete the level and store 5, one above the level index, as the
		// first progress byte.
		assertEquals(5, Device.readFile("progress")[0]);
	}

	@Test
	public void swapEndSettlesTheCoinsAndStartsTheNextOrStops() {
		level(3, 1, true, false, false);
		game.timeStep = 1;
		Animation animator = game.animator;
		Token a = game.coins.get(0);
		a.targetX = 2000;
		a.targetY = 2000;
		Token b = game.coins.get(2);
		b.targetX = 0;
		b.targetY = 2000;
		game.swapsLeft = 2;
		// With timeStep 1 this swap finishes in one update. Coin 0 takes its target as its new
		// home, and coin 2 lands at x 0.
		animator.start(3, 1.0f, 0, 2);
		animator.update(main, game.gameResources, game);
		assertEquals(2000, a.homeX, 0);
		assertEquals(0, b.x, 0);
		assertEquals(1, game.swapsLeft);
		assertEquals(1, animator.state);

		animator.start(3, 1.0f, 0, 2);
		animator.update(main, game.gameResources, game);
		assertEquals(0, game.swapsLeft);
		// The last swap leaves state 10 instead of 1, because no swaps remain.
		assertEquals(10, animator.state);
	}

	@Test
	public void rateRunsCountDownToZeroAndAreReset() throws Exception {
		RateRunCounter counter = new RateRunCounter();
		assertFalse(counter.tryConsumeRun(main));
		// With no file the call returns false and writes 8.
		assertEquals(8, Device.readFile("rateruns")[0]);
		Device.writeFile("rateruns", 1);
		// Starting from 1, the first call returns false and each later call true.
		assertFalse(counter.tryConsumeRun(main));
		assertTrue(counter.tryConsumeRun(main));
		assertTrue(counter.tryConsumeRun(main));
		// An empty file is read like a missing one and is given 8 again.
		Device.writeFile("rateruns");
		assertFalse(counter.tryConsumeRun(main));
		assertEquals(8, Device.readFile("rateruns")[0]);
		counter.markDismissed(main);
		assertFalse(counter.tryConsumeRun(main));
		// The -2 stored as one byte stays: the prompt is not asked again.
		assertEquals(254, Device.readFile("rateruns")[0]);
		counter.resetRuns(main);
		assertEquals(9, Device.readFile("rateruns")[0]);
	}

	@Test
	public void catalogFormatsTitlesFiltersAndRotatesSlots() {
		// Built with "game" it finds three apps; built with "puzzle" and an empty first argument
		// it finds none.
		MoreGamesCatalog catalog = new MoreGamesCatalog(main, "pirate map", "game", 1, 1, 14, 2);
		assertEquals(3, catalog.apps.size());
		MoreGamesCatalog.AppEntry entry = catalog.apps.get(1);
		assertEquals("Magic Stone Garden", entry.displayName);
		assertEquals("MAGIC STONE", entry.line1);
		assertEquals("GARDEN", entry.line2);
		assertEquals(0, new MoreGamesCatalog(main, "", "puzzle", 1, 1, 14, 2).apps.size());

		// capitalizeTitle keeps short joining words in lower case, even at the start, and
		// capitalises every other word.
		entry.title = "AND GOLD OF dragons";
		entry.capitalizeTitle();
		assertEquals("and Gold of Dragons", entry.displayName);
		entry.title = "EXTRAORDINARY TREASURE";
		entry.splitTitle();
		assertEquals("EXTRAORDINARY", entry.line1);
		entry.title = "EXTRAORDINARY BIG GOLD";
		entry.splitTitle();
		assertEquals("EXTRAORDINARY", entry.line1);
		assertEquals("BIG GOLD", entry.line2);

		// Asking for index 2 leaves currentIndex 0, and slots 2 and 3 then hold the two other
		// entries.
		catalog.setIndex(main, 2);
		assertEquals(0, catalog.currentIndex);
		assertEquals(1, catalog.slot2);
		assertEquals(2, catalog.slot3);
		catalog.setIndex(main, 0);
		assertEquals(2, catalog.slot2);
	}

	@Test
	public void bannerReloadSendsTheRequestAfterAFailedLoad() {
		AdBanner banner = new AdBanner(true);
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the first load fails, so the banner is unavailable until loadAd
		// is sent again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		banner.createView(main);
		assertFalse(banner.isAvailable());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		banner.loadAd();
		// Idling the main looper runs the queued ad request.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(banner.isAvailable());
	}

	private boolean inRegion() throws Exception {
		Method method = GdprConsent.class.getDeclaredMethod("isInEurope", Context.class);
		// isInEurope is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		method.setAccessible(true);
		return (Boolean) method.invoke(null, main);
	}

	@Test
	public void regionIsTakenFromNetworkSimLocaleThenTimeZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
			assertTrue(inRegion());
			shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
			shadowOf(telephony).setNetworkCountryIso("us");
			// For a GSM phone the network country decides, overriding the time zone.
			assertFalse(inRegion());
			shadowOf(telephony).setNetworkCountryIso("fr");
			assertTrue(inRegion());
			shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
			shadowOf(telephony).setSimCountryIso("de");
			// For a CDMA phone the SIM country decides.
			assertTrue(inRegion());
			shadowOf(telephony).setSimCountryIso("");
			TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
			// With an empty SIM country and a zone outside the region, the answer is false until
			// the locale is set to France.
			assertFalse(inRegion());
			main.getResources().getConfiguration().locale = Locale.FRANCE;
			assertTrue(inRegion());
			main.getResources().getConfiguration().locale = new Locale("en");
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			// UTC counts as in the region even with an English locale.
			assertTrue(inRegion());
		} finally {
			// The locale written to the configuration is not restored here; each test builds a new
			// Main.
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void missingOrShortFilesReadAsDefaults() throws Exception {
		game.gameResources.loadProgress(main);
		// With no progress file, all eight scores read as 1.
		assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, game.bestScores);
		Device.writeFile("progress", 7, 0);
		game.gameResources.loadProgress(main);
		// A two-byte file gives 7 for the first score and 1 for all the others, including the
		// second, which is stored as 0.
		assertArrayEquals(new int[] {7, 1, 1, 1, 1, 1, 1, 1}, game.bestScores);

		game.gameResources.loadSettings(main);
		assertTrue(game.soundPlayer.soundEnabled && game.soundPlayer.musicEnabled);
		assertEquals(0, game.consentState);
		Device.writeFile("settings", 1);
		// A one-byte file keeps sound on but reads music as off, and consent as 0.
		game.gameResources.loadSettings(main);
		assertTrue(game.soundPlayer.soundEnabled);
		assertFalse(game.soundPlayer.musicEnabled);
		assertEquals(0, game.consentState);
	}
}
