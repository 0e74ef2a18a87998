/*
 * Holds the shared, publicly writable state of a round in which coins are shuffled under moving
 * hands and the player taps to find the fixed ones, plus the methods that set up each step of that
 * round. Most methods copy the current hand targets into from, pick new target points, then call
 * animator.start with a state code and a speed, leaving the frame-by-frame motion to the Animation
 * object. pickFlaggedCoins must run before animateToSelected and animateToThird, and prepareSwap
 * before swapForward and animateSwapPair, since these read the indices those calls store. The
 * constructor measures the display and calls configureGrid, which fixes the virtual grid that all
 * coordinates here use.
 */
package com.garnobex.dragonsmoney;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.garnobex.dragonsmoney.promo.MoreGamesPanel;
import com.garnobex.dragonsmoney.b.Animation;
import com.garnobex.dragonsmoney.b.ParticleSystem;
import com.garnobex.dragonsmoney.b.Token;

import java.util.ArrayList;

public class GameState {
	
	/**
	 * Eight best results indexed by bestIndex; scoreTap stores levelIndex+1 here when it is higher
	 * and at most 20. bestIndex starts at -1, so it must be set to 0..7 before scoreTap runs or
	 * drawScene reaches its label check.
	 */
	public int[] bestScores;
	
	public GameResources gameResources;
	public GameView view;
	public Context context;
	public SoundManager soundPlayer;
	public MoreGamesPanel moreGamesPanel;
	
	public boolean skipFrame;
	/**
	 * recordConsent sets this to 10.
	 */
	public int consentState;
	
	/**
	 * Filled by layoutCoins in slot order; SceneRenderer sorts copies of the indices for drawing,
	 * so the order here does not change during a round.
	 */
	public ArrayList<Token> coins;
	/**
	 * stage is passed to GameResources.loadVolcano when InputProcessor leaves screen -1.
	 */
	public int stage, lastStage;
	
	public int phase;
	public int groundY;
	/**
	 * Hand positions as pairs 1 and 2: home is the rest pose, from is where the current move
	 * starts and target is where it ends. The methods below copy target into from before choosing
	 * a new target, so a move continues from where the last one aimed.
	 */
	public int homeX1, homeY1, homeX2, homeY2;	
	public int fromX1, fromY1, fromX2, fromY2;	
	public int targetX1, targetY1, targetX2, targetY2;	
	/**
	 * SceneRenderer uses prevX/prevY and nextX/nextY as the fixed ends of the left and right arms.
	 */
	public int prevX, prevY, nextX, nextY;	
	
	/**
	 * Size of the virtual coordinate space, 60 * pixels / gridUnit, set in configureGrid; coin and
	 * hand coordinates are in these units.
	 */
	public int columns, rows;
	public boolean wasIdle;
	public boolean finished;
	public boolean initialized;
	public boolean muted;
	public boolean idle;
	public boolean levelStarted;
	
	/**
	 * Loop bound over coins in onCoinTapped, InputProcessor and SceneRenderer; layoutCoins has a
	 * parameter of the same name and does not set this field.
	 */
	public int coinCount;
	/**
	 * Compared with remainingTaps in onCoinTapped to tell the first and second correct taps apart,
	 * and used by animateToSelected and animateToThird to choose how the hands spread.
	 */
	public int roundLimit;
	/**
	 * Row of the palms sprite sheet; SceneRenderer reads the frame handFrame * 30 pixels down.
	 */
	public int handFrame;
	/**
	 * 1 while a reveal animates (set by revealCoin, and InputProcessor then updates the animator),
	 * 2 while coin taps are accepted, 3 once scoreTap has run.
	 */
	public int uiMode;	
	public int hoveredIndex;
	
	/**
	 * InputProcessor treats 1 as running and -1 as loading, switching -1 to 1; a back press sets
	 * -101.
	 */
	public int screen;
	
	/**
	 * A bucket from 0 to 4 chosen from rows in configureGrid.
	 */
	public int sizeClass;
	public int selectedGame;
	public int correctTaps;
	public int wrongTaps;
	public int remainingTaps;
	
