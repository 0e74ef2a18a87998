/*
 * Paints the menu screens onto a Canvas with GameView's drawing helpers, choosing the picture from
 * gameState.screen and drawing the stretched background first on every listed screen. Screen 100
 * fades a title and dragon in and out by gameState.scale, then flies the dragon toward (200, 200)
 * while it emits coins into gameState.tracker. Screen 101 draws the dragon at that spot with the
 * same coins. The other screens add text headings, some only at larger sizeClass values. The code
 * only reads scale and screen; the single state it changes is the particles emitted during the
 * fly-out.
 */
package com.garnobex.dragonsmoney;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.garnobex.dragonsmoney.b.ParticleSystem;

public class MenuRenderer {

    /**
     * Every slot up to capacity is visited and dead ones are skipped. wobble keeps the integer
     * part mod 10 to pick one of ten 6x6 frames laid side by side, e.g. wobble 23.7 gives frame 3
     * at source x 18.
     */
    private void drawCoins(GameView gameView, Canvas canvas, GameState gameState) {
        // The tracker's parallel arrays alive, wobbles, xs and ys are indexed up to
        // ParticleSystem.capacity, so each must hold at least that many entries.
        for (int i = 0; i < ParticleSystem.capacity; i++) {
            if (gameState.tracker.alive[i]) {
                int wobble = ((int) gameState.tracker.wobbles[i]) % 10;
                gameView.drawSprite(canvas, gameView.gravityCoinsBitmap, (int) gameState.tracker.xs[i], (int) gameState.tracker.ys[i], wobble * 6, 0, 6, 6, null, 4);
            }
        }
    }

    /**
     * These are parallel tables indexed by drawIcon's iconIndex, holding source x, y and width in
     * the menu font sheets. Every icon is 54 high, in rows at y 0, 54 and 108.
     */
    public static final int[] ICON_X = { 0, 252, 576, 0, 270, 576, 0, 396 };
    public static final int[] ICON_Y = { 0, 0, 0, 54, 54, 54, 108, 108 };
    public static final int[] ICON_WIDTH = { 252, 324, 300, 270, 306, 438, 396, 144 };

    /**
     * Chooses iconIndex from the tile, then draws that strip of menuFont0Bitmap at (x, y). For
     * example, TILE_SHARE gives index 5, the 438-wide strip at source (576, 54). This method never
     * picks indices 2 or 4.
     */
    public void drawIcon(Canvas canvas, GameView gameView, int tileIndex, int x, int y, boolean activated) {
        // Tiles not listed below, TILE_EXIT among them, fall back to icon 7.
        int iconIndex = 7;
        if (tileIndex == TouchButtons.TILE_PLAY) {
            iconIndex = 1;
        } else if (tileIndex == TouchButtons.TILE_CONTINUE) {
            iconIndex = 0;
        } else if (tileIndex == TouchButtons.TILE_SOUND) {
            iconIndex = 3;
        } else if (tileIndex == TouchButtons.TILE_SHARE) {
            iconIndex = 5;
        } else if (tileIndex == TouchButtons.TILE_MORE_GAMES) {
            iconIndex = 6;
        }
        gameView.drawSprite(canvas, gameView.menuFont0Bitmap, x, y, ICON_X[iconIndex], ICON_Y[iconIndex], ICON_WIDTH[iconIndex], 54, null, 4);
        // The highlighted look is a second draw of the same source rectangle from menuFont1Bitmap
        // over the normal one, at full alpha.
        if (activated) {
            // screenPaint is a GameView paint shared with other callers, and the alpha set here
            // stays on it after the draw.
            gameView.screenPaint.setAlpha(255);
            gameView.drawSprite(canvas, gameView.menuFont1Bitmap, x, y, ICON_X[iconIndex], ICON_Y[iconIndex], ICON_WIDTH[iconIndex], 54, gameView.screenPaint, 4);
        }
    }

    /**
     * Stretches the 240x400 source to the whole screen. The smoothing paint is used only when
     * useOnDraw is set.
     */
    public void drawBackground(GameView gameView, Canvas canvas, GameState gameState) {
        // draw background
        canvas.drawBitmap(gameView.volcanoBitmap, new Rect(0, 0, 240, 400), new Rect(0, 0, gameState.screenWidth, gameState.screenHeight), gameView.useOnDraw ? gameView.smoothPaint : null);
    }

