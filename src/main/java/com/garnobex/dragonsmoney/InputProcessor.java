/*
 * Runs one input step per call: it clears idle and the hover, then on screen 1 handles the back
 * button, coin hover and taps while uiMode is 2, and advances the animator while uiMode is 1. On
 * screen -1 it pauses the music, loads the stage's volcano and switches to screen 1.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;

import com.garnobex.dragonsmoney.b.Token;

public class InputProcessor {

    public void update(Context context, GameState state, GameResources resources, TouchState touchState) {
        state.idle = false;
        state.hoveredIndex = -1;

        // Running state
        if (state.screen == 1) {

            // Back button
            touchState.prevBackPressed |= state.touchDetector.addBackButton(touchState, state);
            // Handled once and cleared. -101 returns to the main menu.
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                state.soundPlayer.resumeMusic();
                state.screen = -101;
                state.skipFrame = true;
            }

            // Coin tap reveal
            if (state.uiMode == 2 && touchState.action != TouchState.TOUCH_NONE) {
                // The hit box reaches 450 units either side of the coin in x and 540 in y; a
                // release reveals and any other action only hovers. With overlapping boxes the
                // last coin in order wins.
                for (int i = 0; i < state.coinCount; i++) {
                    Token coin = state.coins.get(i);
                    if (coin.visible && Math.abs(touchState.touchX - coin.x) < 450.0f && Math.abs(touchState.touchY - coin.y) < 540.0f) {
                        if (touchState.action == TouchState.TOUCH_UP) {
                            state.revealCoin(i);
                        } else {
                            state.hoveredIndex = i;
                        }
                    }
                }
            }

            // Reveal animation
            if (state.uiMode == 1) {
                state.animator.update(context, resources, state);
            }
        }

        // Init state
        if (state.screen == -1) {
            state.soundPlayer.pauseMusic();
            resources.loadVolcano(context, state.stage);
            state.screen = 1;
            state.idle = false;
        }
    }
}