	/**
	 * prepareSwap picks its speed blend from the gap between swapCount and swapsLeft; advanceRound
	 * sets them equal.
	 */
	public int swapCount, swapsLeft;
	public int displayTick;
	
	public float scale;
	public int gridUnit;
	public float timeStep1;
	public float timeStep2;
	public float timeStep3;
	public float timeStep4;
	public float meanFrameRate;
	public float frameRate;
	public float frameRate1;
	public float frameRate2;
	
	
	public int screenWidth;
	public int screenHeight;
	public int densityDpi;
	public int loopPhase;
	
	public float timeStep;
	/**
	 * Left and right hand points for SceneRenderer; the palm sprite is drawn 40 units above each
	 * and the forearm ends 120 above.
	 */
	public float pointerX;
	public float pointerY;
	public float pointer2X;
	public float pointer2Y;
	
	/**
	 * Point where SceneRenderer draws the dragon bitmap.
	 */
	public int hintX;
	public int hintY;	
	
	public Animation animator;
	
	public int levelIndex;
	public float cursorOffset;	
	public int bestIndex;
	
	/**
	 * Set by swapCoins(false); always two different indices in [0, coinCount).
	 */
	public int firstPickIndex, secondPickIndex;
	/**
	 * Set by pickFlaggedCoins; each is -1 when there are not that many fixed coins.
	 */
	public int firstFlagIndex, secondFlagIndex, thirdFlagIndex;
	/**
	 * prepareSwap blends each base speed toward its max to get swapSpeed and handSpeed.
	 */
	public float maxSwapSpeed, maxHandSpeed;
	public float baseSwapSpeed, baseHandSpeed;
	public float swapSpeed, handSpeed;
	public ParticleSystem tracker;
	/**
	 * InputProcessor registers the back button through this on every update.
	 */
	public TouchButtons touchDetector;
	/**
	 * scoreTap starts this overlay with codes 1 to 4, one per tap outcome.
	 */
	public Overlay gameOverlay;
	public Overlay menuOverlay;
	/**
	 * ctx must be an Activity, as it is cast to read the display size, and view must be non-null
	 * because configureGrid writes view.scale. Time steps start at 1 and frame rates at 60.
	 */
	public GameState (Context ctx, SoundManager sound, GameView view, MoreGamesPanel panel) {
		this.moreGamesPanel = panel;
		this.view = view;
		this.soundPlayer = sound;
		this.context = ctx;
		timeStep = 1;
		timeStep1 = 1;
		timeStep2 = 1;
		timeStep3 = 1;
		timeStep4 = 1;
		meanFrameRate = 60;
		frameRate = meanFrameRate;
		frameRate1 = meanFrameRate;
		frameRate2 = meanFrameRate;
		cursorOffset = 0;
		displayTick = 0;
		idle = false;
		wasIdle = false;
		muted = false;
		levelIndex = 0;
		bestIndex = -1;
		levelStarted = false;
		loopPhase = 100;
		screen = 0;
		initialized = false;
		
		touchDetector = new TouchButtons();
		gameOverlay = new Overlay();
		menuOverlay = new Overlay();
		coins = new ArrayList<Token>();
		animator = new Animation();
		tracker = new ParticleSystem();
		bestScores = new int[8];
		// Initialize display properties
		DisplayMetrics m = new DisplayMetrics();
		Activity activity = (Activity) ctx;
		activity.getWindowManager().getDefaultDisplay().getMetrics(m);
		
		// Subtracting the panel's bannerHeight makes rows, and so sizeClass, depend on the banner.
		configureGrid(ctx, m.widthPixels, m.heightPixels - panel.bannerHeight);
	}	
	
