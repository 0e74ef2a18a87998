package com.garnobex.dragonsmoney;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** One test a job of JOBS.md, each through Main as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	@Test
	public void launchShowsSplashIntroThenMainMenu() {
		Device device = new Device();
		GameState game = device.game();
		assertTrue(device.until(() -> game.timeLimit == 1 && game.scale > 15, 10000));
		assertNotNull(device.activity.findViewById(android.R.id.content));
		assertTrue(device.until(() -> game.gameState == 100, 10000));
		assertNotNull(game.resources.alphabetBitmap);
		assertTrue(device.until(() -> game.gameState == 101, 10000));
		device.run(100);
		// The PLAY tile is drawn at its place: its colour, not the menu's background.
		int tile = device.window().getPixel(Device.px(game.columns / 2 - 1300, game), Device.px(game.rows / 2 - 1200, game));
		assertTrue(Color.red(tile) < 50 && Color.blue(tile) > 100);
	}
}
