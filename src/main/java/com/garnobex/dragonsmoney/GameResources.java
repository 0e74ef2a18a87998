/*
 * Decodes the game's bitmaps into GameView's public fields and recycles them, sets up each level's
 * parameters in GameState, and stores progress and settings in two small private files. The
 * BitmapFactory option sets are built once in the constructor. setDensity refreshes their
 * inDensity from gameState.gridUnit before most decodes, so a bitmap's pixel size follows the
 * grid. The volcano, glass and dragon images are cached by index in three fields, with -1 meaning
 * empty. startLevel runs the level set-up in a fixed order: indices and difficulty table, speed
 * scaling, layout, counters, then the background.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;

public class GameResources {

	/**
	 * Background drawables indexed by loadVolcano: startLevel picks an index with % 5, and
	 * loadMenu passes 10.
	 */
	private static final int[] volcanoIds = {
			R.drawable.volcano0,
			R.drawable.volcano1,
			R.drawable.volcano2,
			R.drawable.volcano3,
			R.drawable.volcano4,
			0,
			0,
			0,
			0,
			0,
			R.drawable.menu,
			R.drawable.menu,
		};

	/**
	 * Indexed by gameState.handFrame, which startLevel takes modulo dragonIds.length. applyLayout
	 * uses the same index on dragonColors and dragonShadowColors, so all three arrays must keep
	 * the same length.
	 */
	public static final int[] dragonIds = {
			R.drawable.dragon_green,
			R.drawable.dragon_red,
			R.drawable.dragon_blue,
		};

	public static final int[] dragonColors = {
			Color.rgb(0, 140, 40),
			Color.rgb(200, 10, 0),
			Color.rgb(20, 65, 150),
		};

	public static final int[] dragonShadowColors = {
			Color.rgb(0, 60, 10),
			Color.rgb(80, 0, 0),
			Color.rgb(10, 30, 60),
		};

	/**
	 * Indexed by gameState.lastStage, which startLevel takes modulo 4, so this array needs at
	 * least four entries.
	 */
	public static final int[] glassIds = {
			R.drawable.glass0,
			R.drawable.glass1,
			R.drawable.glass2,
			R.drawable.glass3,
		};

	/**
	 * Index of the bitmap last decoded into gameView.volcanoBitmap, or -1 when none is cached;
	 * currentDragon and currentGlass do the same for their bitmaps.
	 */
	private int					currentVolcano;
	private int					currentDragon;
	private int					currentGlass;
	private GameState			gameState;
	private GameView			gameView;
	public BitmapFactory.Options		rgb565Options;
	public BitmapFactory.Options		defaultOptions;
	public BitmapFactory.Options		argbOptions;
	public BitmapFactory.Options		volcanoOptions;

	public GameResources(GameView gameView_, GameState gameState_)
	{
		gameView = gameView_;
		gameState = gameState_;

		Bitmap.Config bc;

		//
		//	Use 16-bit bitmaps below Android 4.4
		//

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			bc = Bitmap.Config.ARGB_4444;
		}
		else
		{
			//
			//	Use 32-bit bitmaps on Android 4.4 and higher
			//

			bc = Bitmap.Config.ARGB_8888;
		}

		// rgb565Options has no alpha channel, defaultOptions follows the SDK choice above, and
		// argbOptions keeps full 32-bit colour. All three target density 240, so the inDensity set
		// by setDensity fixes their scale factor.
		rgb565Options = new BitmapFactory.Options();
		rgb565Options.inPreferredConfig = Bitmap.Config.RGB_565;
		rgb565Options.inDither = true;
		rgb565Options.inTargetDensity = 240;

		defaultOptions = new BitmapFactory.Options();
		defaultOptions.inPreferredConfig = bc;
		defaultOptions.inDither = true;
		defaultOptions.inTargetDensity = 240;

		argbOptions = new BitmapFactory.Options();
		argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		argbOptions.inTargetDensity = 240;

		// volcanoOptions gets no densities here and setDensity never changes it, so backgrounds
		// decode with the platform's own resource scaling.
		volcanoOptions = new BitmapFactory.Options();
		volcanoOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		//
		//	Initialize cache variables
		//

		currentVolcano = -1;
		currentDragon = -1;
		currentGlass = -1;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	/**
	 * Sets inDensity to 1440/gridUnit, so decoding scales each image by 240/inDensity, about
	 * gridUnit/6. For example, gridUnit 12 gives inDensity 120 and doubles the bitmap; gridUnit 7
	 * gives 205 by integer division, a factor of about 1.17. A gridUnit of 0 is skipped to avoid
	 * dividing by zero and leaves the previous densities.
	 */
	public void setDensity(int gridUnit)
	{
		if (gridUnit != 0)
		{
			int densityFactor = (240 * 6)/gridUnit;

			rgb565Options.inDensity = densityFactor;
			defaultOptions.inDensity = densityFactor;
			argbOptions.inDensity = densityFactor;
		}
	}

	public void loadBitmaps(Context context)
	{
		// Densities must be current before any decode below; every bitmap loaded here is one that
		// releaseBitmaps recycles.
		setDensity(gameState.gridUnit);

		gameView.alphabetBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.alphabet, defaultOptions);

		gameView.starBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.star, argbOptions);

		gameView.flatCoinsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.flatcoins, argbOptions);

		gameView.menuFont0Bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menufont0, defaultOptions);

		gameView.menuFont1Bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.menufont1, rgb565Options);

		gameView.typesButtonsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.typesbuttons, argbOptions);

		gameView.typesValuesBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.typesvalues, defaultOptions);

		gameView.levelItemBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.levelitem, argbOptions);

		gameView.smallButtonsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.smallbuttons, argbOptions);

		gameView.palmsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.palms, argbOptions);

		gameView.glassShadowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.glassshadow, argbOptions);

		gameView.skyDragonBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.skydragon, argbOptions);

		gameView.titleBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.title, argbOptions);

		gameView.gravityCoinsBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gravitycoins, argbOptions);

		gameView.audioBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.audio, argbOptions);

		gameView.zeroProjectBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.zeroproject, argbOptions);
	}

	/**
	 * Decodes only when the index differs from the cached one, so repeated calls with the same
	 * index keep the existing bitmap; an index outside volcanoIds throws.
	 */
	public void loadVolcano(Context context, int index)
	{
		if (currentVolcano != index)
		{
			currentVolcano = index;

			gameView.volcanoBitmap = BitmapFactory.decodeResource(
				context.getResources(), volcanoIds[index], volcanoOptions);
		}
	}

	public void loadGlassAndDragon(Context context, int glassIndex, int dragonIndex)
	{
		// Each image is decoded only when its index changed, but densities are refreshed first, so
		// a decode after a grid change uses the new scale.
		setDensity(gameState.gridUnit);

		if (currentGlass != glassIndex)
		{
			gameView.glassBitmap = BitmapFactory.decodeResource(
				context.getResources(), glassIds[glassIndex], argbOptions);

			currentGlass = glassIndex;
		}

		if (dragonIndex != currentDragon)
		{
			gameView.dragonBitmap = BitmapFactory.decodeResource(
				context.getResources(), dragonIds[dragonIndex], argbOptions);

			currentDragon = dragonIndex;
		}
	}

	public void saveProgress(Context context, GameState state)
	{
    	try
    	{
    		// MODE_PRIVATE replaces the file. Each score is stored as one byte, so values
    		// above 255 wrap.
    		OutputStream out = context.openFileOutput("progress", Context.MODE_PRIVATE);

    		// Writes the first eight scores. An exception inside the loop stops writing but still
    		// reaches close, and a failure to open or close is swallowed without any report.
    		for (int i = 0; i < 8; i++)
    		{
    			try { out.write((state.bestScores)[i]); } catch (Exception e) { break; }
    		}

    		out.close();
    	}
    	catch (Exception e)
    	{
    	}
	}

	/**
	 * Recycles the sixteen bitmaps that loadBitmaps decodes, plus the catalog's; the logo and the
	 * level bitmaps are released by recycleLogo and recycleLevelBitmaps.
	 */
	public void releaseBitmaps()
	{
		//
		//	Release all in-use resources
		//

		if (gameView.flatCoinsBitmap != null)
		{
			gameView.flatCoinsBitmap.recycle();
		}

		if (gameView.starBitmap != null)
		{
			gameView.starBitmap.recycle();
		}

		if (gameView.alphabetBitmap != null)
		{
			gameView.alphabetBitmap.recycle();
		}

		if (gameView.menuFont0Bitmap != null)
		{
			gameView.menuFont0Bitmap.recycle();
		}

		if (gameView.menuFont1Bitmap != null)
		{
			gameView.menuFont1Bitmap.recycle();
		}

		if (gameView.typesButtonsBitmap != null)
		{
			gameView.typesButtonsBitmap.recycle();
		}

		if (gameView.typesValuesBitmap != null)
		{
			gameView.typesValuesBitmap.recycle();
		}

		if (gameView.levelItemBitmap != null)
		{
			gameView.levelItemBitmap.recycle();
		}

		if (gameView.smallButtonsBitmap != null)
		{
			gameView.smallButtonsBitmap.recycle();
		}

		if (gameView.palmsBitmap != null)
		{
			gameView.palmsBitmap.recycle();
		}

		if (gameView.glassShadowBitmap != null)
		{
			gameView.glassShadowBitmap.recycle();
		}

		if (gameView.skyDragonBitmap != null)
		{
			gameView.skyDragonBitmap.recycle();
		}

		if (gameView.titleBitmap != null)
		{
			gameView.titleBitmap.recycle();
		}

		if (gameView.gravityCoinsBitmap != null)
		{
			gameView.gravityCoinsBitmap.recycle();
		}

		if (gameView.audioBitmap != null)
		{
			gameView.audioBitmap.recycle();
		}

		if (gameView.zeroProjectBitmap != null)
		{
			gameView.zeroProjectBitmap.recycle();
		}

		gameState.moreGamesPanel.catalog.recycleBitmaps();
	}

	public void loadLogo(Context context)
	{
		setDensity(gameState.gridUnit);

		gameView.logoBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.garnobex, argbOptions);
	}

	public void startLevel(Context context, int level)
	{
		// Derives the dragon, glass and background indices. For example, level 1, levelIndex 0 and
		// bestIndex 2 give handFrame (1+2+2)%3 = 2, lastStage (0+3+2)%4 = 1 and stage (0+4)%5 = 4.
		// The dragon index uses level, while the other two use gameState.levelIndex.
		gameState.handFrame = (level + 2 + gameState.bestIndex) % dragonIds.length;
		gameState.lastStage = (gameState.levelIndex + 3 + gameState.bestIndex) % 4;
		gameState.stage = (gameState.levelIndex + gameState.bestIndex*2) % 5;

		loadGlassAndDragon(context, gameState.lastStage, gameState.handFrame);

		// bestIndex selects (roundLimit, coinCount): 0 to 5 give (1,3), (1,4), (2,4), (2,5),
		// (2,6), (3,6); 6 gives (2,7); any other value gives (3,7). These must be set before
		// configureLevelScale reads roundLimit and applyLayout reads coinCount.
		if (gameState.bestIndex == 0)
		{
			gameState.roundLimit = 1;
			gameState.coinCount = 3;
		}
		else if (gameState.bestIndex == 1)
		{
			gameState.roundLimit = 1;
			gameState.coinCount = 4;
		}
		else if (gameState.bestIndex == 2)
		{
			gameState.roundLimit = 2;
			gameState.coinCount = 4;
		}
		else if (gameState.bestIndex == 3)
		{
			gameState.roundLimit = 2;
			gameState.coinCount = 5;
		}
		else if (gameState.bestIndex == 4)
		{
			gameState.roundLimit = 2;
			gameState.coinCount = 6;
		}
		else if (gameState.bestIndex == 5)
		{
			gameState.roundLimit = 3;
			gameState.coinCount = 6;
		}
		else if (gameState.bestIndex == 6)
		{
			gameState.roundLimit = 2;
			gameState.coinCount = 7;
		}
		else
		{
			gameState.roundLimit = 3;
			gameState.coinCount = 7;
		}

		configureLevelScale(level, gameState);

		gameState.gameOverlay.deactivate();
		gameState.menuOverlay.deactivate();

		// applyLayout sets hintY, and groundY below is placed 2400 units under it, so this order
		// is required.
		applyLayout();

		gameState.groundY = gameState.hintY + (3000*4)/5;

		// resetCounters also calls beginLevel, which lays out coins with the coinCount and
		// roundLimit chosen above.
		resetCounters();

		loadVolcano(context, gameState.stage);

		gameState.levelStarted = true;
	}

	/**
	 * Recycles only the three level images; the shared bitmaps from loadBitmaps stay loaded, and
	 * resetting the cache indices afterwards forces the next load to decode again instead of
	 * reusing a recycled bitmap.
	 */
	public void recycleLevelBitmaps()
	{
		//
		//	Release bitmaps
		//

		if (gameView.volcanoBitmap != null)
		{
			gameView.volcanoBitmap.recycle();
		}

		if (gameView.glassBitmap != null)
		{
			gameView.glassBitmap.recycle();
		}

		if (gameView.dragonBitmap != null)
		{
			gameView.dragonBitmap.recycle();
		}

		//
		//	Invalidate cache variables
		//

		currentVolcano = -1;
		currentDragon = -1;
		currentGlass = -1;
	}

	public void loadMenu(Context context)
	{
		setDensity(gameState.gridUnit);

		//
		//	Load background for menu screen
		//

		loadVolcano(context, 10);
	}

	public void recycleLogo()
	{
		if (gameView.logoBitmap != null)
		{
			gameView.logoBitmap.recycle();
		}
	}

	public void saveSettings(Context context)
	{
    	try
    	{
    		OutputStream out = context.openFileOutput("settings", Context.MODE_PRIVATE);

    		try
    		{
    			// Four bytes in order: sound flag, music flag, a constant and the consent state,
    			// which loadSettings reads back in the same order.
    			out.write(gameState.soundPlayer.soundEnabled? 1 : 0);
    			out.write(gameState.soundPlayer.musicEnabled? 1 : 0);
    			// The third byte is always 1, and loadSettings reads it only to skip it. consentState
    			// is stored as one byte.
    			out.write(1);
    			out.write(gameState.consentState);
    		}
    		catch (Exception e)
    		{
    		}

    		out.close();
    	}
    	catch (Exception e)
    	{
    	}
	}

	public void loadSettings(Context context)
	{
		// Defaults are set first, so a missing or unreadable file leaves sound and music on and
		// consent at 0.
		gameState.soundPlayer.soundEnabled = true;
		gameState.soundPlayer.musicEnabled = true;

		gameState.consentState = 0;

    	try
    	{
    		InputStream in = context.openFileInput("settings");

    		try
    		{
    			// A file shorter than two bytes reads -1 for the missing flags, which turns them
    			// off rather than back to the defaults.
    			gameState.soundPlayer.soundEnabled = (in.read() == 1);
    			gameState.soundPlayer.musicEnabled = (in.read() == 1);
    			in.read();
    			gameState.consentState = in.read();
    		}
    		catch (Exception e)
    		{
    		}

    		in.close();
    	}
    	catch (Exception e)
    	{
    	}

    	// A missing consentState byte reads as -1 and is clamped here.
    	if (gameState.consentState < 0)
    	{
    		gameState.consentState = 0;
    	}
	}

	/**
	 * Zeroes the tap counters and phase; beginLevel then raises phase to 1 for the first round.
	 */
	public void resetCounters()
	{
		gameState.correctTaps = 0;
		gameState.wrongTaps = 0;
		gameState.phase = 0;

		beginLevel();
	}

	private void configureLevelScale(int level, GameState state)
	{
		//
		//	Calculate level-specific scale factors
		//

		if (state.roundLimit == 1)
		{
			// One-round levels grow faster: with roundLimit 1, level 2 gives baseSwapSpeed 0.074
			// and maxSwapSpeed 0.0814.
			state.baseSwapSpeed = 0.05f + level * 0.012f;
			state.baseHandSpeed = 0.08f + level * 0.012f;
		}
		else
		{
			// Other round limits grow by 0.0075 per level. At level 4 this gives baseSwapSpeed
			// 0.08 and baseHandSpeed 0.11, which the 1.25 factor below lifts to 0.1 and 0.1375.
			state.baseSwapSpeed = 0.05f + level * 0.0075f;
			state.baseHandSpeed = 0.08f + level * 0.0075f;
		}

		if (level < 4)
		{
			state.maxSwapSpeed = state.baseSwapSpeed * 1.10f;
			state.maxHandSpeed = state.baseHandSpeed * 1.10f;
		}
		else
		{
			state.maxSwapSpeed = state.baseSwapSpeed * 1.25f;
			state.maxHandSpeed = state.baseHandSpeed * 1.25f;
		}

		// swapCount is level+3 below level 4 and level*2 from there on, so level 3 gives 6 and
		// level 4 gives 8.
		if (level < 4)
		{
			state.swapCount = level + 3;
		}
		else
		{
			state.swapCount = level*2;
		}
	}

	/**
	 * Reads up to eight bytes, one per score, and a missing file leaves every score at 1. Past the
	 * end of a short file InputStream.read returns -1, which the final loop lifts to 1, together
	 * with any stored 0.
	 */
	public void loadProgress(Context context)
	{
		//
		//	Initialize best-scores array
		//

		for (int i = 0; i < 8; i++)
		{
			gameState.bestScores[i] = 1;
		}

		try
		{
			InputStream in = context.openFileInput("progress");

			for (int i = 0; i < 8; i++)
			{
				try
				{
					gameState.bestScores[i] = in.read();
				}
				catch (Exception e)
				{
					break;
				}
			}

			in.close();
		}
		catch (Exception e)
		{
		}

		//
		//	Enforce lower limit of 1
		//

		for (int i = 0; i < 8; i++)
		{
			if (gameState.bestScores[i] < 1)
			{
				gameState.bestScores[i] = 1;
			}
		}
	}

	/**
	 * Must run after startLevel sets handFrame and coinCount. The setRects call at the end reads
	 * the prevX, prevY, nextX and nextY computed here.
	 */
	private void applyLayout()
	{
		// The hint is centred horizontally and placed 300 units above the middle. With more than
		// four coins it is raised to stay at least 3700 units above the bottom: rows 6000 gives
		// 2700, which is clamped to 2300.
		gameState.hintX = gameState.columns/2;
		gameState.hintY = gameState.rows/2 - 300;

		if (gameState.coinCount > 4 &&
		    gameState.hintY > gameState.rows - 3700)
		{
			gameState.hintY = gameState.rows - 3700;
		}

		// Both side points shift 30 units left for dragon 0 and right for the others; columns 4000
		// and handFrame 1 give prevX 1360 and nextX 2700.
		int cmp = gameState.handFrame == 0 ? -30 : 30;

		gameState.prevX = gameState.columns/2 - 670 + cmp;
		gameState.nextX = gameState.columns/2 + 670 + cmp;
		gameState.prevY = gameState.hintY + 230;
		gameState.nextY = gameState.hintY + 230;

		// The colours come from the parallel arrays indexed by handFrame; the secondary stroke is
		// half a grid unit wider than the primary one.
		gameView.levelRenderer.primaryPaint.setColor(dragonColors[gameState.handFrame]);
		gameView.levelRenderer.primaryPaint.setStrokeWidth(gameState.gridUnit * 3);
		gameView.levelRenderer.secondaryPaint.setColor(dragonShadowColors[gameState.handFrame]);
		gameView.levelRenderer.secondaryPaint.setStrokeWidth(3.5f * gameState.gridUnit);

		//
		//	Set rectangle to their initial positions
		//

		setRects();
	}

	/**
	 * Reads coinCount and roundLimit, so startLevel's table must have run first; remainingTaps
	 * starts at roundLimit, for example 2 at bestIndex 2.
	 */
	public void beginLevel()
	{
		gameState.phase++;

		gameState.layoutCoins(gameState.coinCount, gameState.roundLimit);

		gameState.pickFlaggedCoins();

		gameState.uiMode = 1;

		gameState.remainingTaps = gameState.roundLimit;

		gameState.animateToSelected();
	}

	/**
	 * Each home point lies 600 units outward from its side point and 600 below it, and both
	 * pointers start at their homes. With prevX 1360 and prevY 2530, the first home is (760,
	 * 3130).
	 */
	public void setRects()
	{
		//
		//	Set rectangle to their initial positions
		//

		gameState.homeX1 = gameState.prevX - 400 - 200;
		gameState.homeY1 = gameState.prevY + 400 + 200;
		gameState.homeX2 = gameState.nextX + 400 + 200;
		gameState.homeY2 = gameState.nextY + 400 + 200;

		gameState.pointerX = gameState.homeX1;
		gameState.pointerY = gameState.homeY1;

		gameState.pointer2X = gameState.homeX2;
		gameState.pointer2Y = gameState.homeY2;
	}
}