	/**
	 * With false, picks two distinct random coins and starts state 1 from handSpeed. With true,
	 * gives that same pair each other's home as target and starts state 3, applying its first
	 * frame at once. The false call must come first so the indices are set.
	 */
	private	void swapCoins(boolean forward) {			
		
        if (forward == false) {       
        	// Each pick is uniform in [0, coinCount); the retry loop needs coinCount of at least 2
        	// or it never ends.
        	firstPickIndex = (int) (Math.random() * coinCount);
        	do {
        		secondPickIndex = (int) (Math.random() * coinCount);        	
        	} while (secondPickIndex == firstPickIndex);	   	        
        	animator.start(1, handSpeed, firstPickIndex, secondPickIndex);
        } else {        	
            Token coin1 = coins.get(firstPickIndex);
        	Token coin2 = coins.get(secondPickIndex);        	

        	// Homes are only read here, so each coin's target becomes the other's unchanged home.
        	coin1.targetX = coin2.homeX;
        	coin1.targetY = coin2.homeY;
        	coin2.targetX = coin1.homeX;
        	coin2.targetY = coin1.homeY;        	
        	
        	animator.start(3, swapSpeed, firstPickIndex, secondPickIndex);
        	// The move sound gets the same swapSpeed as the animation.
        	animator.playMoveSound(soundPlayer, swapSpeed);                                               		
        }
    }

    /**
     * Scans in list order: the first fixed coin goes to firstFlagIndex, the second to
     * secondFlagIndex, and every later one overwrites thirdFlagIndex, so with four fixed coins
     * third is the last. The first two are then ordered by x: fixed coins at indices 1 and 3 with
     * x 500 and -200 end as first 3, second 1, making firstFlagIndex the left one. The third is
     * not compared.
     */
    public void pickFlaggedCoins() {
        firstFlagIndex = -1;
        secondFlagIndex = -1;
        thirdFlagIndex = -1;

        for (int i = 0; i < coins.size(); i++) {
            if (coins.get(i).fixed) {
                if (firstFlagIndex == -1) {
                    firstFlagIndex = i;
                } else if (secondFlagIndex == -1) {
                    secondFlagIndex = i;
                } else {
                    thirdFlagIndex = i;
                }
            }
        }

        if (firstFlagIndex > -1 && secondFlagIndex > -1) {

            if (coins.get(firstFlagIndex).x > coins.get(secondFlagIndex).x) {
                int a = firstFlagIndex;
                firstFlagIndex = secondFlagIndex;
                secondFlagIndex = a;
            }
        }
    }

    /**
     * uiMode 1 makes InputProcessor stop taking taps and call animator.update each frame; the
     * animator gets state 11 with the tapped index and -1 for no second coin.
     */
    public void revealCoin(int index) {
    	uiMode = 1;
        animator.start(11, 0.0333f, index, -1);
    }

