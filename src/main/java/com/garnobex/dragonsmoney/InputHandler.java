/*
 * Runs the menu screens as a state machine keyed on gameState.screen. Each screen has an input
 * block that registers its buttons with TouchButtons and reacts to a finger lift. It also has an
 * entry block that turns the negative request into the positive code and loads what the screen
 * needs. The screens are: intro 100, rating prompt 110, main menu 101, sound 104, game catalog 105
 * and 106, game list 102 and level grid 103. A move to screen -1 hands control to the play
 * handler, which GameTicker picks for screen magnitude 1.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.dragonsmoney.promo.MoreGamesPanel;

public class InputHandler {

    /**
     * Runs one tick of the menu screens. A negative screen asks to enter that screen. Each entry
     * block follows its screen's input block, so the tap that caused a move is not handled again
     * by the new screen in the same call. Entry blocks placed after the requesting block finish
     * the move this call; earlier ones wait a tick, as for 103 back to 102 or 104 back to 101.
     */
    public void handleInput(Main main, Context context, GameState gameState,
                            GameResources gameResources,
                            TouchState touchState) {
        gameState.idle = false;
        TouchButtons touchButtons = gameState.touchDetector;
        // Only the finger lift counts as a tap. In every test below addButton comes before
        // tapped, so it still runs for other actions; swapping the operands would skip it.
        boolean tapped = (touchState.action == TouchState.TOUCH_UP);
        if (gameState.screen == 100) {
            // scale is the intro timer. It is reset to 0 by the -100 entry block below, so the
            // intro always counts from zero.
            gameState.scale += gameState.timeStep;
            gameState.tracker.update(gameState.timeStep);
            // 90 is where the intro dragon reaches its corner. Both checks use &, so the network
            // is queried even when tryConsumeRun is false.
            if (gameState.scale >= 90) {
                gameState.skipFrame = true;
                if ((gameState.moreGamesPanel.rateCounter.tryConsumeRun(context)) & MoreGamesPanel.isNetworkAvailable(context)) {
                    gameState.screen = -110;
                } else {
                    gameState.screen = -101;
                }
            }
        }
        // GameStateUpdater sets -100 when the logo phase ends, so this entry runs on the first
        // menu tick and counting starts on the next.
        if (gameState.screen == -100) {
            gameState.screen = 100;
            gameState.scale = 0;
            gameState.tracker.clear();
            gameState.soundPlayer.startMusic(context);
            gameResources.loadVolcano(context, 10);
        }
        if (gameState.screen == 110) {
            // The back flag is ORed, so a back press already recorded on touchState is kept until
            // a block handles it and clears it.
            touchState.prevBackPressed |= touchButtons.addBackButton(touchState, gameState);
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                // Back here acts like remind later, and also deactivates menuOverlay.
                gameState.menuOverlay.deactivate();
                gameState.soundPlayer.playClick();
                gameState.moreGamesPanel.rateCounter.resetRuns(context);
                gameState.screen = -101;
                gameState.skipFrame = true;
            }

            // The three buttons are stacked 750 apart around two thirds of the height, each 2000
            // by 320. For example, with rows 6000, y is 4000 and the buttons are centred at 3250,
            // 4000 and 4750.
            int x = gameState.columns / 2;
            int y = gameState.rows * 2 / 3;

            if (TouchButtons.BTN_RATE_NOW == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_RATE_NOW, x, y - 750, 2000, 320) && tapped) {
                gameState.soundPlayer.playClick();
                // The choice is recorded before the store is opened. If startActivity throws, the
                // exception is swallowed and the menu still opens.
                gameState.moreGamesPanel.rateCounter.markRated(context);
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (Exception e) {
                    // do nothing
                }
                gameState.screen = -101;
                gameState.skipFrame = true;
            }

            if (TouchButtons.BTN_REMIND_LATER == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_REMIND_LATER, x, y, 2000, 320) && tapped) {
                gameState.soundPlayer.playClick();
                gameState.moreGamesPanel.rateCounter.resetRuns(context);
                gameState.screen = -101;
                gameState.skipFrame = true;
            }

            if (TouchButtons.BTN_NO_THANKS == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_NO_THANKS, x, y + 750, 2000, 320) && tapped) {
                gameState.soundPlayer.playClick();
                gameState.moreGamesPanel.rateCounter.markDismissed(context);
                gameState.screen = -101;
                gameState.skipFrame = true;
            }
        }
        // The -110 request comes from the intro block earlier in this call, so the rating prompt
        // is entered within the same call.
        if (gameState.screen == -110) {
            gameState.screen = 110;
            gameState.soundPlayer.startMusic(context);
            gameResources.loadVolcano(context, 10);
        }
        if (gameState.screen == 101) {
            gameState.tracker.update(gameState.timeStep);
            int cx = gameState.columns / 2;
            int cy = gameState.rows / 2;
            // Six tiles sit 800 apart from cy-2000 to cy+2000, each 2000x500. TILE_CONTINUE
            // responds only when levelStarted is set.
            if (gameState.levelStarted && TouchButtons.TILE_CONTINUE == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_CONTINUE, cx, cy - 2000, 2000, 500) && tapped) {
                gameState.soundPlayer.playClick();
                // Continue reloads the last stage and sets screen -1, which GameTicker routes to
                // the play handler instead of this method.
                gameResources.loadGlassAndDragon(context, gameState.lastStage, gameState.handFrame);
                gameState.screen = -1;
                gameState.skipFrame = true;
            }
            if (TouchButtons.TILE_PLAY == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_PLAY, cx, cy - 1200, 2000, 500) && tapped) {
                gameState.soundPlayer.playClick();
                gameState.screen = -102;
                gameState.skipFrame = true;
            }
            if (TouchButtons.TILE_EXIT == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_EXIT, cx, cy + 2000, 2000, 500) && tapped) {
                gameState.soundPlayer.playClick();
                // Settings are saved before exitApp, so nothing set in the menus is lost on exit.
                gameResources.saveSettings(context);
                main.exitApp();
            }
            if (TouchButtons.TILE_SOUND == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_SOUND, cx, cy - 400, 2000, 500) && tapped) {
                gameState.soundPlayer.playClick();
                gameState.screen = -104;
                gameState.skipFrame = true;
            }
            if (TouchButtons.TILE_MORE_GAMES == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_MORE_GAMES, cx, cy + 400, 2000, 500) && tapped) {
                // Catalog items are loaded here, before the -105 entry later in this call runs
                // refresh on them.
                gameState.muted = true;
                gameState.soundPlayer.playClick();
                gameState.screen = -105;
                gameState.skipFrame = true;
                gameState.moreGamesPanel.catalog.randomizeIndex(context);
            }
            if (TouchButtons.TILE_SHARE == touchButtons.addButton(touchState, gameState, TouchButtons.TILE_SHARE, cx, cy + 1200, 2000, 500) && tapped) {
                gameState.soundPlayer.playClick();
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "DRAGON'S MONEY for Android");
                    intent.putExtra(Intent.EXTRA_TEXT, "Download DRAGON'S MONEY. https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    // A failed share is swallowed and the screen stays on the menu.
                    context.startActivity(Intent.createChooser(intent, "Share \"DRAGON'S MONEY\""));
                } catch (Exception e) {
                    // nothing
                }
            }
        }
        // This entry block follows the 100 and 110 blocks, so moves from the intro and the rating
        // prompt reach the menu in the same call. Each entry reloads volcano 10 and starts music,
        // which startMusic ignores if already playing.
        if (gameState.screen == -101) {
            gameState.screen = 101;
            gameState.soundPlayer.startMusic(context);
            gameResources.loadVolcano(context, 10);
        }
        if (gameState.screen == 104) {
            touchState.prevBackPressed |= touchButtons.addBackButton(touchState, gameState);
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                gameState.soundPlayer.playClick();
                if (gameState.menuOverlay.active) {
                    gameState.menuOverlay.startAction(TouchButtons.BTN_NONE);
                } else {
                    gameState.skipFrame = true;
                    gameState.screen = -101;
                }
            }

            int x = gameState.columns / 2;
            int y = gameState.rows / 2;
            if (TouchButtons.BTN_SOUND_TOGGLE == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_SOUND_TOGGLE, x, y, 700, 700) && tapped) {
                // Order matters. stopMusic does nothing once musicEnabled is false, so it runs
                // before the flip. The click plays while sound is still on, so turning sound off
                // still gives feedback.
                if (gameState.soundPlayer.musicEnabled) {
                    gameState.soundPlayer.stopMusic();
                    gameState.soundPlayer.playClick();
                }
                gameState.soundPlayer.soundEnabled = !gameState.soundPlayer.soundEnabled;
                // Sound and music share one switch: music follows the new soundEnabled value.
                gameState.soundPlayer.musicEnabled = gameState.soundPlayer.soundEnabled;
                // initSoundPool builds the pool only when sound is now enabled. Turning sound off
                // keeps the existing pool, and playSound stops using it because soundEnabled is
                // false.
                gameState.soundPlayer.initSoundPool(context);
                if (gameState.soundPlayer.musicEnabled) {
                    gameState.soundPlayer.startMusic(context);
                    gameState.soundPlayer.playClick();
                }
            }
        }
        // Entering 104 loads nothing. It keeps the volcano and music started for screen 101.
        if (gameState.screen == -104) {
            gameState.screen = 104;
        }
        // 105 and 106 share one layout and differ only in the corner button. On 106 the home
        // button exits the app when menuOverlay is inactive. On 105 back returns to the menu.
        if (gameState.screen == 105 || gameState.screen == 106) {
            if (gameState.screen == 105) {
                touchState.prevBackPressed |= touchButtons.addBackButton(touchState, gameState);
            } else {
                touchState.prevBackPressed |= touchButtons.addHomeButton(touchState, gameState);
            }

            // Next sits at a fixed x of 340 near the bottom edge. It makes slot2 the current item
            // and then rebuilds the catalog view.
            if (TouchButtons.BTN_NEXT == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_NEXT, 340, gameState.rows - 320, 380, 320) && touchState.action == TouchState.TOUCH_UP) {
                gameState.soundPlayer.playClick();
                gameState.moreGamesPanel.catalog.setIndex(context, gameState.moreGamesPanel.catalog.slot2);
                gameState.moreGamesPanel.catalog.refresh(context, gameResources, gameState);
            }

            // Back is handled after Next, so a Next tap and a back press in one tick both take
            // effect.
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                gameState.soundPlayer.playClick();
                // An active menuOverlay takes the back press first.
                if (gameState.menuOverlay.active) {
                    gameState.menuOverlay.startAction(TouchButtons.BTN_NONE);
                } else {
                    if (gameState.screen == 106) {
                        main.exitApp();
                    } else {
                        gameState.skipFrame = true;
                        gameState.screen = -101;
                    }
                }
            }

            int x = gameState.columns / 2;
            int y = gameState.rows / 2;
            int dy = 0;
            // On sizeClass 0 both items move up by 300. For example, with rows 5000, y is 2500,
            // item A is centred at 850 and item B at 3550.
            if (gameState.sizeClass == 0) {
                dy = 300;
            }
            // An index of -1 means the slot is empty, so its button is not registered and cannot
            // be tapped.
            if (gameState.moreGamesPanel.catalog.currentIndex > -1) {
                if (TouchButtons.BTN_ITEM_A == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_ITEM_A, x, y - 1350 - dy, 2000, 880) && tapped) {
                    gameState.soundPlayer.playClick();
                    // With no network, the panel shows an error instead of launching the link.
                    if (MoreGamesPanel.isNetworkAvailable(context)) {
                        try {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.currentIndex).url));
                            context.startActivity(webIntent);
                        } catch (Exception e) {
                            // do nothing
                        }
                    } else {
                        gameState.moreGamesPanel.showNetworkError(context, main);
                    }
                }
            }
            if (gameState.moreGamesPanel.catalog.slot2 > -1) {
                if (TouchButtons.BTN_ITEM_B == touchButtons.addButton(touchState, gameState, TouchButtons.BTN_ITEM_B, x, y + 1350 - dy, 2000, 880) && tapped) {
                    gameState.soundPlayer.playClick();
                    if (MoreGamesPanel.isNetworkAvailable(context)) {
                        try {
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.slot2).url));
                            context.startActivity(webIntent);
                        } catch (Exception e) {
                            // do nothing
                        }
                    } else {
                        gameState.moreGamesPanel.showNetworkError(context, main);
                    }
                }
            }
        }
        // This follows the 101 block, so a More games tap opens the catalog in the same call. The
        // catalog uses volcano 11 instead of the menu's 10.
        if (gameState.screen == -105) {
            gameState.screen = 105;
            gameResources.loadVolcano(context, 11);
            gameState.soundPlayer.startMusic(context);
            gameState.moreGamesPanel.catalog.refresh(context, gameResources, gameState);
        }
        // GameStateUpdater sets -106 when resuming on screen 106. This block rebuilds the same
        // resources as -105.
        if (gameState.screen == -106) {
            gameState.screen = 106;
            gameResources.loadVolcano(context, 11);
            gameState.soundPlayer.startMusic(context);
            gameState.moreGamesPanel.catalog.refresh(context, gameResources, gameState);
        }

        if (gameState.screen == 102) {
            // The on-screen back button is added only for sizeClass 1 or more. Only sizeClass 1
            // also shifts the grid up by 200.
            int dy = 0;
            if (gameState.sizeClass >= 1) {
                touchState.prevBackPressed |= touchButtons.addBackButton(touchState, gameState);
                if (gameState.sizeClass < 2) {
                    dy = 200;
                }
            }
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                gameState.soundPlayer.playClick();
                if (gameState.menuOverlay.active) {
                    gameState.menuOverlay.startAction(TouchButtons.BTN_NONE);
                } else {
                    gameState.skipFrame = true;
                    gameState.screen = -101;
                }
            }
            for (int i = 0; i < 8; i++) {
                // Eight tiles are laid out in 2 columns and 4 rows. Even i goes left by 1100 and
                // odd i goes right. Rows are offset 720 times -3, -1, 1 or 3. For example, i=5 is
                // at (+1100, +720).
                int x = gameState.columns / 2 + 1100 * ((i % 2) * 2 - 1);
                int y = gameState.rows / 2 + 720 * ((i / 2) * 2 - 3) - dy;
                if (TouchButtons.SPRITE_FIRST + i == touchButtons.addButton(touchState, gameState, TouchButtons.SPRITE_FIRST + i, x, y, 950, 500) && tapped) {
                    gameState.soundPlayer.playClick();
                    // The chosen game is kept in selectedGame and indexes bestScores on screen 103.
                    gameState.selectedGame = i;
                    gameState.skipFrame = true;
                    gameState.screen = -103;
                }
            }
        }
        // The Play tap in the 101 block finishes here in the same call. Music is not restarted, so
        // it continues from the menu.
        if (gameState.screen == -102) {
            gameState.screen = 102;
            gameResources.loadVolcano(context, 11);
        }
        if (gameState.screen == 103) {
            // This uses the same back-button and shift rule as screen 102.
            int dy = 0;
            if (gameState.sizeClass >= 1) {
                touchState.prevBackPressed |= touchButtons.addBackButton(touchState, gameState);
                if (gameState.sizeClass < 2) {
                    dy = 200;
                }
            }
            // Back here ignores menuOverlay and returns to the game list.
            if (touchState.prevBackPressed) {
                touchState.prevBackPressed = false;
                gameState.soundPlayer.playClick();
                gameState.skipFrame = true;
                gameState.screen = -102;
            }
            for (int i = 0; i < 20; i++) {
                // Twenty level buttons form a 4 by 5 grid. Columns are 575 times -3, -1, 1 or 3,
                // and rows are 575 times -4 to 4 in steps of 2. For example, i=6 is at (+575,
                // -1150).
                int x = gameState.columns / 2 + 575 * ((i % 4) * 2 - 3);
                int y = gameState.rows / 2 + 575 * ((i / 4) * 2 - 4) - dy;
                if (TouchButtons.NUMBER_FIRST + i == touchButtons.addButton(touchState, gameState, TouchButtons.NUMBER_FIRST + i, x, y, 600, 600) && tapped) {
                    // Level i+1 is playable only when the saved best for the chosen game is at
                    // least i+1. A best of 3 unlocks the first three buttons, and taps on locked
                    // buttons do nothing.
                    if (gameState.bestScores[gameState.selectedGame] >= i + 1) {
                        gameState.soundPlayer.playClick();
                        gameState.bestIndex = gameState.selectedGame;
                        gameState.levelIndex = i + 1;
                        // The level is loaded before the switch to -1, so the play handler starts
                        // with its resources ready.
                        gameResources.startLevel(context, gameState.levelIndex);
                        gameState.skipFrame = true;
                        gameState.screen = -1;
                    }
                }
            }
        }
        // This follows the 102 block, so a tile tap reaches the level grid in the same call.
        if (gameState.screen == -103) {
            gameState.screen = 103;
            gameState.soundPlayer.startMusic(context);
            gameResources.loadVolcano(context, 11);
        }
    }

}