    /**
     * Dispatches on gameState.screen. A screen value not listed below draws nothing, not even the
     * background.
     */
    public void drawScene(GameView gameView, GameState gameState, Canvas canvas) {
        if (gameState.screen == 100) {
            drawBackground(gameView, canvas, gameState);
            // Title and dragon fade in over scale 0-15 and out over 55-70, e.g. scale 62 gives
            // alpha 255*8/15 = 136.
            if (gameState.scale < 70) {
                if (gameState.scale < 15) {
                    gameView.alphaPaint.setAlpha((int) (255 * gameState.scale / 15));
                } else if (gameState.scale >= 55) {
                    gameView.alphaPaint.setAlpha((int) (255 * (70 - gameState.scale) / 15));
                } else {
                    gameView.alphaPaint.setAlpha(255);
                }
                gameView.drawBitmapAligned(canvas, gameView.titleBitmap, gameState.columns / 2, gameState.rows / 2 - 1000, gameView.alphaPaint, 4);
                // The dragon uses multiplyPaint rather than alphaPaint and sits 500 units left of
                // the title's centre column.
                gameView.drawBitmapAligned(canvas, gameView.skyDragonBitmap, gameState.columns / 2 - 500, gameState.rows / 2, gameView.multiplyPaint, 0);
            } else {
                // dragon flies to the corner while shrinking
                float progress = (gameState.scale - 70) / 20;
                // progress runs from 0 at scale 70 to 1 at 90, where InputHandler leaves this
                // screen. The dragon shrinks to 0.667, e.g. width 1790*0.667 is about 1193, and
                // ends near (200, 200), about the size and place it has on screen 101.
                float dragonScale = 1 - 0.333f * progress;
                // Both coordinates are linear blends from the intro position to (200, 200).
                // Halfway through, at progress 0.5, dragonX is (columns/2 - 500)/2 + 100.
                float dragonX = (1 - progress) * (gameState.columns / 2 - 500) + 200 * progress;
                float dragonY = (1 - progress) * (gameState.rows / 2) + 200 * progress;
                // About three frames in four emit a coin near the dragon.
                if (Math.random() > 0.25) {
                    // Coin x falls 300 to 800 right of dragonX and y falls 1000 to 1300 below
                    // dragonY, so new coins follow the dragon as it moves.
                    gameState.tracker.emit((float) (300 + dragonX + Math.random() * 500), (float) (1000 + dragonY + Math.random() * 300));
                }
                drawCoins(gameView, canvas, gameState);
                // The source cell is the 179x214 region at (0, 0), drawn at ten times that size
                // scaled by dragonScale. At progress 1 this is about 1193x1427, close to the fixed
                // 1193x1426 used on screen 101.
                gameView.drawSpriteCell(canvas, gameView.skyDragonBitmap, (int) dragonX, (int) dragonY, (int) (1790 * dragonScale), (int) (2140 * dragonScale), 0, 0, 179, 214, gameView.bitmapPaint, 0);
            }
        } else if (gameState.screen == 110) {
            drawBackground(gameView, canvas, gameState);
            // The three lines share the centre column and step 550 units apart, so the last one
            // sits exactly at rows/3.
            gameView.drawText(canvas, "IF YOU LIKE", gameState.columns / 2, gameState.rows / 3 - 1100, 0, 200, 0, null, 4);
            gameView.drawText(canvas, "DRAGON'S MONEY", gameState.columns / 2, gameState.rows / 3 - 550, 0, 200, 0, null, 4);
            gameView.drawText(canvas, "PLEASE RATE IT", gameState.columns / 2, gameState.rows / 3, 0, 200, 0, null, 4);
        } else if (gameState.screen == 101) {
            drawBackground(gameView, canvas, gameState);
            gameView.drawSpriteCell(canvas, gameView.skyDragonBitmap, 200, 200, 1193, 1426, 0, 0, 179, 214, gameView.bitmapPaint, 0);
            // Coins are drawn after the dragon here but before it during the fly-out, so on this
            // screen they cover the dragon.
            drawCoins(gameView, canvas, gameState);
        } else if (gameState.screen == 102) {
            drawBackground(gameView, canvas, gameState);
            // The heading is drawn only for sizeClass 2 and up; smaller classes skip it.
            if (gameState.sizeClass >= 2) {
                gameView.drawText(canvas, "SELECT GAME", gameState.columns / 2, gameState.rows / 4 - 1360, 0, 200, 0, null, 4);
            }
        } else if (gameState.screen == 103) {
            drawBackground(gameView, canvas, gameState);
            if (gameState.sizeClass >= 2) {
                gameView.drawText(canvas, "SELECT LEVEL", gameState.columns / 2, gameState.rows / 4 - 1360, 0, 200, 0, null, 4);
            }
        } else if (gameState.screen == 104) {
            drawBackground(gameView, canvas, gameState);
            gameView.drawText(canvas, "SOUND", gameState.columns / 2, gameState.rows / 2 - 1000, 20, 200, 0, null, 4);
            // The bitmap is centred 1000 units below the middle, mirroring the heading 1000 units
            // above it.
            gameView.drawBitmapAligned(canvas, gameView.zeroProjectBitmap, gameState.columns / 2, gameState.rows / 2 + 1000, null, 4);
        } else if (gameState.screen == 105 || gameState.screen == 106) {
            drawBackground(gameView, canvas, gameState);
            // Any sizeClass above 0 shows the heading.
            if (gameState.sizeClass > 0) {
                gameView.drawText(canvas, "RECOMMENDED APPS", gameState.columns / 2, gameState.rows / 4 - 1100, 0, 200, 0, null, 4);
            }
        }
    }
}