    /**
     * Rebuilds coins as layoutType coins (3 to 7) at fixed offsets from laneCenter and groundY;
     * any other layoutType leaves the list empty. Up to three distinct random slots in [0,
     * layoutType) are drawn, as many as coinCount asks, and each coin in a drawn slot gets true as
     * its Token's third argument. coinCount must not exceed layoutType, or a retry loop never
     * ends.
     */
    public void layoutCoins(int layoutType, int coinCount) {
        coins.clear();

        int laneCenter = columns / 2;
        int surfaceY = groundY;

        // Example: layoutType 4, coinCount 2, trackA 3, trackB 0: the outer coins at -1600 and
        // +1600 get true, and trackC stays -1, matching no slot.
        int trackA = (int) (Math.random() * layoutType);
        int trackB = -1;
        int trackC = -1;

        if (coinCount >= 2) {
            do {
                trackB = (int) (Math.random() * layoutType);
            } while (trackB == trackA);
        }

        if (coinCount >= 3) {
            do {
                trackC = (int) (Math.random() * layoutType);
            } while (trackC == trackA || trackC == trackB);
        }

        // The three-coin layout tests only trackA, so one coin gets true whatever coinCount is.
        if (layoutType == 3) {
            coins.add(new Token(laneCenter, surfaceY + 50, trackA == 0));
            coins.add(new Token(laneCenter - 1400, surfaceY - 50, trackA == 1));
            coins.add(new Token(laneCenter + 1400, surfaceY - 50, trackA == 2));
        } else if (layoutType == 4) {

            coins.add(new Token(laneCenter - 1600, surfaceY - 80, trackA == 0 || trackB == 0 || trackC == 0));
            coins.add(new Token(laneCenter - 600, surfaceY + 180, trackA == 1 || trackB == 1 || trackC == 1));
            coins.add(new Token(laneCenter + 600, surfaceY + 180, trackA == 2 || trackB == 2 || trackC == 2));
            coins.add(new Token(laneCenter + 1600, surfaceY - 80, trackA == 3 || trackB == 3 || trackC == 3));
        } else if (layoutType == 5) {
            coins.add(new Token(laneCenter - 1000, surfaceY - 150, trackA == 0 || trackB == 0 || trackC == 0));
            coins.add(new Token(laneCenter - 1650, surfaceY + 600, trackA == 1 || trackB == 1 || trackC == 1));
            coins.add(new Token(laneCenter, surfaceY + 280, trackA == 2 || trackB == 2 || trackC == 2));
            coins.add(new Token(laneCenter + 1000, surfaceY - 150, trackA == 3 || trackB == 3 || trackC == 3));
            coins.add(new Token(laneCenter + 1650, surfaceY + 600, trackA == 4 || trackB == 4 || trackC == 4));
        } else if (layoutType == 6) {
            coins.add(new Token(laneCenter - 1800, surfaceY + 150, trackA == 0 || trackB == 0 || trackC == 0));
            coins.add(new Token(laneCenter + 1800, surfaceY + 150, trackA == 1 || trackB == 1 || trackC == 1));
            coins.add(new Token(laneCenter - 600, surfaceY - 200, trackA == 2 || trackB == 2 || trackC == 2));
            coins.add(new Token(laneCenter + 600, surfaceY - 200, trackA == 3 || trackB == 3 || trackC == 3));
            coins.add(new Token(laneCenter - 940, surfaceY + 700, trackA == 4 || trackB == 4 || trackC == 4));
            coins.add(new Token(laneCenter + 940, surfaceY + 700, trackA == 5 || trackB == 5 || trackC == 5));
        } else if (layoutType == 7) {
            coins.add(new Token(laneCenter - 1800, surfaceY + 150, trackA == 0 || trackB == 0 || trackC == 0));
            coins.add(new Token(laneCenter + 1800, surfaceY + 150, trackA == 1 || trackB == 1 || trackC == 1));
            coins.add(new Token(laneCenter - 800, surfaceY - 200, trackA == 2 || trackB == 2 || trackC == 2));
            coins.add(new Token(laneCenter + 800, surfaceY - 200, trackA == 3 || trackB == 3 || trackC == 3));
            coins.add(new Token(laneCenter - 1150, surfaceY + 700, trackA == 4 || trackB == 4 || trackC == 4));
            coins.add(new Token(laneCenter + 1150, surfaceY + 700, trackA == 5 || trackB == 5 || trackC == 5));
            coins.add(new Token(laneCenter, surfaceY + 250, trackA == 6 || trackB == 6 || trackC == 6));
        }
    }	
	
