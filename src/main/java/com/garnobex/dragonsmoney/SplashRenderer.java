/*
 * Draws the splash: in loopPhase 1 the logo fades in and out on white as state.scale runs from 0
 * to 60, and in loopPhase 2 only the menu background is drawn.
 */
package com.garnobex.dragonsmoney;

import android.graphics.Canvas;
import android.graphics.Color;

public class SplashRenderer
{
	public void drawSplash(GameView view, GameState state, Canvas canvas)
	{
		if (state.loopPhase == 1)
		{
			//
			//	Show logo during splash screen, fading in and out
			//

			canvas.drawColor(Color.rgb(0xff,0xff,0xff));

			int alphaValue;

			// Alpha ramps up over scale 0 to 10 and down over 50 to 60; scale 5 and scale 55 both
			// give 127.
			if (state.scale < 10.0f)
			{
				alphaValue = (int)(255.0f * state.scale/10.0f);

				if (alphaValue < 0)
				{
					alphaValue = 0;
				}
				else if (alphaValue > 255)
				{
					alphaValue = 255;
				}

				view.alphaPaint.setAlpha(alphaValue);
			}
			else if (state.scale > 50.0f)
			{
				alphaValue = (int)(255.0f * (60.0f - state.scale)/10.0f);

				if (alphaValue < 0)
				{
					alphaValue = 0;
				}
				else if (alphaValue > 255)
				{
					alphaValue = 255;
				}

				view.alphaPaint.setAlpha(alphaValue);
			}
			else
			{
				view.alphaPaint.setAlpha(255);
			}

			// Moves the centred logo down by half of offsetY*10.
			int jumpY = state.moreGamesPanel.offsetY * 10;

			view.drawBitmapAligned(canvas, view.logoBitmap,
				state.columns/2, (jumpY + state.rows)/2,
				view.alphaPaint, 4);
		}
		else if (state.loopPhase == 2)
		{
			view.menuRenderer.drawBackground(view, canvas, state);
		}
	}
}
