package com.garnobex.dragonsmoney;

import android.graphics.Rect;

/**
 * Buttons are re-added every frame after reset(). Each one is hit-tested as it is added.
 */
public class TouchButtons
{

  /**
   * Renderers choose the drawing by id range: 100-199 dialog buttons, 200-299 tiles, 300-399
   * sprites, 400-499 numbers. New ids must fall inside the intended range.
   */
  public static int MAX_BUTTONS = 32;
  
  public static int BTN_NONE = 0;
  public static int BTN_HOME = 1;
  public static int BTN_BACK = 2;
  public static int BTN_RESTART = 3;
  public static int BTN_SOUND = 4;
  public static int BTN_MUSIC = 5;
  public static int BTN_SOUND_TOGGLE = 7;
  public static int BTN_ITEM_A = 8;
  public static int BTN_ITEM_B = 9;
  
  public static int BTN_DIALOG_FIRST = 100;
  public static int BTN_NEXT = 100;
  public static int BTN_REPLAY = 101;
  public static int BTN_NEXT_LEVEL = 102;
  public static int BTN_OK = 103;
  public static int BTN_OK_ALT = 104;
  public static int BTN_RATE_NOW = 105;
  public static int BTN_REMIND_LATER = 106;
  public static int BTN_NO_THANKS = 107;
  public static int BTN_DIALOG_LAST = 199;
  
  public static int TILE_FIRST = 200;
  public static int TILE_PLAY = 200;
  public static int TILE_SOUND = 201;
  public static int TILE_CONTINUE = 202;
  public static int TILE_EXIT = 203;
  public static int TILE_MORE_GAMES = 204;
  public static int TILE_SHARE = 205;
  public static int TILE_LAST = 299;
  
  public static int SPRITE_FIRST = 300;
  public static int SPRITE_BASE = 300;
  public static int SPRITE_ONE = 301;
  public static int SPRITE_TWO = 302;
  public static int SPRITE_THREE = 303;
  public static int SPRITE_FOUR = 304;
  public static int SPRITE_FIVE = 305;
  public static int SPRITE_SIX = 306;
  public static int SPRITE_SEVEN = 307;
  public static int SPRITE_LAST = 399;
  
  public static int NUMBER_FIRST = 400;
  public static int NUMBER_LAST = 499;
  
  public int[] ids;
  public int[] xs;
  public int[] ys;
  public Rect[] bounds;
  public int buttonCount;
  public int selected;
  public int selectedOffset;
  
  
  public TouchButtons( )
  {
    ids = new int[MAX_BUTTONS];
    xs = new int[MAX_BUTTONS];
    ys = new int[MAX_BUTTONS];
    bounds = new Rect[MAX_BUTTONS];
    
    reset( );

  }
  
  public int hitTest( TouchState touch, GameState game, int index )
  {
    //  touch    Touch state
    //  index    Button index
    
    //  hitTest( )     Hit test for touch buttons.
    //
    //    Returns:  Button id or BTN_NONE
    //
    
    if( touch.action == TouchState.TOUCH_NONE )
  	{
    	return BTN_NONE;
  	}

    // A miss leaves selected unchanged, so the last overlapping button that was hit wins.
    // selectedOffset is touch x minus the centre x: touch 1000 over centre 1200 gives -200.
    if (bounds[index].contains( (int)touch.touchX, (int)touch.touchY ) == true)
    {
      selected = ids[index];
      selectedOffset = ((int)touch.touchX - xs[index]);
    }
    
    // While either flag is set, only home, back and dialog buttons respond
    if ( ((game.gameOverlay.active == true) && (game.screen == 1)) || ((game.menuOverlay.active == true) && (game.screen != 1)))
    {
      if ((selected != BTN_HOME) && (selected != BTN_BACK) && ((selected < BTN_DIALOG_FIRST) || (selected > BTN_DIALOG_LAST)))
      {
        return BTN_NONE;
      }
    }
    
    return selected;

  }
  
  public int addButton( TouchState touch, GameState game, int id, int x, int y, int cx, int cy )
  {
    //  touch    Touch state
    //  id       Button id
    //  x        Button centre, x
    //  y        Button centre, y
    //  cx       Button half width
    //  cy       Button half height
    
    Rect bound;
    
    //  addButton( )  Add a touch button. Coordinates center to button.
    //
    //    Returns:  Button id or BTN_NONE
    //
    
    if( buttonCount >= MAX_BUTTONS )
  	{
    	// From the 33rd button on, buttons are dropped without a hit test.
    	return BTN_NONE;
  	}

    // Example: centre (1000, 500) with half sizes 380 and 320 gives the rectangle (620,
    // 180)-(1380, 820).
    bound = new Rect( x - cx, y - cy, x + cx, y + cy );
    xs[buttonCount] = x;
    ys[buttonCount] = y;
    ids[buttonCount] = id;
    bounds[buttonCount] = bound;
    // This returns the id of the latest button hit this frame, which may not be this one. Callers
    // compare the result with their own id.
    selected = hitTest( touch, game, buttonCount );
    buttonCount += 1;
    return selected;
        
  }

  public void reset( )
  {
    //  reset( )    Reset all state
    
    buttonCount = 0;
    selected = BTN_NONE;
    selectedOffset = 0;
    
  }
  
  public boolean addHomeButton( TouchState touch, GameState gameState )
  {
    // addHomeButton( )      Add home button
    //
    //   Return: true if clicked

    return ( BTN_HOME == addButton( touch, gameState, BTN_HOME, (gameState.columns - 380), (gameState.rows - 320), 380, 320 ) ) && (touch.action == TouchState.TOUCH_UP) ;

  }

  public boolean addRestartButton( TouchState touch, GameState gameState )
  {
    // addRestartButton( )   Add restart button
    //
    //   Return: true if clicked

    return ( BTN_RESTART == addButton(touch, gameState, BTN_RESTART, (gameState.columns - 340), (gameState.rows - 320), 380, 320 )) && (touch.action == TouchState.TOUCH_UP);

  }

  public boolean addBackButton( TouchState touch, GameState gameState )
  {
    // addBackButton( )      Add back button
    //
    //   Return: true if clicked

    return ( BTN_BACK == addButton(touch, gameState, BTN_BACK, (gameState.columns - 340), 320, 380, 320 )) && (touch.action == TouchState.TOUCH_UP);

  }
  
}
