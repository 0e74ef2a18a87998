/*
 * Draws the touch buttons collected in gameState.touchDetector in two separate passes. drawButtons
 * renders image buttons chosen by id, and drawLabels renders framed text buttons whose ids fall
 * between BTN_DIALOG_FIRST and BTN_DIALOG_LAST. Both walk the parallel ids, xs, ys and bounds
 * arrays up to buttonCount, and mark a button as selected when its id equals
 * touchDetector.selected. The selected look usually comes from drawing the same image a second
 * time on top through view.screenPaint at a higher alpha. Alpha set on that shared paint is not
 * restored, so the last value set stays in effect for later draws through it.
 */
package com.garnobex.dragonsmoney;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ButtonRenderer
{

  
  /**
   * Translucent dark fill (alpha 160) drawn behind every dialog button in drawLabels.
   */
  public Paint backgroundPaint;

  /**
   * Stroked outline for dialog buttons; drawLabels sets its width for each button just before
   * drawing, so no width carries over from one button to the next.
   */
  public Paint borderPaint;
  /**
   * Used only for the cross drawn over the sound toggle; its colour and width are set again before
   * each pair of lines.
   */
  public Paint stripPaint;
  
  
  /**
   * Paints are created once here and then reconfigured on every draw instead of being allocated
   * each frame.
   */
  public ButtonRenderer( )
  {
    backgroundPaint = new Paint( );
    backgroundPaint.setColor( Color.argb( 160, 0, 48, 64 ) );
    borderPaint = new Paint( );
    borderPaint.setColor( Color.argb( 255, 120, 255, 200 ) );
    borderPaint.setStyle( Paint.Style.STROKE );
    stripPaint = new Paint( );
    
  }
  
  /**
   * Ids are tested in a fixed order. Each id from 0 to 9 has its own case, and ids 6 and 10 to 199
   * draw nothing here. Ids above BTN_DIALOG_LAST are split into the tile, sprite and number
   * ranges.
   */
  public void drawButtons( GameView view, Canvas display, GameState gameState )
  {
    //  drawButtons( )   Draw all active touch buttons.
    
    TouchButtons buttons;
    boolean here;
    int index;
    int x;
    int y;
    int id;
    
    buttons = gameState.touchDetector;
    
    for( index = 0; index < buttons.buttonCount; index++ )
  	{
        id = buttons.ids[index];
      // If two entries share an id, both are drawn as selected.
      here = buttons.selected == id;
      // An entry with BTN_NONE draws nothing but still occupies a slot in the arrays.
      if( id == TouchButtons.BTN_NONE )
      {
      }
      else if( id == TouchButtons.BTN_HOME)
      {
        // Home, back, restart, sound and music differ only in the first of the four region numbers
        // (48, 0, 96, 144, 192, in steps of 48) and in their alphas. Home is drawn at 200 and,
        // when selected, again at 255 over the first copy.
        view.screenPaint.setAlpha( 200 );
        view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 48, 0, 48, 48, view.screenPaint, 4 );
        if( here == true )
    	  {
          view.screenPaint.setAlpha( 255 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 48, 0, 48, 48, view.screenPaint, 4 );
        }

      }
      else if( id == TouchButtons.BTN_BACK)
      {
        // Back is dimmer than the others: 128 normally and 200 when selected.
        view.screenPaint.setAlpha( 128 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 0, 0, 48, 48, view.screenPaint, 4 );
        if( here == true )
        {
          view.screenPaint.setAlpha( 200 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 0, 0, 48, 48, view.screenPaint, 4 );
        }

      }
      else if( id == TouchButtons.BTN_SOUND)
      {
        // Sound and music share the 180 and 255 alpha pair and differ only in the region offset.
        view.screenPaint.setAlpha( 180 );
        view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 144, 0, 48, 48, view.screenPaint, 4 );
        if( here == true )
        {
          view.screenPaint.setAlpha( 255 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 144, 0, 48, 48, view.screenPaint, 4 );
        }

      }
      else if( id == TouchButtons.BTN_MUSIC)
      {
        view.screenPaint.setAlpha( 180 );
        view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 192, 0, 48, 48, view.screenPaint, 4 );
        if( here == true )
        {
          view.screenPaint.setAlpha( 255 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 192, 0, 48, 48, view.screenPaint, 4 );
        }

      }
      else if( id == TouchButtons.BTN_RESTART)
      {
        // Restart uses the same 200 and 255 alphas as home.
        view.screenPaint.setAlpha( 200 );
        view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 96, 0, 48, 48, view.screenPaint, 4 );
        if( here == true )
      	{
          view.screenPaint.setAlpha( 255 );
          view.drawSprite( display, view.smallButtonsBitmap, buttons.xs[index], buttons.ys[index], 96, 0, 48, 48, view.screenPaint, 4 );
        }

      }
      else if( id == TouchButtons.BTN_SOUND_TOGGLE)
      {
        // The null paint draws the icon as the bitmap is, with no alpha change; selection adds a
        // second copy through screenPaint at 255.
        view.drawBitmapAligned( display, view.audioBitmap, buttons.xs[index], buttons.ys[index], null, 4 );
        if( here == true )
        {
          view.screenPaint.setAlpha( 255 );
          view.drawBitmapAligned( display, view.audioBitmap, buttons.xs[index], buttons.ys[index], view.screenPaint, 4 );
        }
        // While sound is off, an X is drawn centred on the button whether or not it is selected.
        if( gameState.soundPlayer.soundEnabled == false)
      	{
          // Cross the icon out
          x = buttons.xs[index];
          y = buttons.ys[index];
          // A wider translucent black pair (3 grid units, reaching 700 units out on each axis)
          // goes underneath. The narrower red pair drawn next (1.5 grid units, 670 units) sits on
          // top and leaves a dark edge showing around it.
          stripPaint.setColor( Color.argb( 160, 0, 0, 0 ) );
          stripPaint.setStrokeWidth( gameState.gridUnit * 3 );
          view.drawLine( display, (x - 700), (y - 700), (x + 700), (y + 700), stripPaint );
          view.drawLine( display, (x + 700), (y - 700), (x - 700), (y + 700), stripPaint );
            
          stripPaint.setColor( Color.argb( 255, 200, 0, 40 ) );
          stripPaint.setStrokeWidth( gameState.gridUnit * 3 / 2 );
          view.drawLine( display, (x - 670), (y - 670), (x + 670), (y + 670), stripPaint );
          view.drawLine( display, (x + 670), (y - 670), (x - 670), (y + 670), stripPaint );
            
        }

      }
      else if( id == TouchButtons.BTN_ITEM_A)
      {
        // A missing image skips only the picture. The two caption lines from entry currentIndex are
        // still drawn 1080 and 1480 units below the centre.
        if( gameState.moreGamesPanel.catalog.imageOne == null )
        {
        }
        else
      	{
          view.drawBitmapAligned( display, gameState.moreGamesPanel.catalog.imageOne, buttons.xs[index], buttons.ys[index], null, 4 );
          if( here == true )
          {
            view.screenPaint.setAlpha( 255 );
               view.drawBitmapAligned( display, gameState.moreGamesPanel.catalog.imageOne, buttons.xs[index], buttons.ys[index], view.screenPaint, 4 );
          }
        }
        // The captions are read from catalog.apps at currentIndex, so that index has to point at
        // an existing entry whenever this button is present.
        view.drawText( display, gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.currentIndex).line1, buttons.xs[index], (buttons.ys[index] + 1080), 0, 200, 0, null, 4 );
        view.drawText( display, gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.currentIndex).line2, buttons.xs[index], (buttons.ys[index] + 1480), 0, 200, 0, null, 4 );

      }
      else if( id == TouchButtons.BTN_ITEM_B)
      {
        // Same as BTN_ITEM_A, but uses imageTwo and takes its captions from the entry at slot2;
        // the captions are drawn even when the image is missing.
        if( gameState.moreGamesPanel.catalog.imageTwo == null )
        {
        }
        else
      	{
          view.drawBitmapAligned( display, gameState.moreGamesPanel.catalog.imageTwo, buttons.xs[index], buttons.ys[index], null, 4 );
          if( here == true )
          {
            view.screenPaint.setAlpha( 255 );
               view.drawBitmapAligned( display, gameState.moreGamesPanel.catalog.imageTwo, buttons.xs[index], buttons.ys[index], view.screenPaint, 4 );
          }
        }
        view.drawText( display, gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.slot2).line1, buttons.xs[index], (buttons.ys[index] + 1080), 0, 200, 0, null, 4 );
        view.drawText( display, gameState.moreGamesPanel.catalog.apps.get(gameState.moreGamesPanel.catalog.slot2).line2, buttons.xs[index], (buttons.ys[index] + 1480), 0, 200, 0, null, 4 );

      }

      else if( id > TouchButtons.BTN_DIALOG_LAST)
      {
        // Ids 200 to 299 go to menuRenderer, 300 to 399 are sprite buttons, 400 to 499 are
        // numbered buttons, and anything above 499 draws nothing.
        if( id <= TouchButtons.TILE_LAST)
      	{
        	// The here flag is passed through, so drawIcon does its own highlighting.
        	view.menuRenderer.drawIcon(display, view, id, buttons.xs[index], buttons.ys[index], here);
        }
        else if( id <= TouchButtons.SPRITE_LAST)
      	{
          // A sprite button is a shared background image with a value strip drawn on top of it.
          view.drawBitmapAligned( display, view.typesButtonsBitmap, buttons.xs[index], buttons.ys[index], null, 4 );
          if( here == true)
        	{
            view.screenPaint.setAlpha( 255 );
            view.drawBitmapAligned( display, view.typesButtonsBitmap, buttons.xs[index], buttons.ys[index], view.screenPaint, 4 );
          }
          // The second region number is (id - SPRITE_FIRST) * 96, so id 302 gives 192 and each id
          // reads the next 96-unit band of typesValuesBitmap.
          view.drawSprite( display, view.typesValuesBitmap, buttons.xs[index], buttons.ys[index], 0, ((id - TouchButtons.SPRITE_FIRST) * 96), 174, 96, null, 4 );
          if( here == true)
        	{
            // This reuses screenPaint, whose alpha was just set to 255 above.
            view.drawSprite( display, view.typesValuesBitmap, buttons.xs[index], buttons.ys[index], 0, ((id - TouchButtons.SPRITE_FIRST) * 96), 174, 96, view.screenPaint, 4 );
          }
        }
        else if( id <= TouchButtons.NUMBER_LAST)
      	{
          // Id 400 shows "1". A number is shown unlocked when bestScores[selectedGame] is at least
          // that number. Example: 3 unlocks ids 400-402.
          if( gameState.bestScores[gameState.selectedGame] >= ((id - TouchButtons.NUMBER_FIRST) + 1))
        	{
            // Unlocked numbers draw the tile and then the label at full opacity; the label is (id
            // - NUMBER_FIRST) + 1, so id 400 shows "1".
            view.drawBitmapAligned( display, view.levelItemBitmap, buttons.xs[index], buttons.ys[index], null, 4 );
            view.drawText( display, (""+((id - TouchButtons.NUMBER_FIRST) + 1)), buttons.xs[index], buttons.ys[index], 0, 200, 0, null, 4 );
            if( here == true)
        	  {
              view.screenPaint.setAlpha( 255 );
              view.drawBitmapAligned( display, view.levelItemBitmap, buttons.xs[index], buttons.ys[index], view.screenPaint, 4 );
            }
          }
          else
      	  {
            // Locked numbers draw both the tile and the label through alphaPaint at half alpha
            // (0x80). They get no selected look even when touched.
            view.alphaPaint.setAlpha( 0x80 );
            view.drawBitmapAligned( display, view.levelItemBitmap, buttons.xs[index], buttons.ys[index], view.alphaPaint, 4 );
            view.drawText( display, (""+((id - TouchButtons.NUMBER_FIRST) + 1)), buttons.xs[index], buttons.ys[index], 0, 200, 0, view.alphaPaint, 4 );
          }
        }
        
    	}
    }
  
  }
  
  /**
   * This second pass only draws ids in the dialog range, so it is meant to run alongside
   * drawButtons, which skips those ids.
   */
  public void drawLabels( GameView view, Canvas display, GameState gameState)
  {
    //  drawLabels( )   Draw frames and captions of dialog buttons.
    
    TouchButtons buttons;
    boolean here;
    int index;
    float outline;
    int id;
    
    buttons = gameState.touchDetector;
    
    for( index = 0; index < buttons.buttonCount; index++ )
  	{
        id = buttons.ids[index];
      here = buttons.selected == id;
      // Both range ends are inclusive, so ids 100 and 199 are drawn here.
      if( (id < TouchButtons.BTN_DIALOG_FIRST) || (id > TouchButtons.BTN_DIALOG_LAST) )
      {
    	  continue;
      }
      // The frame covers the whole hit rectangle from bounds, not just a fixed size around the
      // centre.
      view.fillRect( display, buttons.bounds[index].left, buttons.bounds[index].top, buttons.bounds[index].width( ), buttons.bounds[index].height( ), backgroundPaint );
      // Selected buttons get an outline 0.75 grid units wide; for example, gridUnit 20 gives 15.
      // Unselected buttons get width 0.
      outline = (here == true) ? (0.75f * gameState.gridUnit) : (0.0f);
      borderPaint.setStrokeWidth( outline );
      view.fillRect( display, buttons.bounds[index].left, buttons.bounds[index].top, buttons.bounds[index].width( ), buttons.bounds[index].height( ), borderPaint );

      // Dialog ids from 108 to 199 get a background and frame but no caption.
      if( id == TouchButtons.BTN_NEXT )
      {
        view.drawText( display, "NEXT", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_REPLAY )
      {
        view.drawText( display, "REPLAY", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_NEXT_LEVEL )
      {
        // The caption reads "NEXT LEVEL" while levelIndex is below 20 and "FINISH" from 20 upward.
        view.drawText( display, ((gameState.levelIndex < 20) ? ("NEXT LEVEL") : ("FINISH")), buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_OK )
      {
        // BTN_OK and BTN_OK_ALT show the same caption.
        view.drawText( display, "OK", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_OK_ALT )
      {
        view.drawText( display, "OK", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_RATE_NOW )
      {
        view.drawText( display, "RATE NOW", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_REMIND_LATER )
      {
        view.drawText( display, "REMIND LATER", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }
      else if( id == TouchButtons.BTN_NO_THANKS )
      {
        view.drawText( display, "NO, THANKS", buttons.xs[index], buttons.ys[index], 0, 200, 2, null, 4 );
      }

  	}
  
  }
  
}
