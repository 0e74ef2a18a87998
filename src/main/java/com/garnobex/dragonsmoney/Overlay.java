/*
 * Runs a modal panel drawn over the game, for results, level outcomes and the end of the game, as
 * a small state machine. start picks the panel type and size and begins the opening animation in
 * phase 1. update counts remaining down each frame, switches to the interactive phase 0, and then
 * watches the single button that type offers. A tap calls startAction, which plays the closing
 * animation in phase 2; when it ends, applyAction carries out the chosen step. OverlayRenderer
 * reads the same fields to draw the panel.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.dragonsmoney.promo.MoreGamesPanel;

public class Overlay {

    /**
     * Panel kind from 1 to 6. It selects the size in start, the button in update and the text
     * OverlayRenderer draws.
     */
    public int type;
    /**
     * Button id from TouchButtons to carry out once the panel has closed.
     */
    public int action;
    /**
     * 1 while opening, 0 while waiting for input, 2 while closing.
     */
    public int phase;
    public boolean active = false;
    /**
     * Animation progress, counted from 1 down to 0 in both the opening and closing phases.
     */
    public float remaining;
    public int centerX;
    public int centerY;
    /**
     * Half-width and half-height of the panel; the renderer draws twice these sizes around the
     * center.
     */
    public int boxWidth;
    public int boxHeight;

    /**
     * Fraction of an animation consumed per unit of deltaTime. With deltaTime 1, each animation
     * lasts 10 updates.
     */
    public static float decayRate = 0.1F;

    public Overlay() {
    }

    private void applyAction(Context context, GameState game, GameResources resources) {
        if (action == TouchButtons.BTN_NEXT) {
            resources.setRects();
            resources.beginLevel();
        } else if (action == TouchButtons.BTN_REPLAY) {
            resources.setRects();
            resources.resetCounters();
        } else if (action == TouchButtons.BTN_NEXT_LEVEL) {
            // Levels run up to 20. Moving past the last one keeps index 20 and opens the type 6
            // panel on the menu overlay instead of starting a level.
            ++game.levelIndex;
            if (game.levelIndex <= 20) {
                resources.startLevel(context, game.levelIndex);
            } else {
                game.levelIndex = 20;
                game.levelStarted = false;
                game.screen = -103;
                game.skipFrame = true;
                game.menuOverlay.start(game, 6);
            }
        } else if (action == TouchButtons.BTN_OK) {
            // The store page opens only when a market app is available, and failures to start it
            // are ignored.
            if (MoreGamesPanel.isMarketAvailable(context)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.garnobex.dragonsmoney"));
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else if (action == TouchButtons.BTN_OK_ALT) {
        }
    }

    public void deactivate() {
        active = false;
    }

    /**
     * Ignored while inactive. Resetting remaining to 1 restarts the countdown for the closing
     * phase. Leaving phase 0 stops further button checks, so a second tap cannot queue another
     * action.
     */
    public void startAction(int actionType) {
        if (active) {
            action = actionType;
            remaining = 1.0F;
            phase = 2;
        }
    }

    public void update(Context context, GameState game, TouchState touchState,
                       GameResources resources, float deltaTime) {
        if (active) {
            boolean touchUp = touchState.action == TouchState.TOUCH_UP;

            if (remaining > 0.0F) {
                remaining -= decayRate * deltaTime;
                // When the countdown reaches zero, a closing panel deactivates and then performs
                // its action, while an opening panel becomes interactive.
                if (remaining <= 0.0F) {
                    remaining = 0.0F;
                    if (phase == 2) {
                        deactivate();
                        applyAction(context, game, resources);
                    } else {
                        phase = 0;
                    }
                }
            }

            if (phase == 0) {
                // Each type registers its one button. It fires only when addButton reports that
                // button's id and the touch is a release.
                if (type == 1) {
                    if (TouchButtons.BTN_NEXT == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_NEXT, centerX, centerY + 1600, 1000, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        game.uiMode = 1;
                        game.targetY1 -= 500;
                        game.targetY2 -= 500;
                        game.saveTargets(true);
                        startAction(TouchButtons.BTN_NEXT);
                    }
                } else if (type == 2) {
                    if (TouchButtons.BTN_NEXT == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_NEXT, centerX, centerY + 1600, 1000, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        game.uiMode = 1;
                        game.targetY1 -= 500;
                        game.targetY2 -= 500;
                        game.saveTargets(true);
                        startAction(TouchButtons.BTN_NEXT);
                    }
                } else if (type == 4) {
                    if (TouchButtons.BTN_NEXT_LEVEL == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_NEXT_LEVEL,
                            centerX, centerY + 2000, 1600, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        game.uiMode = 1;
                        game.targetY1 -= 500;
                        game.targetY2 -= 500;
                        game.saveTargets(true);
                        startAction(TouchButtons.BTN_NEXT_LEVEL);
                    }
                } else if (type == 3) {
                    if (TouchButtons.BTN_REPLAY == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_REPLAY,
                            centerX, centerY + 2000, 1100, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        game.uiMode = 1;
                        game.targetY1 -= 500;
                        game.targetY2 -= 500;
                        game.saveTargets(true);
                        startAction(TouchButtons.BTN_REPLAY);
                    }
                } else if (type == 5) {
                    if (TouchButtons.BTN_OK == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_OK, centerX, centerY + 1200, 1000, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        // With a market app available, the store opens at once through
                        // triggerAction, skipping the closing animation. Otherwise the panel
                        // closes normally, and applyAction then finds no market and does nothing.
                        if (MoreGamesPanel.isMarketAvailable(context)) {
                            triggerAction(context, game, resources, TouchButtons.BTN_OK);
                        } else {
                            startAction(TouchButtons.BTN_OK);
                        }
                    }
                } else if (type == 6) {
                    if (TouchButtons.BTN_OK_ALT == game.touchDetector.addButton(
                            touchState, game, TouchButtons.BTN_OK_ALT, centerX, centerY + 1200, 1000, 320)
                            && touchUp) {
                        game.soundPlayer.playClick();
                        startAction(TouchButtons.BTN_OK_ALT);
                    }
                }
            }
        }
    }

    /**
     * Performs the action immediately and only then deactivates, so there is no phase 2 animation.
     */
    public void triggerAction(Context context, GameState game,
                              GameResources resources, int actionType) {
        action = actionType;
        applyAction(context, game, resources);
        deactivate();
    }

    /**
     * Opening starts in phase 1 with remaining at 1, and the panel is centered on the grid; for
     * example, 1000 columns gives centerX 500. Only type 4 plays the level-complete sound, at
     * volume 0.5.
     */
    public void start(GameState game, int overlayType) {
        type = overlayType;
        phase = 1;
        active = true;
        remaining = 1.0F;
        centerX = game.columns / 2;
        centerY = game.rows / 2;

        if (overlayType == 1 || overlayType == 2) {
            boxWidth = 2160;
            boxHeight = 2200;
        } else if (overlayType == 3 || overlayType == 4) {
            boxWidth = 2160;
            boxHeight = 2600;
            if (overlayType == 4) {
                game.soundPlayer.playSound(game.soundPlayer.levelCompleteSoundId, 0.5F);
            }
        } else if (overlayType == 5) {
            boxWidth = 2160;
            boxHeight = 1800;
        } else if (overlayType == 6) {
            boxWidth = 2160;
            boxHeight = 1800;
        }
    }
}