	public void configureGrid(Context context, int screenWidth, int screenHeight) {

		// Does nothing once initialized is true. The stored width and height are the arguments,
		// not the display, while densityDpi comes from the display metrics.
		if (initialized == false) {
			
			DisplayMetrics m = new DisplayMetrics();
			Activity activity = (Activity)context;
			activity.getWindowManager().getDefaultDisplay().getMetrics(m);
			
			this.densityDpi  = m.densityDpi;					
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		
			if (initialized == false) {
				// gridUnit starts as the shorter side / 80 and is trimmed: minus 3 above 15, minus
				// 2 for 13 to 15, minus 1 for 10 to 12, then 14 becomes 13, and 7, 11, 13, 17 and
				// 19 drop by one, with a cap of 20. E.g. a shorter side of 1080 gives 13, then 11,
				// then 10. A shorter side under 80 gives 0 and the division for columns throws
				// ArithmeticException.
				if (screenWidth < screenHeight) {
					this.gridUnit = (screenWidth / 80);
				} else {
					this.gridUnit = (screenHeight / 80);
				}
				if (this.gridUnit > 15) {
					this.gridUnit = this.gridUnit - 3;
				} else if (this.gridUnit > 12) {
					this.gridUnit = this.gridUnit - 2;
				} else if (this.gridUnit > 9) {
					this.gridUnit = this.gridUnit - 1;
				} 
				
				if (this.gridUnit == 14) {
					this.gridUnit = this.gridUnit - 1;
				}
				
				if ((this.gridUnit == 7) || (this.gridUnit == 11) || 
						(this.gridUnit == 13) || (this.gridUnit == 17) || (this.gridUnit == 19)) {
					this.gridUnit = this.gridUnit - 1;
				}
				
				if (this.gridUnit > 20) {
					this.gridUnit = 20;
				}			
						
				view.scale = this.gridUnit;	
			}	
			
			// With gridUnit 10, a 1080 x 2000 area gives columns 6480 and rows 12000, so one pixel
			// spans 6 units.
			this.columns = 60 * screenWidth / this.gridUnit;
			this.rows = 60 * screenHeight / this.gridUnit;
			
			// Below 6400 rows is 0, the bounds 7200, 7790 and 8540 mark 1 to 3, and 8540 or more
			// is 4; rows 12000 gives 4.
			if (this.rows < 6400) {
				this.sizeClass = 0;
			} else if (this.rows < 7200) {
				this.sizeClass = 1;
			} else if (this.rows < 7790) {
				this.sizeClass = 2;
			} else if (this.rows < 8540) {
				this.sizeClass = 3;
			} else {
				this.sizeClass = 4;
			}
		}

	}
	/**
	 * remainingTaps drops before either branch, so a miss also uses up a tap. The view parameter
	 * is a GameResources and is only passed on to scoreTap.
	 */
	public void onCoinTapped(Context ctx, GameResources view, int coinIndex) {

        this.remainingTaps--;

        if (coins.get(coinIndex).fixed) {
        	// If remainingTaps starts at roundLimit 3, the first hit leaves 2 and plays coin0 with
        	// animator state 22, the second leaves 1 and plays coin1 with state 23, and the third
        	// leaves 0, plays coin2 and calls scoreTap; uiMode 2 keeps taps open between hits.
        	if (this.remainingTaps == (this.roundLimit - 1)) {
        		soundPlayer.playSound(soundPlayer.coin0SoundId, 0.5f);
        	} else if (this.remainingTaps == (this.roundLimit - 2)) {
        		soundPlayer.playSound(soundPlayer.coin1SoundId, 0.5f);
        	} else {
        		soundPlayer.playSound(soundPlayer.coin2SoundId, 0.5f);
        	}        	
            if (this.remainingTaps == 0) {
            	scoreTap(ctx, view, 0);
            } else if (this.remainingTaps == (this.roundLimit - 1)) {
            	animator.state = 22;
            	uiMode = 2;
            } else {
            	animator.state = 23;
            	uiMode = 2;
            }
        } else {
        	soundPlayer.playSound(soundPlayer.failSoundId, 0.5f);            	
            // On a miss, finds the first two coins that are both visible and fixed; at least one
            // must exist, since index -1 would make coins.get throw.
            int fixedFirstIndex = -1;
            int fixedLastIndex = -1;
            int fixedCount = 0;

            for (int j = 0; j < coinCount; j++) {
            	Token coin = coins.get(j);
                if (coin.visible && coin.fixed) {
                    fixedCount++;
                    if (fixedFirstIndex == -1) {
                        fixedFirstIndex = j;
                    } else if (fixedLastIndex == -1) {
                        fixedLastIndex = j;
                    }
                }
            }

            if (fixedCount > 1) {
                // After this exchange fixedFirstIndex is the coin further right, so hand 1 goes
                // 540 above the left coin and hand 2 above the right one, in animator state 51.
                if (!(coins.get(fixedFirstIndex).x > coins.get(fixedLastIndex).x)) {
                    int temp = fixedFirstIndex;
                    fixedFirstIndex = fixedLastIndex;
                    fixedLastIndex = temp;
                }
                this.targetX1 = (int) coins.get(fixedLastIndex).x;
                this.targetY1 = (int) coins.get(fixedLastIndex).y - 540;
                this.targetX2 = (int) coins.get(fixedFirstIndex).x;
                this.targetY2 = (int) coins.get(fixedFirstIndex).y - 540;
                this.animator.start(51,
                        0.05f, fixedLastIndex, fixedFirstIndex);
            } else {
                // With one such coin, both hands aim 200 either side of it, 540 above.
                this.targetX1 = (int) coins.get(fixedFirstIndex).x - 200;
                this.targetY1 = (int) coins.get(fixedFirstIndex).y - 540;
                this.targetX2 = (int) coins.get(fixedFirstIndex).x + 200;
                this.targetY2 = (int) coins.get(fixedFirstIndex).y - 540;
                this.animator.start(50, 0.05f,
                        fixedFirstIndex, -1);
            }
        }
    }

