/*
 * Drives the two loading phases: the start-up logo phase (±1) and the menu reload phase (±2). Each
 * phase works across several ticks, using scale as a timer and finished as a once-only guard for
 * the heavy loads. When a phase is done it hands control to InputHandler through a negative screen
 * code. Both phases load bitmaps and the sound pool before play starts.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;

import com.garnobex.dragonsmoney.promo.MoreGamesPanel;

public class GameStateUpdater {

    /**
     * Runs the loading phases. A negative loopPhase asks to enter a phase and becomes positive on
     * its first tick. Finishing a phase sets loopPhase 3 and a negative screen, which
     * InputHandler then enters.
     */
    public void update(Context context, GameState gameState,
                       GameResources gameResources, TouchState touchState) {
        if (gameState.loopPhase == 2 || gameState.loopPhase == -2) {
            gameState.idle = false;
            if (gameState.loopPhase == -2) {
                gameState.loopPhase = 2;
                gameState.finished = false;
                gameResources.loadMenu(context);
                gameState.scale = 0;
            } else {
                // The reload takes three ticks: loadMenu on the entry tick, then bitmaps and the
                // sound pool, then resume and hand-off. Heavy work is therefore never done on the
                // same tick as the screen switch.
                if (gameState.finished) {
                    gameResources.onResume();
                    gameState.skipFrame = true;
                    gameState.loopPhase = 3;
                    // Screens 105 and 106 are requested again as -105 and -106, so their entry
                    // blocks reload their resources. Any other screen falls back to the rating
                    // prompt or the main menu.
                    if (gameState.screen == 105) {
                        gameState.screen = -105;
                    } else if (gameState.screen == 106) {
                        gameState.screen = -106;
                    } else {
                        // && short-circuits here, so the network is checked only when
                        // tryConsumeRun returns true, unlike the & in InputHandler.
                        if (gameState.moreGamesPanel.rateCounter.tryConsumeRun(context) && MoreGamesPanel.isNetworkAvailable(context)) {
                            gameState.screen = -110;
                        } else {
                            gameState.screen = -101;
                        }
                    }
                } else {
                    gameResources.loadBitmaps(context);
                    gameState.finished = true;
                    gameState.soundPlayer.initSoundPool(context);
                }
            }
        } else if (gameState.loopPhase == -1 || gameState.loopPhase == 1) {
            gameState.idle = false;
            if (gameState.loopPhase == -1) {
                gameState.loopPhase = 1;
                gameState.scale = 0;
                gameState.finished = false;
                gameResources.loadLogo(context);
            }
            // This is a separate if, not an else, so the entry tick also adds its first timeStep.
            if (gameState.loopPhase == 1) {
                gameState.scale += gameState.timeStep;
                // finished keeps the load from running twice once scale passes 30. With timeStep
                // 1, the load runs on the 30th counted tick and the phase ends on the 60th.
                if (!gameState.finished && gameState.scale >= 30) {
                    gameResources.loadBitmaps(context);
                    gameResources.loadProgress(context);
                    gameState.finished = true;
                    gameState.soundPlayer.initSoundPool(context);
                }
                if (gameState.scale >= 60) {
                    gameResources.recycleLogo();
                    gameState.skipFrame = true;
                    gameState.loopPhase = 3;
                    gameState.screen = -100;
                    gameState.moreGamesPanel.blackenBackground();
                    GdprConsent.showConsentIfNeeded(context, gameState);
                }
            }
        }
    }
}
