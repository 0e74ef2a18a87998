/*
 * Draws a frame back to front: the background stretched over the screen, the dragon at the hint
 * point, the coins sorted by y with shadows and lift, then both arms and a first-level hint label.
 * Each coin's lift comes from the animator's state and the flag indices in GameState, and
 * animator.direction decides which arm is drawn on top.
 */
package com.garnobex.dragonsmoney;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnobex.dragonsmoney.b.Token;

public class SceneRenderer {

    /**
     * Scratch buffers reused every frame; they hold 10 entries, so coinCount must stay at 10 or
     * below (layoutCoins makes at most 7).
     */
    private int[] drawOrder = new int[10];
    private float[] depthValues = new float[10];
    public Paint primaryPaint = new Paint();
    public Paint secondaryPaint;

    public SceneRenderer() {
        this.primaryPaint.setAntiAlias(true);
        this.secondaryPaint = new Paint();
        this.secondaryPaint.setAntiAlias(true);
    }
    public void drawScene(GameView view, GameState state, Canvas canvas) {
        int count = state.coinCount;

        // Only the 240 x 400 region at the origin of the volcano bitmap is scaled to the full
        // screen; smoothPaint is used only when useOnDraw is set.
        canvas.drawBitmap(view.volcanoBitmap, new Rect(0, 0, 240, 400), new Rect(0, 0, state.screenWidth, state.screenHeight), view.useOnDraw ? view.smoothPaint : null);
        view.drawBitmapAligned(canvas, view.dragonBitmap, state.hintX, state.hintY, null, 4);

        for (int k = 0; k < count; k++) {
            this.drawOrder[k] = k;
            this.depthValues[k] = state.coins.get(k).y;
        }

        // Exchange sort by ascending y, so coins higher up draw first and lower ones overlap them;
        // y values 300, 100, 200 give draw order 1, 2, 0.
        for (int i = 0; i < count - 1; i++) {
            for (int j = i + 1; j < count; j++) {
                if (this.depthValues[i] > this.depthValues[j]) {
                    int tmp = this.drawOrder[i];
                    this.drawOrder[i] = this.drawOrder[j];
                    this.drawOrder[j] = tmp;

                    float tmpY = this.depthValues[i];
                    this.depthValues[i] = this.depthValues[j];
                    this.depthValues[j] = tmpY;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            Token coin = state.coins.get(this.drawOrder[i]);
            float lift = 0.0f;

            // Highlight reveal lift
            if (state.animator.state == 2 && coin.fixed && state.thirdFlagIndex != this.drawOrder[i]) {
                lift = state.animator.lift;
            } else if (state.animator.state == 7 && coin.fixed && state.firstFlagIndex != this.drawOrder[i] && state.secondFlagIndex != this.drawOrder[i]) {
                lift = state.animator.lift;
            } else if (state.animator.state == 11 || state.animator.state == 12 || state.animator.state == 13 || state.animator.state == 40 || state.animator.state == 41) {
                if (this.drawOrder[i] == state.animator.tokenIndex) {
                    lift = state.animator.lift;
                } else if (this.drawOrder[i] == state.animator.otherIndex) {
                    lift = state.animator.lift;
                }
            }

            // Override with full lift if token is in motion
            if (coin.moving) {
                // A moving coin always draws at the full lift of 500.
                lift = 500.0f;
            }

            // Draw shadow based on lift
            if (lift > 0.0f) {
                // Alpha falls linearly with lift: 0 gives 255, 250 gives 191 and 500 gives 128;
                // the shadow sits 360 units below the coin centre.
                int shadowAlpha = (int) (255.0f - 127.0f * lift / 500.0f);
                view.alphaPaint.setAlpha(shadowAlpha);
                view.drawBitmapAligned(canvas, view.glassShadowBitmap, (int) coin.x, (int) (coin.y + 360.0f), view.alphaPaint, 4);
            }

            // Draw flat coin if lifted or hidden
            if ((lift > 0.0f || !coin.visible) && coin.fixed) {
                // Frame kind * 48 of the flat coin strip, 48 x 30, at the shadow's point, so a
                // fixed coin shows under a raised or hidden glass.
                view.drawSprite(canvas, view.flatCoinsBitmap, (int) coin.x, (int) (coin.y + 360.0f), coin.kind * 48, 0, 48, 30, null, 4);
            }

            // Draw coin (foreground)
            if (coin.visible) {
                view.drawBitmapAligned(canvas, view.glassBitmap, (int) coin.x, (int) (coin.y - lift), null, 4);

                // Highlight hovered coin
                if (this.drawOrder[i] == state.hoveredIndex) {
                    // The hovered coin's glass is drawn a second time with screenPaint at full
                    // alpha over the first.
                    view.screenPaint.setAlpha(255);
                    view.drawBitmapAligned(canvas, view.glassBitmap, (int) coin.x, (int) (coin.y - lift), view.screenPaint, 4);
                }
            }
        }

        // Each elbow is a third of the way from the arm's fixed end toward its hand in x, pushed
        // 400 outward, and 900 above the hand; prevX 0 with pointerX 3000 gives elbowX1 600.
        float elbowX1 = state.prevX + (state.pointerX - state.prevX) * 0.333f - 400.0f;
        float elbowY1 = state.pointerY - 900.0f;
        float elbowX2 = state.nextX + (state.pointer2X - state.nextX) * 0.333f + 400.0f;
        float elbowY2 = state.pointer2Y - 900.0f;

        for (int d = 0; d < 2; d++) {
            // The arm drawn second lands on top: direction above 0 draws the right arm first and
            // the left over it, otherwise the reverse.
            if ((d != 0 || state.animator.direction > 0) && (d != 1 || state.animator.direction <= 0)) {
                // Right hand
                view.drawDot(canvas, (int) elbowX2, (int) elbowY2, 105, this.secondaryPaint);
                view.drawDot(canvas, (int) elbowX2, (int) elbowY2, 90, this.primaryPaint);
                view.drawLine(canvas, state.nextX, state.nextY, (int) elbowX2, (int) elbowY2, this.secondaryPaint);
                view.drawLine(canvas, (int) elbowX2, (int) elbowY2, (int) state.pointer2X, (int) state.pointer2Y - 120, this.secondaryPaint);
                view.drawLine(canvas, state.nextX, state.nextY, (int) elbowX2, (int) elbowY2, this.primaryPaint);
                view.drawLine(canvas, (int) elbowX2, (int) elbowY2, (int) state.pointer2X, (int) state.pointer2Y - 120, this.primaryPaint);

                // The right palm uses source x 30 and the left source x 0, both on row handFrame *
                // 30.
                view.drawSprite(canvas, view.palmsBitmap, (int) state.pointer2X, (int) state.pointer2Y - 40, 30, state.handFrame * 30, 30, 30, null, 4);
            } else {
                // Left hand
                view.drawDot(canvas, (int) elbowX1, (int) elbowY1, 105, this.secondaryPaint);
                view.drawDot(canvas, (int) elbowX1, (int) elbowY1, 90, this.primaryPaint);
                view.drawLine(canvas, state.prevX, state.prevY, (int) elbowX1, (int) elbowY1, this.secondaryPaint);
                view.drawLine(canvas, (int) elbowX1, (int) elbowY1, (int) state.pointerX, (int) state.pointerY - 120, this.secondaryPaint);
                view.drawLine(canvas, state.prevX, state.prevY, (int) elbowX1, (int) elbowY1, this.primaryPaint);
                view.drawLine(canvas, (int) elbowX1, (int) elbowY1, (int) state.pointerX, (int) state.pointerY - 120, this.primaryPaint);

                view.drawSprite(canvas, view.palmsBitmap, (int) state.pointerX, (int) state.pointerY - 40, 0, state.handFrame * 30, 30, 30, null, 4);
            }
        }

        // Shown only when levelIndex is 1, the stored best is 1, phase is 1 and taps are open;
        // bestIndex 0 or 1 gets the single-coin text, any other the all-coins text.
        if (state.levelIndex == 1 && state.bestScores[state.bestIndex] == 1 && state.phase == 1 && state.uiMode == 2) {
            String label = state.bestIndex != 0 && state.bestIndex != 1 ? "FIND ALL COINS" : "FIND A COIN";
            view.drawText(canvas, label, state.columns / 2, state.rows / 2 + 1000, 0, 200, 0, null, 4);
        }
    }

}