    /**
     * Current targets become the start and home becomes the target, so the hands return to rest,
     * at speed 0.1 when swap is true and 0.05 otherwise.
     */
    public void saveTargets(boolean swap) {
        this.fromX1 = this.targetX1;
        this.fromY1 = this.targetY1;
        this.fromX2 = this.targetX2;
        this.fromY2 = this.targetY2;
        this.targetX1 = this.homeX1;
        this.targetY1 = this.homeY1;
        this.targetX2 = this.homeX2;
        this.targetY2 = this.homeY2;

        animator.start(5, swap ? 0.1f : 0.05f, -1, -1);
    }

    public void prepareSwap() {
        // (int)(random * 2) is 0 or 1, so forward is -1 or 1 with equal odds and backward is its
        // opposite.
        animator.forward = (int) (Math.random() * 2.0) * 2 - 1;
        animator.backward = -animator.forward;

        float blend;
        // blend grows with the swaps done: 0 for the first swap, 0.1 for the second, 0.3 for the
        // third, otherwise random in [0,1). E.g. baseSwapSpeed 1, maxSwapSpeed 3, blend 0.1 gives
        // swapSpeed 1.2.
        if (this.swapCount == this.swapsLeft) {
            blend = 0.0f;
        } else if (this.swapCount - 1 == this.swapsLeft) {
            blend = 0.1f;
        } else if (this.swapCount - 2 == this.swapsLeft) {
            blend = 0.3f;
        } else {
            blend = (float) Math.random();
        }

        this.swapSpeed = this.baseSwapSpeed * (1 - blend) + this.maxSwapSpeed * blend;
        this.handSpeed = this.baseHandSpeed * (1 - blend) + this.maxHandSpeed * blend;

        // swapCoins(false) then picks the pair and starts the hand move with the handSpeed just
        // computed.
        swapCoins(false);
    }

    public void scoreTap(Context context, GameResources view, int param) {
    	
        // param 0 counts a correct result and any other value a wrong one; the third of either
        // kind starts overlay 4 or 3, earlier ones 1 or 2.
        this.uiMode = 3;

        if (param == 0) {
            this.correctTaps++;
            if (this.correctTaps >= 3) {

            	// Example: levelIndex 4 with a stored best of 3 stores 5 and saves progress;
            	// results above 20 are never stored.
            	if (this.levelIndex+1 <= 20 && 
	        		(this.levelIndex+1) > bestScores[bestIndex]) {
	        		this.bestScores[bestIndex] = this.levelIndex+1;
        			view.saveProgress(context, this);       			
	        	}
            	gameOverlay.start(this, 4);
            } else {
            	gameOverlay.start(this, 1);
            }
        } else {        	
            this.wrongTaps++;
            if (this.wrongTaps >= 3) {
            	gameOverlay.start(this, 3);
            } else {
            	gameOverlay.start(this, 2);
            }
        }
    }    
	/**
	 * Second half of a swap; prepareSwap must have run first to set both pick indices.
	 */
	public void swapForward() {
        swapCoins(true);
	}	
    public void advanceRound() {
        // swapsLeft is made equal to swapCount first, so prepareSwap takes the zero-blend branch
        // and starts from the base speeds.
        this.swapsLeft = this.swapCount; 
        // The next move starts from the hands' rest pose.
        this.fromX1 = this.homeX1;
        this.fromY1 = this.homeY1;
        this.fromX2 = this.homeX2;
        this.fromY2 = this.homeY2;
        prepareSwap();
    }

    /**
     * In state 2 SceneRenderer lifts every fixed coin except thirdFlagIndex by animator.lift,
     * which starts at 0 here.
     */
    public void showHighlight() {
        animator.start(2, 0.0333f, -1, -1);
        animator.lift = 0;
    }

