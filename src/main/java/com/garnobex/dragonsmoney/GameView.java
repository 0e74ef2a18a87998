/*
 * A SurfaceView that draws each frame according to loopPhase and screen through the splash, menu
 * and scene renderers, and offers drawing helpers in view units. Positions given to the helpers
 * are in units of 1/60 of scale pixels, and source regions inside bitmaps are in units of 1/6 of
 * scale pixels, so one source unit spans ten position units. Frames are drawn either in onDraw,
 * when Main reports hardware acceleration, or in lockAndDraw on a locked SurfaceHolder canvas.
 * Both paths apply a pending size change by configuring the GameState grid before drawing.
 * GameResources fills and recycles the public bitmap fields.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView
{
    /**
     * Start of each glyph's cell in the alphabet strip, in source units; entry c+1 ends glyph c,
     * so there is one more entry than there are glyphs. drawText takes x as offset % 642 and moves
     * each multiple of 642 down 108 units.
     */
    public static final int []	letterOffsets =
	{
		0, 30, 54, 84, 114, 144, 174, 204, 228, 258, 288,
		324, 355, 390, 426, 456, 486, 522, 558, 576, 606,
		642, 672, 708, 738, 774, 804, 841, 876, 906, 942,
		972, 1002,1044,1080,1116,1146,1164,1188,1200,1218,
		1230,1242
	};

    /**
     * Advance width of each glyph: 0 to 9 for digits, 10 to 35 for letters, then ! ? . , - and
     * apostrophe as 36 to 41. drawText multiplies it by 10 to turn source units into position
     * units.
     */
    public static final int []	letterWidths =
	{
		28, 23, 27, 27, 29, 27, 28, 24, 29, 28,
		34, 30, 31, 33, 29, 27, 33, 31, 15, 27,
		32, 27, 35, 29, 33, 29, 35, 31, 27, 31,
		30, 30, 42, 33, 31, 29, 13, 24, 12, 14,
		16, 9
	};

    public Bitmap		titleBitmap;
    public Bitmap		logoBitmap;
    public Bitmap		gravityCoinsBitmap;
    public Bitmap		audioBitmap;
    public Bitmap		skyDragonBitmap;
    public Bitmap		zeroProjectBitmap;
    public Bitmap		starBitmap;
    public Bitmap		volcanoBitmap;
    public Bitmap		dragonBitmap;
    public Bitmap		flatCoinsBitmap;
    public Bitmap		alphabetBitmap;
    public Bitmap		menuFont0Bitmap;
    public Bitmap		menuFont1Bitmap;
    public Bitmap		smallButtonsBitmap;
    public Bitmap		typesValuesBitmap;
    public Bitmap		typesButtonsBitmap;
    public Bitmap		levelItemBitmap;
    public Bitmap		palmsBitmap;
    public Bitmap		glassBitmap;
    public Bitmap		glassShadowBitmap;
    public Paint		screenPaint;
    public Paint		multiplyPaint;
    public Paint		bitmapPaint;
    public Paint		alphaPaint;
    public Paint		smoothPaint;
    public Paint		glowPaint;
    /**
     * surfaceHolder is set only when this is false, so lockAndDraw can be used only in that mode.
     */
    public boolean		useOnDraw;
    public boolean		needsRedraw;

	private GameState		currentState;
	private TouchState		currentTouch;
	private boolean			sizeChanged;
	private int				screenWidth;
	private int				screenHeight;
	/**
	 * Every helper maps a coordinate v to scale*v/60, so scale 60 draws one unit per pixel.
	 */
	public  int				scale;

	OverlayRenderer			overlayRenderer;
	ButtonRenderer			buttonRenderer;
	public MenuRenderer	menuRenderer;
	public SceneRenderer	levelRenderer;
	public SplashRenderer	splashRenderer;

	private SurfaceHolder	surfaceHolder = null;

	public GameView(Context context)
    {
        super(context);

        // SurfaceView skips onDraw by default, so setWillNotDraw(false) is needed for the onDraw
        // path.
        useOnDraw = ((Main)context).hardwareAccel;
        if (useOnDraw)
            setWillNotDraw(false);
        else
            surfaceHolder = getHolder();

        needsRedraw = true;

        menuRenderer = new MenuRenderer();
        levelRenderer = new SceneRenderer();
        splashRenderer = new SplashRenderer();

        // screenPaint and glowPaint blend with SCREEN, multiplyPaint and bitmapPaint with
        // MULTIPLY. bitmapPaint, smoothPaint and glowPaint also filter scaled bitmaps, and
        // alphaPaint stays plain so a caller can set its alpha per draw.
        screenPaint = new Paint();
        PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        screenPaint.setXfermode(screenMode);

        multiplyPaint = new Paint();
        PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        multiplyPaint.setXfermode(multiplyMode);

        bitmapPaint = new Paint();
        PorterDuffXfermode multiplyModeB = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        bitmapPaint.setXfermode(multiplyModeB);
        bitmapPaint.setFilterBitmap(true);

        alphaPaint = new Paint();

        smoothPaint = new Paint();
        smoothPaint.setAntiAlias(true);
        smoothPaint.setFilterBitmap(true);
        smoothPaint.setDither(true);

        PorterDuffXfermode screenModeB = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        glowPaint = new Paint();
        glowPaint.setXfermode(screenModeB);
        glowPaint.setAntiAlias(true);
        glowPaint.setFilterBitmap(true);
        glowPaint.setDither(true);

        sizeChanged = false;

        overlayRenderer = new OverlayRenderer();
        buttonRenderer = new ButtonRenderer();
    }

    public void drawRoundedBox(
    	Canvas canvas, int x, int y, int width, int height,
    	             	         Paint borderPaint,
    	                         Paint fillPaint,
    	                         float radius)
    {
    	// Integer division truncates each scaled value, and the radius is used unscaled, as
    	// pixels. The fill is drawn before the border so the border stays on top.
    	width = scale * width/60;
    	height = scale * height/60;
        x = scale * x/60;
        y = scale * y/60;

    	RectF rect = new RectF(x, y, x + width, y + height);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);

    	RectF rectB = new RectF(x, y, width + x, height + y);
        canvas.drawRoundRect(rectB, radius, radius, borderPaint);
    }

	public void drawDot(
		Canvas canvas,
		int centerX, int centerY,
		int radius,
		Paint paint)
	{
		canvas.drawCircle(scale * centerX/60, scale * centerY/60, scale * radius/60, paint);
	}

	public int drawText(
		Canvas canvas,
		String text,
        int centerX,
        int top,
        int gap,
        int space,
        int lineIndex,
		Paint paint,
		int alignment)
	{
		//	Alignment values:
		//
		//  0 top-left       1 top-center       2 top-right
		//  3 middle-left    4 middle-center    5 middle-right
		//  6 bottom-left    7 bottom-center    8 bottom-right

		int align = (alignment / 3) * 3 + 1;
		int c;

		// Vertical source offset: lineIndex steps by one 36-unit glyph height, and each 642-unit
		// wrap of the offset adds 108 more.
		int h = lineIndex * 36;
		// Starting at -gap cancels the gap counted after the last glyph, so the measured width has
		// gaps only between characters.
		int w = -gap;

		// Pass 0 only measures the width and moves the start for alignment; pass 1 draws. Two
		// glyphs of widths 30 and 20 with gap 10 measure -10+310+210 = 510, so centre alignment
		// starts 255 units left of centerX.
		for (int pass = 0; pass < 2; pass++)
		{
			for (int i = 0; i < text.length(); i++)
			{
				c = text.charAt(i);

				// Letters map to 10 to 35 whatever their case; any unlisted character, a blank
				// included, becomes -1 and advances by space.
				if (c >= '0' && c <= '9')
					c = c - '0';
				else if (c >= 'A' && c <= 'Z')
					c = c - 'A' + 10;
				else if (c >= 'a' && c <= 'z')
					c = c - 'a' + 10;
				else if (c == '!')
					c = 36;
				else if (c == '?')
					c = 37;
				else if (c == '.')
					c = 38;
				else if (c == ',')
					c = 39;
				else if (c == '-')
					c = 40;
				else if (c == '\'')
					c = 41;
				else
					c = -1;

				if (pass == 0)
				{
					if (c >= 0)
						w += letterWidths[c] * 10 + gap;
					else
						w += space + gap;
				}
				else if (pass == 1)
				{
					if (c >= 0)
					{
						// drawSprite gets align, which keeps the vertical part of alignment but
						// always centres horizontally. So each glyph advances half its width, is
						// drawn centred there, then advances the other half, spacing glyphs by
						// letterWidths rather than by cell size.
						centerX += letterWidths[c] * 5;

						drawSprite(
							canvas, alphabetBitmap,
							centerX, top,
							letterOffsets[c] % 642, h + (letterOffsets[c] / 642) * 108,
							(letterOffsets[c + 1] - letterOffsets[c]), 36,
							paint, align);

						centerX += letterWidths[c] * 5;
					}
					else
					{
						centerX += space;
					}

					centerX += gap;
				}
			}

			if (pass == 0)
			{
				//
				//	Horizontal alignment:
				//
				//	0, 3, 6 left
				//	1, 4, 7 center
				//	2, 5, 8 right
				//

				switch (alignment % 3)
				{
					default:
					case 0: c = 0; break;
					case 1: c = w/2; break;
					case 2: c = w; break;
				}

				centerX = centerX - c;
			}
		}

		// Returns the x just past the last glyph and its trailing gap, so a caller can continue
		// the line.
		return centerX;
	}

	public void drawState(Canvas canvas, GameState state, TouchState touch)
	{
		// Phases 1 and 2 show the splash and phase 3 is the game; any other phase draws nothing.
		if (state.loopPhase == 1 || state.loopPhase == 2)
		{
			//
			//	Splash screen
			//

			splashRenderer.drawSplash(this, state, canvas);
		}
		else if (state.loopPhase == 3)
		{
			//
			//	Actual game
			//

			if (state.screen >= 100)
			{
				menuRenderer.drawScene(this, state, canvas);

				buttonRenderer.drawButtons(this,canvas,state);

				// A play state of 100 or more draws the menu scene with the menu overlay; state
				// 1 draws the level scene with the game overlay. Other states draw only the
				// button labels.
				overlayRenderer.draw(this, canvas, state.menuOverlay, state);
			}
			else if (state.screen == 1)
			{
				levelRenderer.drawScene(this, state, canvas);

				buttonRenderer.drawButtons(this,canvas,state);

				overlayRenderer.draw(this, canvas, state.gameOverlay, state);
			}

			// Labels are drawn last so they appear above every scene, whatever the screen is.
			buttonRenderer.drawLabels(this,canvas,state);
		}
	}

	public void setStates(GameState state, TouchState touch)
	{
		currentState = state;
		currentTouch = touch;
	}

	public void drawLine(Canvas canvas, int x0, int y0, int x1, int y1,	Paint paint)
	{
		canvas.drawLine(
			scale * x0/60, scale * y0/60,
			scale * x1/60, scale * y1/60, paint);
	}

	public void fillRect(Canvas canvas, int x, int y, int width, int height, Paint paint)
	{
		width = scale * width/60;
		height = scale * height/60;

		x = scale * x/60;
		y = scale * y/60;

		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void drawSpriteCell(
		Canvas canvas, Bitmap bitmap,
		int x, int y,
		int width, int height,
        int cellX, int cellY,
        int cellWidth, int cellHeight,
		Paint paint,
		int alignment)
	{
		// Unlike drawSprite, the destination size is given separately in position units, so the
		// cell is stretched to fit; alignment offsets use that destination size.
		width = scale * width/60;
		height = scale * height/60;

		cellWidth = scale * cellWidth/6;
		cellHeight = scale * cellHeight/6;

		cellX = scale * cellX/6;
		cellY = scale * cellY/6;

		int dy;

		switch (alignment/3)
		{
			default:
			case 0: dy = 0; break;
			case 1: dy = height/2; break;
			case 2: dy = height; break;
		}

		int c;

		switch (alignment%3)
		{
			default:
			case 0: c = 0; break;
			case 1: c = width/2; break;
			case 2: c = width; break;
		}

		x = scale * x/60 - c;
		y = scale * y/60 - dy;

		Rect src = new Rect(cellX, cellY, cellWidth + cellX, cellHeight + cellY);
		Rect dst = new Rect(x, y, width + x, height + y);

	    canvas.drawBitmap(bitmap, src, dst, paint);
	}

	public void drawSprite(
		Canvas canvas, Bitmap bitmap,
		int x, int y,
        int regionX, int regionY,
        int width, int height,
		Paint paint,
		int alignment)
	{
		// The region is drawn at its own scaled size: at scale 60, a 36-unit region becomes 360
		// pixels both in the bitmap and on screen. Alignment offsets are subtracted from the pixel
		// position, so alignment 4 centres the region on (x, y).
		width = scale * width/6;
		height = scale * height/6;

		regionX = scale * regionX/6;
		regionY = scale * regionY/6;

		int dy;

		switch (alignment/3)
		{
			default:
			case 0: dy = 0; break;
			case 1: dy = height/2; break;
			case 2: dy = height; break;
		}

		int c;

		switch (alignment%3)
		{
			default:
			case 0: c = 0; break;
			case 1: c = width/2; break;
			case 2: c = width; break;
		}

		x = scale * x/60 - c;
		y = scale * y/60 - dy;

		Rect src = new Rect(regionX, regionY, regionX + width, regionY + height);
		Rect dst = new Rect(x, y, width + x, height + y);

	    canvas.drawBitmap(bitmap, src, dst, paint);
	}

	public void drawBitmapAligned(
		Canvas canvas, Bitmap bitmap,
		int x, int y,
		Paint paint,
		int alignment)
	{
		// Only the position is scaled; the bitmap is drawn at its decoded pixel size and aligned
		// by that size.
		int c;

		//  0 top-left       1 top-center       2 top-right
		//  3 middle-left    4 middle-center    5 middle-right
		//  6 bottom-left    7 bottom-center    8 bottom-right

		switch (alignment/3)
		{
			default:
			case 0: c = 0; break;
			case 1: c = bitmap.getHeight()/2; break;
			case 2: c = bitmap.getHeight(); break;
		}

		y = scale * y/60 - c;

		switch (alignment%3)
		{
			default:
			case 0: c = 0; break;
			case 1: c = bitmap.getWidth()/2; break;
			case 2: c = bitmap.getWidth(); break;
		}

		x = scale * x/60 - c;

		canvas.drawBitmap(bitmap, x, y, paint);
	}

	/**
	 * setStates must be called before the first draw in this mode, because currentState is used
	 * outside the try block.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (useOnDraw)
		{
			// The grid is configured here, on the first draw after a resize, using the size stored
			// by onSizeChanged.
			if (sizeChanged)
			{
				sizeChanged = false;

				currentState.configureGrid(getContext(), screenWidth, screenHeight);
				currentState.initialized = true;
			}

			//
			//	Draw objects
			//

			try
			{
				// Any exception thrown while rendering is swallowed, so a failing frame is skipped
				// instead of ending drawing.
				drawState(canvas, currentState, currentTouch);
			}
			catch (Exception e)
			{
			}

			needsRedraw = true;
		}
	}

	public void lockAndDraw(GameState state, TouchState touch)
	{
		if (sizeChanged)
		{
			sizeChanged = false;

			state.configureGrid(getContext(), screenWidth, screenHeight);
			state.initialized = true;
		}

		//
		//	Draw objects
		//

		if (surfaceHolder.getSurface().isValid())
		{
			// The surface may not exist yet, and lockCanvas can still return null, so both cases
			// are checked.
			Canvas canvas = surfaceHolder.lockCanvas(null);

			if (canvas != null)
			{
				try
				{
					// The catch sits inside the null check, so unlockCanvasAndPost runs even when
					// drawing throws, and the canvas is always released.
					drawState(canvas, state, touch);
				}
				catch (Exception e)
				{
				}

				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}

		// Set after every attempt, even when no canvas could be locked.
		needsRedraw = true;
	}

    @Override
    public void onSizeChanged(int w, int h, int wo, int ho)
    {
        super.onSizeChanged(w, h, wo, ho);

        // The flag defers grid set-up to the next onDraw or lockAndDraw, which read screenWidth
        // and screenHeight.
        sizeChanged = true;

        screenWidth = w;
        screenHeight = h;
    }
}
