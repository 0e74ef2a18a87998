/*
 * Holds the state of one pointer and the Back and Menu flags. Main.handleTouch writes raw values
 * into state, smoothX/smoothY, startX/startY and velocityX/velocityY. update, called once per
 * tick, copies these into action, touchX/touchY, lastTouchX/lastTouchY and prevTouchX/prevTouchY
 * and derives drag, tap and hold flags from them. moved works as a handshake: update sets it and a
 * recorded move clears it.
 */
package com.garnobex.dragonsmoney;

public class TouchState
{

  public static int TOUCH_NONE = 0;
  public static int TOUCH_UP = 1;
  public static int TOUCH_DOWN = 2;
  public static int TOUCH_MOVE = 3;
  
  public int state;
  public int action;
  public int prevAction;
 
  public float touchX;
  public float touchY;
  public float deltaX;
  public float deltaY;
  public float prevTouchX;
  public float prevTouchY;
  
  public float lastTouchX;
  public float lastTouchY;
  public float startX;
  public float startY;
  public float smoothX;
  public float smoothY;
  public float velocityX;
  public float velocityY;
  public float historyA;
  public float historyB;
  public float historyC;
  public float historyD;
  public float historyE;
  public float historyF;
  
  public float holdTime;
  
  public boolean moved;
  public boolean dragStarted;
  public boolean horizontalMove;
  public boolean verticalMove;
  public boolean tapCandidate;
  
  public boolean menuPressed;
  public boolean backPressed;
  public boolean prevMenuPressed;
  public boolean prevBackPressed;
  public boolean tick;
  
  
  public TouchState( )
  {
    reset( );
  }
  
  /**
   * moved starts true so the first move after a reset is recorded.
   */
  public void reset( )
  {
    //  reset( )  Resets touch state
    
    moved = true;
    action = TOUCH_NONE;
    prevAction = TOUCH_NONE;
    touchX = 0;
    touchY = 0;
    prevTouchX = 0;
    prevTouchY = 0;
    deltaX = 0;
    deltaY = 0;
    state = TOUCH_NONE;
    smoothX = 0;
    smoothY = 0;
    velocityX = 0;
    velocityY = 0;
    historyA = 0;
    historyB = 0;
    startX = 0;
    startY = 0;

    dragStarted = false;
    horizontalMove = false;
    verticalMove = false;
    tick = false;
    
    prevBackPressed = false;
    prevMenuPressed = false;
    backPressed = false;
    menuPressed = false;
    
    historyC = 0;
    historyD = 0;
    historyE = 0;
    historyF = 0;
    
    holdTime = 0;
    
  }
  
  public void update( float elapsed )
  {
    //  elapsed    Time since last tick, in 50 ms units
    
    float distanceA;
    float distanceB;
    
    // historyC to historyF keep the last four values of touchX, shifted once per tick.
    historyF = historyE;
    historyE = historyD;
    historyD = historyC;
    historyC = touchX;
    
    touchX = smoothX;
    touchY = smoothY;
    lastTouchX = startX;
    lastTouchY = startY;
    prevTouchX = velocityX;
    prevTouchY = velocityY;
    prevAction = action;
    action = state;
    if (action == TOUCH_DOWN)
    {
      dragStarted = true;
      horizontalMove = true;
      verticalMove = true;
    }
    // An up action lasts a single tick; a down becomes a move on the next tick.
    if( action == TOUCH_UP )
  	{
      state  = TOUCH_NONE;
  	}
    else if( action == TOUCH_DOWN )
  	{
      state = TOUCH_MOVE;
  	}
    
    if (dragStarted == true)
    {
      distanceA = Math.abs(touchX - lastTouchX);
      distanceB = Math.abs(touchY - lastTouchY);
      // Moving 120 units or more from the down point on either axis ends the tap state.
      if ((distanceA >= 120) || (distanceB >= 120))
      {
        dragStarted = false;
      }
    }
    if ((horizontalMove == true) && (Math.abs(touchX - lastTouchX) >= 120))
    {
      horizontalMove = false;
    }
    if ((verticalMove == true) && (Math.abs(touchY - lastTouchY) >= 120))
    {
      verticalMove = false;
    }
    // A release counts as a tap only if the pointer never moved 120 units away.
    tapCandidate = (dragStarted == true) && ( action == TOUCH_UP );
    if (dragStarted == true)
    {
      deltaX = (touchX - lastTouchX);
      deltaY = (touchY - lastTouchY);
    }
    else
    {
      // Once dragging, delta switches from the offset from start to the velocity of the last
      // recorded move.
      deltaX = prevTouchX;
      deltaY = prevTouchY;
    }
    velocityX = 0;
    velocityY = 0;
    
    moved = true;
    
    if (action >= TOUCH_DOWN)
    {
      holdTime = holdTime + elapsed;
    }
    else
    {
      holdTime = 0;
    }
    
    tick = false;
    
    // holdTime counts in 50 ms units, so 6 means 300 ms. While the pointer is held, tick is true
    // on one tick in each such interval and the count then restarts.
    if (holdTime >= 6.0f )
    {
      holdTime = 0;
      tick = true;
    }
    
    // The key flags survive exactly one tick in their prev fields.
    prevBackPressed = backPressed;
    prevMenuPressed = menuPressed;
    backPressed = false;
    menuPressed = false;
    
  }

}
