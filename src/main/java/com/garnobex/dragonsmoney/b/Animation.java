package com.garnobex.dragonsmoney.b;

import android.content.Context;

import com.garnobex.dragonsmoney.GameResources;
import com.garnobex.dragonsmoney.GameState;
import com.garnobex.dragonsmoney.SoundManager;

public class Animation {

	// holds state constants
	public int state;

	// holds pixels to lift coins
	public float lift;

	// index of token that is currently being swapped
	public int tokenIndex;

	// index of the other token that is currently being swapped
	public int otherIndex;

	// progress of animation, runs down from 1 to 0
	public float progress;

	// speed of animation
	public float speed;

	// 1 when a token index is given, 0 otherwise
	public int step;
	
	/**
	 * These are signs applied to the swap distance: forward offsets by +distance and backward by
	 * -distance.
	 */
	public int forward;
	public int backward;
	public int direction;

	public Animation() {
		// set state
		state = 0;
		// set direction constants
		forward = 1;
		backward = -1;
		direction = forward;
	}

	public void start(int state, float speed, int tokenIndex, int otherIndex) {
		
		this.state = state;
		this.tokenIndex = tokenIndex;
		this.otherIndex = otherIndex;

		step = 1;

		if (tokenIndex == -1) {
			step--;
		}

		// Every start restarts progress at 1 but leaves lift as it is, so callers reset lift
		// themselves, as states 50 and 51 do.
		progress = 1;
		this.speed = speed;

	}

