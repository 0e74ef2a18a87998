/*
 * Tests that each launch Main through a Device and check what a user would see: lines in
 * Device.events, pixels of the drawn window, bytes in the game's files, and fields of the
 * GameState read through Device.game(). Taps are given in layout units, offset from columns/2 and
 * rows/2, and converted with Device.px, so positions follow the screen size. Files written with
 * Device.writeFile before the first Device is built act as an earlier run's data. A second Device
 * in the same test starts over the files the first one left.
 */
package com.garnobex.dragonsmoney;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** One test for each thing the game does, each through Main as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	private static boolean hasBanner(Device device) {
		// Only the bar's direct children are checked.
		ViewGroup bar = device.game().moreGamesPanel.bottomBar;
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof AdView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchShowsSplashIntroThenMainMenu() {
		Device device = new Device();
		GameState game = device.game();
		assertTrue(device.until(() -> game.loopPhase == 1 && game.scale > 15, 10000));
		assertTrue(device.until(() -> game.screen == 100, 10000));
		assertNotNull(game.view.alphabetBitmap);
		assertTrue(device.until(() -> game.screen == 101, 10000));
		device.run(100);
		// The PLAY tile is drawn at its place: its colour, not the menu's background.
		int tile = device.window().getPixel(Device.px(game.columns / 2 - 1300, game), Device.px(game.rows / 2 - 1200, game));
		assertTrue(Color.red(tile) < 50 && Color.blue(tile) > 100);
	}

	@Test
	public void consentInRegionIsAskedOnceAndRecorded() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, so it is restored in finally for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			Device device = new Device();
			device.toMenu();
			assertTrue(device.events.get(0), device.events.get(0).startsWith("dialog: Dragon's Money"));
			// Answering No opens the explanation dialog, and back then brings the consent dialog
			// up again as a new event.
			assertTrue(device.click("No"));
			assertTrue(device.events.get(1).startsWith("dialog: How to disable"));
			device.key(KeyEvent.KEYCODE_BACK);
			assertTrue(device.events.get(2).startsWith("dialog: Dragon's Money"));
			assertFalse(hasBanner(device));
			assertTrue(device.click("Yes"));
			assertNull(device.openDialog());
			// Yes stores 10 in the fourth settings byte. savedStateIsReadOnTheNextLaunch reads
			// this value back as consentState.
			assertEquals(10, Device.readFile("settings")[3]);
			assertTrue(hasBanner(device));

			Device again = new Device();
			again.toMenu();
			// The second launch reads the stored answer, so it shows no dialog.
			assertTrue(again.events.isEmpty());
			assertTrue(hasBanner(again));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void consentOutsideRegionIsNotAsked() throws Exception {
		Device device = new Device();
		device.toMenu();
		assertTrue(device.events.isEmpty());
		// Outside the region the fourth byte is 1 rather than 10, and the banner still shows.
		assertEquals(1, Device.readFile("settings")[3]);
		assertTrue(hasBanner(device));
	}

	/**
	 * The main menu's tiles sit in one column at vertical offsets from the middle. In these tests
	 * -2000 continues, -1200 opens screen 102, -400 screen 104, 400 screen 105, 1200 shares the
	 * link and 2000 exits.
	 */
	private static void tapMenu(Device device, int dy) {
		GameState game = device.game();
		device.tapUnits(game.columns / 2, game.rows / 2 + dy);
	}

	private static boolean screen(Device device, int code) {
		return device.until(() -> device.game().screen == code, 3000);
	}

	@Test
	public void ratePromptOpensTheStoreAndPutsOffTheNextAsk() throws Exception {
		// A stored count of 0 makes this launch stop on screen 110 instead of the menu.
		Device.writeFile("rateruns", 0);
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		assertEquals(110, game.screen);
		device.tapUnits(game.columns / 2, game.rows * 2 / 3 - 750);
		assertTrue(screen(device, 101));
		assertTrue(device.events.contains("activity: android.intent.action.VIEW market://details?id=com.garnobex.dragonsmoney"));
		// 254 is the -2 byte that RateRunCounter.markDismissed leaves, which stops the prompt for
		// good.
		assertEquals(254, Device.readFile("rateruns")[0]);
	}

	@Test
	public void ratePromptBackRemindsLater() throws Exception {
		Device.writeFile("rateruns", 0);
		Device device = new Device();
		device.toMenu();
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 101));
		// 9 is the value resetRuns writes, so back only puts the prompt off.
		assertEquals(9, Device.readFile("rateruns")[0]);
	}

	@Test
	public void mainMenuSharesTheLinkAndExits() throws Exception {
		Device device = new Device();
		device.toMenu();
		tapMenu(device, 1200);
		assertTrue(device.events.contains("activity: android.intent.action.CHOOSER Download DRAGON'S MONEY. "
				+ "https://play.google.com/store/apps/details?id=com.garnobex.dragonsmoney"));
		tapMenu(device, 2000);
		assertTrue(device.events.contains("finished"));
		// The exit writes settings, here with all four defaults of 1.
		assertArrayEquals(new int[] {1, 1, 1, 1}, Device.readFile("settings"));
	}

	@Test
	public void soundToggleSwitchesSoundAndMusicTogether() throws Exception {
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		tapMenu(device, -400);
		assertTrue(screen(device, 104));
		assertTrue(game.soundPlayer.musicPlaying);
		tapMenu(device, 0);
		assertFalse(game.soundPlayer.soundEnabled);
		assertFalse(game.soundPlayer.musicEnabled);
		// One tap turns sound and music off together and stops the playing music.
		assertFalse(game.soundPlayer.musicPlaying);
		// The icon is crossed out in red.
		device.run(50);
		int cross = device.window().getPixel(Device.px(game.columns / 2 + 300, game), Device.px(game.rows / 2 + 300, game));
		assertTrue(Color.red(cross) > 150 && Color.green(cross) < 60);
		tapMenu(device, 0);
		assertTrue(game.soundPlayer.soundEnabled && game.soundPlayer.musicPlaying);
		// The third tap turns both off again before leaving, so the file records them as 0.
		tapMenu(device, 0);
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 101));
		tapMenu(device, 2000);
		// The settings file is written on exit from the menu, with sound and music stored as 0.
		assertArrayEquals(new int[] {0, 0, 1, 1}, Device.readFile("settings"));
	}

	@Test
	public void gameSelectPicksATypeAndBackReturns() {
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		tapMenu(device, -1200);
		assertTrue(screen(device, 102));
		// The tile right of centre and 720 units above the middle selects game type 3.
		device.tapUnits(game.columns / 2 + 1100, game.rows / 2 - 720);
		assertTrue(screen(device, 103));
		assertEquals(3, game.selectedGame);
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 102));
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 101));
	}

	/** Opens level select for game type 0. */
	private static Device levelSelect() {
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		tapMenu(device, -1200);
		screen(device, 102);
		device.tapUnits(game.columns / 2 - 1100, game.rows / 2 - 2160);
		screen(device, 103);
		return device;
	}

	@Test
	public void levelSelectOpensLevelsUpToTheBestScore() throws Exception {
		// A first progress byte of 2 opens levels 1 and 2 of game type 0.
		Device.writeFile("progress", 2, 1, 1, 1, 1, 1, 1, 1);
		Device device = levelSelect();
		GameState game = device.game();
		// Level tiles in the top row sit at offsets -1725, -575 and 575 for levels 1 to 3. With a
		// best of 2, the level 3 tile stays shut and the screen does not change.
		device.tapUnits(game.columns / 2 + 575, game.rows / 2 - 2300);
		assertEquals(103, game.screen);
		device.tapUnits(game.columns / 2 - 575, game.rows / 2 - 2300);
		assertTrue(screen(device, 1));
		assertEquals(2, game.levelIndex);
	}

	/** Starts level 1 of game type 0 and waits until the glasses take taps. */
	private static Device round() {
		Device device = levelSelect();
		GameState game = device.game();
		device.tapUnits(game.columns / 2 - 1725, game.rows / 2 - 2300);
		assertTrue(device.until(() -> game.screen == 1 && game.uiMode == 2, 20000));
		return device;
	}

	private static void tapGlass(Device device, boolean withCoin) {
		GameState game = device.game();
		// Taps the first visible coin whose fixed flag matches. If none matches, nothing is
		// tapped.
		for (com.garnobex.dragonsmoney.b.Token coin : game.coins) {
			if (coin.fixed == withCoin && coin.visible) {
				device.tapUnits((int) coin.x, (int) coin.y);
				return;
			}
		}
	}

	@Test
	public void roundIsWonOnTheCoinAndLostOnAnEmptyGlass() {
		Device device = round();
		GameState game = device.game();
		Overlay overlay = game.gameOverlay;
		tapGlass(device, true);
		// Phase 0 is reached once the overlay has finished opening and accepts taps.
		assertTrue(device.until(() -> overlay.active && overlay.phase == 0, 3000));
		assertEquals(1, overlay.type);
		assertEquals(1, game.correctTaps);
		// The button 1600 units below the overlay's centre starts the next round.
		device.tapUnits(overlay.centerX, overlay.centerY + 1600);
		assertTrue(device.until(() -> game.uiMode == 2, 20000));
		tapGlass(device, false);
		assertTrue(device.until(() -> overlay.active, 5000));
		assertEquals(2, overlay.type);
		assertEquals(1, game.wrongTaps);
	}

	@Test
	public void threeWonRoundsCompleteTheLevel() throws Exception {
		Device device = round();
		GameState game = device.game();
		Overlay overlay = game.gameOverlay;
		for (int round = 1; round <= 3; round++) {
			assertTrue(device.until(() -> game.uiMode == 2, 20000));
			tapGlass(device, true);
			assertTrue(device.until(() -> overlay.active && overlay.phase == 0, 5000));
			// After the third win the button is 2000 units below the centre instead.
			device.tapUnits(overlay.centerX, overlay.centerY + (round < 3 ? 1600 : 2000));
		}
		assertEquals(4, overlay.type);
		// The first progress byte becomes 2, which opens level 2 for game type 0.
		assertEquals(2, Device.readFile("progress")[0]);
		assertTrue(device.until(() -> game.levelIndex == 2, 5000));
	}

	@Test
	public void backLeavesPlayWithMusicAndContinueResumes() {
		Device device = round();
		GameState game = device.game();
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 101));
		assertTrue(game.soundPlayer.musicPlaying);
		// The continue tile resumes the same level, 1, rather than starting another.
		tapMenu(device, -2000);
		assertTrue(screen(device, 1));
		assertEquals(1, game.levelIndex);
	}

	@Test
	public void moreGamesShowsTwoEntriesAndOpensThem() {
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		com.garnobex.dragonsmoney.promo.MoreGamesCatalog catalog = game.moreGamesPanel.catalog;
		tapMenu(device, 400);
		assertTrue(screen(device, 105));
		assertNotNull(catalog.imageOne);
		int first = catalog.currentIndex;
		// An image that can't be opened leaves no recycled bitmap to draw.
		catalog.apps.get((first + 2) % 3).imagePath = "missing.png";
		device.tapUnits(340, game.rows - 320);
		assertEquals((first + 2) % 3, catalog.currentIndex);
		assertNull(catalog.imageOne);
		// The upper tap opens the current entry's page, and the lower tap at 1350 is tried with
		// the network off.
		device.tapUnits(game.columns / 2, game.rows / 2 - 1350);
		assertTrue(device.events.contains("activity: android.intent.action.VIEW " + catalog.apps.get(catalog.currentIndex).url));
		device.network(false);
		device.tapUnits(game.columns / 2, game.rows / 2 + 1350);
		assertTrue(device.events.contains("dialog: Network Error | Please check your internet connection | OK"));
		// The first back closes only the dialog, and the second leaves screen 105.
		device.key(KeyEvent.KEYCODE_BACK);
		assertNull(device.openDialog());
		device.key(KeyEvent.KEYCODE_BACK);
		assertTrue(screen(device, 101));
	}

	@Test
	public void promotionStripOpensItsGame() {
		Device device = new Device();
		device.toMenu();
		// These are raw pixels, not layout units, aimed at the promotion strip.
		device.tap(360, 1230);
		assertTrue(device.events.contains("activity: android.intent.action.VIEW " + device.game().moreGamesPanel.url));
		device.network(false);
		device.tap(360, 1230);
		assertTrue(device.events.get(device.events.size() - 1).startsWith("dialog: Network Error"));
	}

	@Test
	public void pauseReleasesAndResumeReloads() {
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		device.pause();
		assertFalse(game.soundPlayer.musicPlaying);
		// Pausing recycles the loaded bitmaps, and resuming loads them again.
		assertTrue(game.view.alphabetBitmap.isRecycled());
		device.resume();
		assertTrue(device.until(() -> game.loopPhase == 3 && game.screen == 101, 5000));
		assertFalse(game.view.alphabetBitmap.isRecycled());
		// The loop's thread starts the music just after it sets the screen.
		assertTrue(device.until(() -> game.soundPlayer.musicPlaying, 1000));
		tapMenu(device, 400);
		assertTrue(screen(device, 105));
		device.pause();
		device.resume();
		// Resume returns to the screen open when the app was paused, here 105.
		assertTrue(device.until(() -> game.loopPhase == 3 && game.screen == 105, 5000));
	}

	@Test
	public void savedStateIsReadOnTheNextLaunch() throws Exception {
		Device.writeFile("progress", 5, 3, 1, 1, 1, 1, 1, 20);
		// Sound and music are off, and consent is stored as 10.
		Device.writeFile("settings", 0, 0, 1, 10);
		Device.writeFile("rateruns", 4);
		Device device = new Device();
		device.toMenu();
		GameState game = device.game();
		assertFalse(game.soundPlayer.soundEnabled || game.soundPlayer.musicEnabled);
		assertEquals(10, game.consentState);
		assertArrayEquals(new int[] {5, 3, 1, 1, 1, 1, 1, 20}, game.bestScores);
		// The stored count of 4 is read back as 3, so one run is consumed per launch.
		assertEquals(3, Device.readFile("rateruns")[0]);

		// Closing the app ends its loop's timer.
		Main closed = device.activity;
		device.launch();
		java.lang.reflect.Field field = Main.class.getDeclaredField("timer");
		field.setAccessible(true);
		java.util.Timer timer = (java.util.Timer) field.get(closed);
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// the closed activity cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() {
			public void run() {}
		}, 0));
	}
}
