package com.garnobex.dragonsmoney;

import android.content.Context;

import java.util.TimerTask;

/**
 * Coordinates one game tick: delegates input handling and state updates
 * to owned sub-handlers using the current TouchState.
 */
public class GameTicker {
    InputProcessor transitionHandler = new InputProcessor();
    InputHandler inputHandler = new InputHandler();
    GameStateUpdater stateUpdater = new GameStateUpdater();

    /**
     * One game tick. Touch hits are reset first so each tick tests buttons afresh.
     */
    public void tick(Main main, TimerTask task, Context context, GameState gameState,
                     TouchState touchState, GameResources gameResources, SoundManager soundManager) {
        gameState.touchDetector.reset();
        // wasIdle receives last tick's idle before it is set again. The handlers that run
        // this tick clear idle.
        gameState.wasIdle = gameState.idle;
        gameState.idle = true;

        // Both counters wrap at 65536, e.g. cursorOffset 65535.5 plus 1.0 becomes 0.5.
        gameState.cursorOffset += gameState.timeStep;
        if (gameState.cursorOffset >= 65536.0F) {
            gameState.cursorOffset -= 65536.0F;
        }
        gameState.displayTick = (gameState.displayTick + 1) % 65536;
        // loopPhase 3 is play. Screen codes of magnitude 100 or more go to the menu handler and ±1
        // to transitionHandler; moreGamesPanel ticks in either case. loopPhase values ±1 and ±2
        // are the loading phases.
        if (gameState.loopPhase == 3) {
            if ((gameState.screen >= 100) || (gameState.screen <= -100)) {
                inputHandler.handleInput(main, context, gameState, gameResources, touchState);
                gameState.menuOverlay.update(context, gameState, touchState, gameResources, gameState.timeStep);
            } else if (Math.abs(gameState.screen) == 1) {
                transitionHandler.update(context, gameState, gameResources, touchState);
                gameState.gameOverlay.update(context, gameState, touchState, gameResources, gameState.timeStep);
            }
            gameState.moreGamesPanel.tick(context, gameState.timeStep);
        } else if ((gameState.loopPhase == 1) || (gameState.loopPhase == -1) || (gameState.loopPhase == 2) || (gameState.loopPhase == -2)) {
            stateUpdater.update(context, gameState, gameResources, touchState);
        }
    }

}