	public void update(Context context, GameResources res, GameState game) {
		
		if (state == 3) {
				// Each update removes timeStep * speed, so with speed 0.05 and timeStep 1 a phase
				// lasts 20 updates.
				progress -= game.timeStep * speed;

				// ease in/out curve from progress
				float x = (progress * 2.0f) - 1.0f;
				if (x < 0.0f) {
					x = -1.0f * x * x;
				} else {
					x = 1.0f * x * x;
				}
				// This is the signed square of 2p-1, rescaled to 0..1. Progress 0.75 gives 0.625,
				// 0.5 gives 0.5 and 0.25 gives 0.375, so vertical motion slows around the
				// midpoint. Only y uses it; x moves linearly.
				x = (x + 1.0f) / 2.0f;

				Token a = game.coins.get(tokenIndex);
				Token b = game.coins.get(otherIndex);

				// determine distance coins will travel
				int distance = 500;
				if (game.coinCount == 3) {
					distance = 750;
				} else if (game.coinCount == 4) {
					distance = 900;
				}

				// need to set x,y position of objects that are getting swapped
				// second half of the swap
				if (progress <= 0.5f) {
					// At progress 0.5 the eased value is 0.5, so both halves give a.y = (homeY +
					// targetY + distance) / 2 and the path stays continuous. Coin a bulges by
					// +distance and b by -distance, so they pass on opposite sides.
					a.x = (progress * a.homeX) + ((1.0f - progress) * a.targetX);
					a.y = (x * (a.homeY + (forward * distance)))
							+ ((1.0f - x) * a.targetY);
					b.x = (progress * b.homeX) + ((1.0f - progress) * b.targetX);
					b.y = (x * (b.homeY + (backward * distance)))
							+ ((1.0f - x) * b.targetY);
				} else {
					// first half of the swap
					a.x = (progress * a.homeX) + ((1.0f - progress) * a.targetX);
					a.y = (x * a.homeY)
							+ ((1.0f - x) * (a.targetY + (forward * distance)));
					b.x = (progress * b.homeX) + ((1.0f - progress) * b.targetX);
					b.y = (x * b.homeY)
							+ ((1.0f - x) * (b.targetY + (backward * distance)));
				}

				if (progress <= 0.0f) {
					// On finish, home snaps to target so that a following swap starts where the
					// coin now rests.
					state = 0;
					// make the animation as done
					a.homeX = a.targetX;
					a.homeY = a.targetY;
					a.x = a.targetX;
					a.y = a.targetY;
					b.homeX = b.targetX;
					b.homeY = b.targetY;
					b.x = b.targetX;
					b.y = b.targetY;
					// since we're back from swapping, one swap fewer is left
					game.swapsLeft--;
					// check to see if we should activate a new swap
					if (game.swapsLeft > 0) {
						// get positions of coins so we can create new swap
						if (a.targetX < b.targetX) {
							// Pointer 1 always starts from whichever coin has the smaller targetX.
							game.fromX1 = (int) a.targetX;
							game.fromY1 = (int) a.targetY - 540;
							game.fromX2 = (int) b.targetX;
							game.fromY2 = (int) b.targetY - 540;
						} else {
							game.fromX1 = (int) b.targetX;
							game.fromY1 = (int) b.targetY - 540;
							game.fromX2 = (int) a.targetX;
							game.fromY2 = (int) a.targetY - 540;
						}

						game.prepareSwap();

					} else {
						game.animateSwapPair();
					}
				}

			} else if (state == 1) {
				progress -= game.timeStep * speed;
				if (progress <= 0.0f) {
					game.swapForward();
				}
			} else if (state == 10) {
				progress -= game.timeStep * speed;
				if (progress <= 0.0f) {
					state = 21;
					game.uiMode = 2;
					game.fromX1 = game.homeX1;
					game.fromY1 = game.homeY1;
					game.fromX2 = game.homeX2;
					game.fromY2 = game.homeY2;
				}
			} else if (state == 11) {
				progress -= game.timeStep * speed;
				// Lift reaches 500 at progress 0.75, and at 0.9 it is 200.
				lift = (500.0f * (1.0f - progress)) / 0.25f;

				if (progress < 0.75f) {
					// make visible flag false
					game.coins.get(tokenIndex).visible = false;
					game.onCoinTapped(context, res, tokenIndex);
				}

			} else if (state == 50) {

				progress -= game.timeStep * speed;

				if (progress <= 0.0f) {
					// make lift 0
					lift = 0.0f;
					start(40, 0.05f, tokenIndex, -1);
				}
			} else if (state == 51) {

				progress -= game.timeStep * speed;

				if (progress <= 0.0f) {
					// make lift 0
					lift = 0.0f;
					start(41, 0.05f, tokenIndex, otherIndex);
				}
			} else if (state == 40) {

				progress -= game.timeStep * speed;

				lift = (500.0f * (1.0f - progress)) / 0.25f;

				if (progress < 0.75f) {
					// make lift 500
					lift = 500.0f;
					game.scoreTap(context, res, 1);

				}

			} else if (state == 41) {

				progress -= game.timeStep * speed;

				lift = (500.0f * (1.0f - progress)) / 0.25f;

				if (progress < 0.75f) {

					// make lift 500
					lift = 500.0f;
					// look for another visible, fixed coin besides the selected ones
					boolean found = false;
					// Only coins other than the two selected ones count, and the first match ends
					// the search; with no match the tap is scored.
					for (int i = 0; i < game.coinCount; i++) {
						Token a = game.coins.get(i);
						if (a.visible && a.fixed) {
							// if current coin is not already a selected coin
							if (i != tokenIndex && i != otherIndex) {
								// set selected coins as 'moving'
								game.coins.get(tokenIndex).moving = true;
								game.coins.get(otherIndex).moving = true;
								// get old pointer locations
								game.fromX1 = game.targetX1;
								game.fromY1 = game.targetY1 - 500;
								game.fromX2 = game.targetX2;
								game.fromY2 = game.targetY2 - 500;
								// point at both sides of the found coin
								game.targetX1 = (int) game.coins.get(i).x - 200;
								game.targetY1 = (int) game.coins.get(i).y - 540;
								game.targetX2 = (int) game.coins.get(i).x + 200;
								game.targetY2 = (int) game.coins.get(i).y - 540;
								// Passing -1 gives step 0, and state 50 later hands over to 40 for
								// this coin.
								start(50, 0.05f, i, -1);
								found = true;
								break;
							}
						}
					}
					if (!found) {
						game.scoreTap(context, res, 1);
					}

				}

			} else if (state == 5) {

				progress -= game.timeStep * speed;
				if (progress <= 0.0f) {
					game.advanceRound();
				}

			} else if (state == 6) {

				progress -= game.timeStep * speed;
				if (progress <= 0.0f) {
					game.showHighlight();
				}

			} else if (state == 7) {

				progress -= game.timeStep * speed;

				// lift rises, holds at 500, then drops back as progress runs down
				if (progress < 0.25f) {
					lift = (500.0f * progress) / 0.25f;
				} else if (progress >= 0.75f) {
					lift = (500.0f * (1.0f - progress)) / 0.25f;
				} else {
					lift = 500.0f;
				}

				if (progress <= 0.0f) {
					game.soundPlayer.playSound(game.soundPlayer.downSoundId,
							0.25f);
					game.saveTargets(false);
				}
			} else if (state == 2) {

				progress -= game.timeStep * speed;

				// lift rises, holds at 500, then drops back as progress runs down
				if (progress < 0.25f) {
					lift = (500.0f * progress) / 0.25f;
				} else if (progress >= 0.75f) {
					lift = (500.0f * (1.0f - progress)) / 0.25f;
				} else {
					lift = 500.0f;
				}

				if (progress <= 0.0f) {
					game.soundPlayer.playSound(game.soundPlayer.downSoundId,
							0.25f);
					// More than two rounds go on via animateToThird; otherwise the targets are
					// saved at once.
					if (game.roundLimit > 2) {
						game.animateToThird();
					} else {
						game.saveTargets(false);
					}
				}
			} else if (state == 8) {
				progress -= game.timeStep * speed;
				if (progress <= 0.0f) {
					// make lift 0
					lift = 0.0f;
					game.showFlash();
				}
			}
		
		// This block runs after the state step above, so when that step switched state (for
		// example 50 to 40 via start), the pointers already follow the new state. States with no
		// branch here, such as 21, leave the pointers untouched.
		if (state == 3) {
			if (game.coins.get(tokenIndex).targetX < game.coins
					.get(otherIndex).targetX) {
				direction = forward;
				game.pointerX = game.coins.get(tokenIndex).x;
				game.pointerY = game.coins.get(tokenIndex).y - 540.0f;
				game.pointer2X = game.coins.get(otherIndex).x;
				game.pointer2Y = game.coins.get(otherIndex).y - 540.0f;
			} else {
				direction = backward;
				game.pointerX = game.coins.get(otherIndex).x;
				game.pointerY = game.coins.get(otherIndex).y - 540.0f;
				game.pointer2X = game.coins.get(tokenIndex).x;
				game.pointer2Y = game.coins.get(tokenIndex).y - 540.0f;
			}
		} else if (state == 1) {
			// Pointer 1 always ends on the pick with the larger homeX and pointer 2 on the other
			// one. Both glide from their from positions as progress falls.
			if (game.coins.get(game.firstPickIndex).homeX > game.coins
					.get(game.secondPickIndex).homeX) {
				direction = forward;
				game.pointerX = ((progress * game.fromX1))
						+ ((1.0f - progress) * game.coins
								.get(game.firstPickIndex).x);
				game.pointerY = ((progress * game.fromY1))
						+ ((1.0f - progress) * (game.coins
								.get(game.firstPickIndex).y - 540.0f));
				game.pointer2X = ((progress * game.fromX2))
						+ ((1.0f - progress) * game.coins
								.get(game.secondPickIndex).x);
				game.pointer2Y = ((progress * game.fromY2))
						+ ((1.0f - progress) * (game.coins
								.get(game.secondPickIndex).y - 540.0f));
			} else {
				direction = backward;
				game.pointerX = ((progress * game.fromX1))
						+ ((1.0f - progress) * game.coins
								.get(game.secondPickIndex).x);
				game.pointerY = ((progress * game.fromY1))
						+ ((1.0f - progress) * (game.coins
								.get(game.secondPickIndex).y - 540.0f));
				game.pointer2X = ((progress * game.fromX2))
						+ ((1.0f - progress) * game.coins
								.get(game.firstPickIndex).x);
				game.pointer2Y = ((progress * game.fromY2))
						+ ((1.0f - progress) * (game.coins
								.get(game.firstPickIndex).y - 540.0f));
			}
		} else if (state == 2) {
			// With both flags set, each pointer marks one coin; with only the first set, the
			// pointers flank it by 200; otherwise they keep their place.
			if (game.firstFlagIndex > -1 && game.secondFlagIndex > -1) {
				game.pointerX = game.coins.get(game.firstFlagIndex).x;
				game.pointerY = game.coins.get(game.firstFlagIndex).y
						- game.animator.lift - 540.0f;
				game.pointer2X = game.coins.get(game.secondFlagIndex).x;
				game.pointer2Y = game.coins.get(game.secondFlagIndex).y
						- game.animator.lift - 540.0f;
			} else if (game.firstFlagIndex > -1) {
				game.pointerX = game.coins.get(game.firstFlagIndex).x - 200.0f;
				game.pointerY = game.coins.get(game.firstFlagIndex).y
						- game.animator.lift - 540.0f;
				game.pointer2X = game.coins.get(game.firstFlagIndex).x + 200.0f;
				game.pointer2Y = game.coins.get(game.firstFlagIndex).y
						- game.animator.lift - 540.0f;
			}
		} else if (state == 7) {
			if (game.thirdFlagIndex > -1) {
				game.pointerX = game.coins.get(game.thirdFlagIndex).x - 200.0f;
				game.pointerY = game.coins.get(game.thirdFlagIndex).y
						- game.animator.lift - 540.0f;
				game.pointer2X = game.coins.get(game.thirdFlagIndex).x + 200.0f;
				game.pointer2Y = game.coins.get(game.thirdFlagIndex).y
						- game.animator.lift - 540.0f;
			}
		} else if (state == 6 || game.animator.state == 5 || state == 10
				|| state == 50 || state == 51 || state == 8) {
			// move the pointers from their old to their new locations
			game.pointerX = ((progress * game.fromX1))
					+ ((1.0f - progress) * game.targetX1);
			game.pointerY = ((progress * game.fromY1))
					+ ((1.0f - progress) * game.targetY1);
			game.pointer2X = ((progress * game.fromX2))
					+ ((1.0f - progress) * game.targetX2);
			game.pointer2Y = ((progress * game.fromY2))
					+ ((1.0f - progress) * game.targetY2);
		} else if (state == 11) {
			// pointers stay where they are
		} else if (state == 40) {
			game.pointerX = game.coins.get(tokenIndex).x - 200.0f;
			game.pointerY = game.coins.get(tokenIndex).y
					- game.animator.lift - 540.0f;
			game.pointer2X = game.coins.get(tokenIndex).x + 200.0f;
			game.pointer2Y = game.coins.get(tokenIndex).y
					- game.animator.lift - 540.0f;
		} else if (state == 41) {
			game.pointerX = game.coins.get(tokenIndex).x;
			game.pointerY = game.coins.get(tokenIndex).y
					- game.animator.lift - 540.0f;
			game.pointer2X = game.coins.get(otherIndex).x;
			game.pointer2Y = game.coins.get(otherIndex).y
					- game.animator.lift - 540.0f;
		}

	}

	/**
	 * This picks one of four move sounds by speed: below 0.11, below 0.19, below 0.25, or
	 * anything above.
	 */
	public void playMoveSound(SoundManager soundPlayer, float speed) {
		
        if (speed < 0.11) {
            soundPlayer.playMove0();
        } else if (speed < 0.19) {
            soundPlayer.playMove1();
        } else if (speed < 0.25) {
            soundPlayer.playMove2();
        } else {
            soundPlayer.playMove3();
        }
		
    }

}