    /**
     * In state 7 SceneRenderer lifts fixed coins other than the first two flagged ones.
     */
    public void showFlash() {
        animator.start(7, 0.0333f, -1, -1);
        animator.lift = 0;
    }

    /**
     * Moves the hands from rest to 540 above the flagged coins: with roundLimit 1 both go 200
     * either side of firstFlagIndex, otherwise one over each of the first two, which needs
     * secondFlagIndex set by pickFlaggedCoins.
     */
    public void animateToSelected() {
    	this.fromX1 = this.homeX1;
        this.fromY1 = this.homeY1;
        this.fromX2 = this.homeX2;
        this.fromY2 = this.homeY2;

        if (this.roundLimit == 1) {
            this.targetX1 = (int) (coins.get(firstFlagIndex).x - 200);
            this.targetY1 = (int) (coins.get(firstFlagIndex).y - 540);
            this.targetX2 = (int) (coins.get(firstFlagIndex).x + 200);
            this.targetY2 = (int) (coins.get(firstFlagIndex).y - 540);
        } else {
            this.targetX1 = (int) coins.get(firstFlagIndex).x;
            this.targetY1 = (int) (coins.get(firstFlagIndex).y - 540);
            this.targetX2 = (int) coins.get(secondFlagIndex).x;
            this.targetY2 = (int) (coins.get(secondFlagIndex).y - 540);
        }

        animator.start(6, 0.05f, -1, -1);
    }

    /**
     * Continues from wherever the last move aimed, to above thirdFlagIndex: 200 either side when
     * roundLimit is 3, otherwise both hands to one point. thirdFlagIndex must not be -1.
     */
    public void animateToThird() {
        this.fromX1 = this.targetX1;
        this.fromY1 = this.targetY1;
        this.fromX2 = this.targetX2;
        this.fromY2 = this.targetY2;

        if (this.roundLimit == 3) {
            this.targetX1 = (int) (coins.get(thirdFlagIndex).x - 200);
            this.targetY1 = (int) (coins.get(thirdFlagIndex).y - 540);
            this.targetX2 = (int) (coins.get(thirdFlagIndex).x + 200);
            this.targetY2 = (int) (coins.get(thirdFlagIndex).y - 540);
        } else {
            this.targetX1 = (int) coins.get(thirdFlagIndex).x;
            this.targetY1 = (int) (coins.get(thirdFlagIndex).y - 540);
            this.targetX2 = (int) coins.get(thirdFlagIndex).x;
            this.targetY2 = (int) (coins.get(thirdFlagIndex).y - 540);
        }

        animator.start(8, 0.05f, -1, -1);
    }

    /**
     * Starts 540 above the two picked coins' current positions, with hand 1 on the coin whose
     * target x is smaller, then sends both hands home in state 10.
     */
    public void animateSwapPair() {
        if (coins.get(firstPickIndex).targetX < coins.get(secondPickIndex).targetX) {
            this.fromX1 = (int) coins.get(firstPickIndex).x;
            this.fromY1 = (int) coins.get(firstPickIndex).y - 540;
            this.fromX2 = (int) coins.get(secondPickIndex).x;
            this.fromY2 = (int) coins.get(secondPickIndex).y - 540;
        } else {
        	this.fromX1 = (int)coins.get(secondPickIndex).x;
        	this.fromY1 = (int)coins.get(secondPickIndex).y - 540;
        	this.fromX2 = (int)coins.get(firstPickIndex).x;
        	this.fromY2 = (int)coins.get(firstPickIndex).y - 540;
        }

        this.targetX1 = this.homeX1;
        this.targetY1 = this.homeY1;
        this.targetX2 = this.homeX2;
        this.targetY2 = this.homeY2;

        animator.start(10, 0.05f, -1, -1);        
    }
    
	/**
	 * gameResources is not set in the constructor and must be assigned before this is called.
	 */
	public void recordConsent() {
		consentState = 10;
		gameResources.saveSettings(context);
		moreGamesPanel.addAdView(context, this);
	}
}
