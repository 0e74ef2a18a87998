/*
 * Draws the active Overlay onto a canvas. It first draws a rounded box whose size and opacity
 * follow the open or close animation. Once the overlay reaches phase 0, it adds the texts and star
 * rows for that type. Two reusable paints have their colors and stroke width reset on every draw.
 */
package com.garnobex.dragonsmoney;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class OverlayRenderer {
    Paint fillPaint;
    Paint strokePaint;

    public OverlayRenderer() {
        fillPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Shared by the result types. offsetY is the vertical anchor, so types 3 and 4 can shift the
     * whole block up. Each star row draws three stars, lit (frame x 0) for the first count entries
     * and dim (frame x 42) for the rest. For example, correctTaps 2 lights two stars, and counts
     * above 3 still light only three.
     */
    private void drawResultPanel(GameView view, Canvas canvas,
                                 Overlay overlay, GameState game,
                                 int offsetY, boolean isWin) {
        view.drawText(canvas, "LEVEL " + game.levelIndex + "-" + game.phase,
                overlay.centerX, offsetY - 1700, 0, 200, 0, null, 4);
        if (isWin) {
            view.drawText(canvas, "YOU WON",
                    overlay.centerX, offsetY - 1150, 0, 200, 0, null, 4);
        } else {
            view.drawText(canvas, "DRAGON WON",
                    overlay.centerX, offsetY - 1150, 0, 200, 0, null, 4);
        }
        view.drawText(canvas, "TOTAL SCORE",
                overlay.centerX, offsetY - 350, 0, 200, 1, null, 4);
        // Labels start 250 units inside the left edge, since the box spans centerX ± boxWidth.
        view.drawText(canvas, "YOU",
                overlay.centerX - overlay.boxWidth + 250, offsetY + 300, 0, 200, 1, null, 3);
        view.drawText(canvas, "DRAGON",
                overlay.centerX - overlay.boxWidth + 250, offsetY + 850, -10, 200, 1, null, 3);

        int starIndex;
        for (starIndex = 0; starIndex < 3; starIndex++) {
            int frameX = game.correctTaps > starIndex ? 0 : 42;
            view.drawSprite(canvas, view.starBitmap,
                    overlay.centerX + starIndex * 500 + 400, offsetY + 300,
                    frameX, 0, 42, 42, null, 4);
        }

        for (starIndex = 0; starIndex < 3; starIndex++) {
            int frameX = game.wrongTaps > starIndex ? 0 : 42;
            view.drawSprite(canvas, view.starBitmap,
                    overlay.centerX + starIndex * 500 + 400, offsetY + 850,
                    frameX, 0, 42, 42, null, 4);
        }
    }

    public void draw(GameView view, Canvas canvas,
                     Overlay overlay, GameState game) {
        if (overlay.active) {
            int animWidth = overlay.boxWidth;
            int animHeight = overlay.boxHeight;
            int alpha = 160;
            // Opening grows the box from nothing: with remaining 0.25 in phase 1, a 2160
            // half-width becomes 1620 and alpha becomes 120. Closing shrinks it with remaining
            // instead, and phase 0 uses full size and alpha 160.
            if (overlay.phase == 1) {
                animWidth = (int)(animWidth * (1.0F - overlay.remaining));
                animHeight = (int)(animHeight * (1.0F - overlay.remaining));
                alpha = (int)(160 * (1.0F - overlay.remaining));
            } else if (overlay.phase == 2) {
                animWidth = (int)(animWidth * overlay.remaining);
                animHeight = (int)(animHeight * overlay.remaining);
                alpha = (int)(160 * overlay.remaining);
            }

            fillPaint.setColor(Color.argb(alpha, 16, 32, 48));
            strokePaint.setColor(Color.argb(alpha, 150, 210, 240));
            // Stroke width and corner radius scale with alpha. At alpha 160 they are one gridUnit
            // and 3.2 gridUnits.
            strokePaint.setStrokeWidth(1.0F * game.gridUnit * alpha / 160.0F);

            view.drawRoundedBox(canvas,
                    overlay.centerX - animWidth,
                    overlay.centerY - animHeight,
                    animWidth * 2, animHeight * 2,
                    strokePaint, fillPaint,
                    alpha * (1.0F * game.gridUnit) / 50.0F);

            // Text appears only in phase 0, so nothing is written while the box animates.
            if (overlay.phase == 0) {
                if (overlay.type == 1 || overlay.type == 2) {
                    // Type 1 shows the win line and type 2 the loss line.
                    drawResultPanel(view, canvas, overlay, game, overlay.centerY, overlay.type == 1);
                } else if (overlay.type == 3 || overlay.type == 4) {
                    // The block is shifted up 450 to make room for the status line below it. Type
                    // 4 shows the win, and type 3 the loss.
                    drawResultPanel(view, canvas, overlay, game,
                            overlay.centerY - 450, overlay.type == 4);
                    if (overlay.type == 3) {
                        view.drawText(canvas, "LEVEL FAILED",
                                overlay.centerX, overlay.centerY + 1150, 0, 200, 0, null, 4);
                    } else if (overlay.type == 4) {
                        view.drawText(canvas, "LEVEL COMPLETE",
                                overlay.centerX, overlay.centerY + 1150, -20, 200, 0, null, 4);
                    }
                } else if (overlay.type == 5) {
                    view.drawText(canvas, "SORRY",
                            overlay.centerX, overlay.centerY - 1400, 0, 200, 1, null, 4);
                    view.drawText(canvas, "BUT THIS GAME",
                            overlay.centerX, overlay.centerY - 700, 0, 200, 0, null, 4);
                    view.drawText(canvas, "IS AVAILABLE IN",
                            overlay.centerX, overlay.centerY - 150, 0, 200, 0, null, 4);
                    view.drawText(canvas, "FULL VERSION",
                            overlay.centerX, overlay.centerY + 400, 0, 200, 0, null, 4);
                } else if (overlay.type == 6) {
                    view.drawText(canvas, "CONGRATS!",
                            overlay.centerX, overlay.centerY - 1400, 0, 200, 2, null, 4);
                    view.drawText(canvas, "YOU'VE PASSED",
                            overlay.centerX, overlay.centerY - 700, 0, 200, 0, null, 4);
                    view.drawText(canvas, "ALL LEVELS",
                            overlay.centerX, overlay.centerY - 150, 0, 200, 0, null, 4);
                    view.drawText(canvas, "IN THIS GAME!",
                            overlay.centerX, overlay.centerY + 400, 0, 200, 0, null, 4);
                }
            }
        }
    }
}
