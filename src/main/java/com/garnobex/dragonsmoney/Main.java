/*
 * Runs the game as a full-screen Activity that wires together the touch state, the view, sound,
 * the game state and resources in onCreate. Key and touch callbacks on the UI thread only record
 * input into the shared TouchState. A java.util.Timer task, run on the Timer's own thread every 16
 * ms, measures elapsed time, advances TouchState, calls GameTicker.tick and then redraws. onResume
 * starts the loop through resumeLoop and startLoop. onPause calls pauseLoop, which only raises
 * stopRequested; the task itself releases assets and cancels on a later run. onDestroy cancels the
 * Timer and drops references only once the task has reported that it stopped.
 */
package com.garnobex.dragonsmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garnobex.dragonsmoney.promo.MoreGamesPanel;

import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity
{

  /**
   * pauseLoop dismisses this dialog if it is showing and then clears the reference.
   */
  public AlertDialog dialog;

  /**
   * Chosen once in onCreate; it decides whether each frame is drawn through postInvalidate or
   * through lockAndDraw.
   */
  public boolean hardwareAccel;
  
  
  /**
   * One Timer is created in onCreate and reused by every startLoop; once onDestroy cancels it,
   * java.util.Timer refuses to schedule new tasks.
   */
  private Timer timer;
  private GameState gameState;
  private GameView gameView;
  private TouchState touchState;
  private SoundManager audio;
  
  private GameResources resources;
  private GameTicker updater;
  
  private Context context;
  private MoreGamesPanel scene;
  
  /**
   * When false, startLoop releases assets before scheduling; it is set to true in onCreate and at
   * the end of releaseAssets.
   */
  private boolean uiReady;
  /**
   * Written by pauseLoop on the UI thread and read by the timer task, which performs the actual
   * stop.
   */
  private boolean stopRequested;
  /**
   * Set by the timer task after it cancels itself; onDestroy clears references only when this is
   * set.
   */
  private boolean loopStopped;
  /**
   * When set, the next running frame sleeps 2 seconds first; startLoop clears it.
   */
  private boolean delayNext;
  private boolean finished;
  private boolean started;
  
  /**
   * Timestamps of the two most recent ticks that got past the needsRedraw check; their difference
   * gives timeStep.
   */
  private long lastFrameTime;
  private long prevFrameTime;

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );

    requestWindowFeature( Window.FEATURE_NO_TITLE );
    getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    
    // Hardware acceleration is requested only on API 14 and later; older devices draw by locking
    // the view directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      hardwareAccel = true;
    }
    else
    {
      hardwareAccel = false;
    }
    
    if (hardwareAccel)
    {
      getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
    }

    finished = false;
    started = false;
    stopRequested = false;
    
    context = this;
    uiReady = true;
    dialog = null;
    
    touchState = new TouchState( );
    gameView = new GameView( this );

    // The panel is created first because GameState takes it and createView supplies the content
    // view that wraps gameView.
    scene = new MoreGamesPanel(context, 1, false, true);
    
    updater = new GameTicker( );
    audio = new SoundManager( this );
    gameState = new GameState( this, audio, gameView, scene );
    // GameResources needs gameState and gameState needs it back, so the link is set after both
    // exist.
    resources = new GameResources( gameView, gameState );
    gameState.gameResources = resources;
    
    setContentView( scene.createView(context, gameView, gameState, this) );
    // States are handed to the view only after the content view is set.
    gameView.setStates( gameState, touchState );
    try
    {
      // This is the UI thread, not the timer thread, and a failure to raise its priority is
      // ignored.
      Thread.currentThread( ).setPriority( Thread.MAX_PRIORITY );
    }
    catch( Exception ignore )
    {
      // Ignore
    }
    timer = new Timer( );
    // Settings are loaded last, once every object they might touch exists.
    resources.loadSettings( context );
  }

  @Override
  public void onPause( )
  {
    super.onPause( );
    
    if (audio != null)
    {
      audio.stopMusic( );
    }
    scene.onResume( );
    // Stopping is asynchronous: the loop keeps running until its task sees stopRequested.
    pauseLoop( );
    
  }
  
  @Override
  public void onDestroy( )
  {
    super.onDestroy( );
    scene.onPause( );
    timer.cancel( );
    // If the task has not stopped yet, the references are kept.
    if (loopStopped)
    {
      gameView = null;
      updater = null;
      touchState = null;
      audio = null;
      gameState = null;
      resources = null;
    }
    
  }
  
  @Override
  protected void onResume( )
  {
    super.onResume( );
    // The loop starts on resume unless finished or started is set.
    if ((finished == false) && (started == false))
    {
      // Makes the hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream( AudioManager.STREAM_MUSIC );
      resumeLoop( );
    }
  }
  
  @Override
  public boolean onKeyUp( int keyCode, KeyEvent msg )
  {
    // After onDestroy has cleared touchState, keys fall back to default handling.
    if (touchState == null)
    {
      return super.onKeyUp( keyCode, msg );
    }
    
    // Back and Menu are consumed and turned into flags; TouchState.update copies them to
    // prevBackPressed and prevMenuPressed and clears them on each tick.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      touchState.backPressed = true;
      return true;
    }
    else if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      touchState.menuPressed = true;
      return true;
    }
    
    return super.onKeyUp( keyCode, msg );
  }
  
  @Override
  public boolean onKeyDown( int keyCode, KeyEvent msg )
  {
    // Consuming the key-down as well keeps the default Back and Menu handling from running.
    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      return true;
    }
    return super.onKeyDown( keyCode, msg );
  }
  
  @Override
  public boolean onTouchEvent( MotionEvent event )
  {
    super.onTouchEvent( event );
    handleTouch( event );
    // Returns false whether or not the touch was used.
    return false;
    
  }
  
  private void handleTouch( MotionEvent event )
  {
    float x;
    float y;
    
    if ((touchState == null) || (gameView == null))
    {
      return;
    }
    
    // Convert screen pixels to game units
    x = (event.getX() * 60.0f / gameState.gridUnit);
    // Both axes are scaled by 60 / gridUnit; for example, with gridUnit 20 a touch at pixel 100
    // becomes 300 units.
    y = (event.getY() * 60.0f / gameState.gridUnit);
    
    // A move is recorded only when moved is true, meaning TouchState.update has run since the last
    // recorded event, so at most one move is stored per tick. Velocity is the change since the
    // last recorded position.
    if ((event.getAction( ) == MotionEvent.ACTION_MOVE) && (touchState.moved))
    {
      touchState.state = 3;
      touchState.velocityX = (x - touchState.smoothX);
      touchState.velocityY = (y - touchState.smoothY);
      touchState.smoothX = x;
      touchState.smoothY = y;
      touchState.moved = false;
    }
    
    if (event.getAction( ) == MotionEvent.ACTION_UP)
    {
      // An up event also records its final position and velocity, so a release can follow a move
      // within the same tick.
      touchState.state = 1;
      touchState.velocityX = (x - touchState.smoothX);
      touchState.velocityY = (y - touchState.smoothY);
      touchState.smoothX = x;
      touchState.smoothY = y;
      touchState.moved = false;
    }
    
    // A down event anchors startX and startY, which TouchState measures drag distance from, and
    // zeroes the velocity.
    if (event.getAction( ) == MotionEvent.ACTION_DOWN)
    {
      touchState.state = 2;
      touchState.smoothX = x;
      touchState.smoothY = y;
      touchState.startX = x;
      touchState.startY = y;
      touchState.velocityX = 0;
      touchState.velocityY = 0;
      touchState.moved = false;
    }
    
  }
  
  private void resumeLoop( )
  {
    startLoop( );
    
  }
  
  public void startLoop( )
  {
    // Cleared first so the new task does not stop on its first run.
    stopRequested = false;
    // loopPhase 101 ends the activity instead of starting the loop.
    if (gameState.loopPhase == 101)
    {
      finish( );
    }
    else
    {
      if (uiReady == false)
      {
        releaseAssets( );
      }
      scene.onDestroy( this );
      // Drops any input or key flags left over from before the pause.
      touchState.reset( );
      delayNext = false;
      // The task does nothing while needsRedraw is false, so the first frame is forced.
      gameView.needsRedraw = true;
      // loopPhase values 100, 1 and -1 become -1. Every other value becomes -2.
      if ((gameState.loopPhase == 100) || (gameState.loopPhase == 1) || (gameState.loopPhase == -1))
      {
        gameState.loopPhase = -1;
      }
      else
      {
        gameState.loopPhase = -2;
      }
      // Seeding lastFrameTime here makes the first timeStep measure from the moment the loop
      // starts.
      loopStopped = false;
      lastFrameTime = System.currentTimeMillis( );
      // Delay 0 and period 1000 / 60, which is 16 ms in integer arithmetic, using Timer's
      // fixed-delay scheduling.
      timer.schedule( new TimerTask( )
      {
        @Override
        public void run( )
        {
          // Returning here leaves prevFrameTime unchanged, so the next measured step includes the
          // skipped time; stop requests are also handled only on ticks that pass this check.
          if (!gameView.needsRedraw)
          {
            return;
          }
          prevFrameTime = lastFrameTime;
          lastFrameTime = System.currentTimeMillis( );
          // The sleep blocks the Timer thread, so no other tick runs during those 2 seconds.
          if (delayNext)
          {
            delayNext = false;
            try
            {
              Thread.sleep( 2000 );
            }
            catch (InterruptedException ignore)
            {
              // Ignore
            }
          }
          // The stop is completed on this thread: assets are released, loopStopped is set and the
          // task cancels itself, while the Timer stays usable for startLoop.
          if (stopRequested)
          {
            releaseAssets( );
            loopStopped = true;
            cancel( );
            return;
          }
          // Shifts the frame-time and rate history. timeStep is elapsed time in 50 ms units: 16 ms
          // gives 0.32, and 20 / 0.32 = 62.5 frames per second.
          gameState.timeStep4 = gameState.timeStep3;
          gameState.timeStep3 = gameState.timeStep2;
          gameState.timeStep2 = gameState.timeStep1;
          gameState.timeStep1 = gameState.timeStep;
          gameState.timeStep = (((lastFrameTime - prevFrameTime)) / (1000 / 20.0f));
          gameState.frameRate2 = gameState.frameRate1;
          gameState.frameRate1 = gameState.frameRate;
          // A zero gap keeps the previous rate instead of dividing by zero.
          if (gameState.timeStep > 0.0f)
          {
            gameState.frameRate = 20.0f / gameState.timeStep;
          }
          // meanFrameRate is the mean of the last three rates.
          gameState.meanFrameRate = (gameState.frameRate + gameState.frameRate1 + gameState.frameRate2) / 3.0f;
          // The clamp happens after the rate is computed, so frameRate reflects the real gap. For
          // example, 300 ms gives timeStep 6 and rate 3.33, and the step is then cut to 2. A clock
          // that moves backwards gives 0.
          if (gameState.timeStep > 2.0f)
          {
            gameState.timeStep = 2.0f;
          }
          if (gameState.timeStep < 0.0f)
          {
            gameState.timeStep = 0.0f;
          }
          // Input is advanced before the tick so the game logic sees this frame's action.
          touchState.update( gameState.timeStep );
          updater.tick( Main.this, this, context, gameState, touchState, resources, audio );
          // Drawing happens only when the frame is not skipped, the game is not idle on both this
          // tick and the previous one, screen is not negative, and needsRedraw is still set after
          // the tick.
          if (!gameState.skipFrame && (!gameState.idle || !gameState.wasIdle) && (gameState.screen >= 0) && gameView.needsRedraw)
          {
            gameView.needsRedraw = false;
            if (hardwareAccel)
            {
              // postInvalidate is used because this code runs off the UI thread.
              gameView.postInvalidate( );
            }
            else
            {
              gameView.lockAndDraw( gameState, touchState );
            }
          }
          // skipFrame only suppresses drawing for the tick in which it was set.
          gameState.skipFrame = false;
        }
      }, 0, (1000 / 60) );
    }
    
  }
  
  
  public void pauseLoop( )
  {
    // Dismissing first keeps a dialog from staying open over a stopped loop.
    if ((dialog != null) && (dialog.isShowing( ) == true))
    {
      dialog.dismiss( );
      dialog = null;
    }
    stopRequested = true;
    
  }

  /**
   * Called from the timer task when a stop is requested and from startLoop when uiReady is false;
   * it ends with uiReady set to true.
   */
  public void releaseAssets( )
  {
    resources.onPause( );
    resources.releaseBitmaps( );
    resources.recycleLevelBitmaps( );
    resources.recycleLogo( );
    resources.onResume( );
    audio.releaseSoundPool( );

    uiReady = true;
  }

  public void exitApp( )
  {
    // Ends the activity directly, the same way loopPhase 101 does in startLoop.
    finish( );
    
  }

}
