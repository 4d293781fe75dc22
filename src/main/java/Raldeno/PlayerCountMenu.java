/*
 * Hot-seat screen for choosing the number of players. The static playerCount is changed with left
 * and right and held between 2 and 5. paint shows a label, the number and an animated arrow image
 * that alternates between two frames. Fire calls confirm, which resets RaceTrack.counter and opens
 * TrackSelectScreen; back shows the hot-seat hint.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// screen to choose the number of players
public final class PlayerCountMenu extends ScreenBase
{
	/**
	 * Static, so the chosen count outlives this screen; it starts at 2 and keyPressed holds it
	 * within 2 to 5.
	 */
	public static int playerCount = 2;
	private static int frameCounter = 0;
	
	public PlayerCountMenu()
	{
		setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
		setHeader(new MessageBar(Application.texts.lookup("GAME_TYPE_HOT_SEAT")));
	}

	public final void advanceTime(long time)
	{
		// Runs the animation at three times the passed time; paint switches arrow frames every
		// 4096 units.
		animTime += time * 3;
	}
	
	public final void paint(Graphics g)
	{
		// The number row sits 78 pixels above the bottom, with the label one rowGap above it. With
		// a 16-pixel font cell, rowGap is 3 * 16 / 2 = 24.
		int top = (Application.screenHeight -9 - ((69)));

		int centerX = (Application.screenWidth / 2)+0;
		int rowGap = 3 * Application.fontRegular.getCellHeight() / 2;
		
	
		ScreenBase.drawText(g, Application.texts.lookup("EDIT_PLAYERS_NUM_PLAYERS"), centerX,
					top - rowGap, 3, 
					0);
		
		ScreenBase.drawText(g, Application.fontRegular.encode(playerCount + ""), centerX,
					top , 3, 0);
		
		// The arrow frame is 0 while animTime is 0 to 4095 and 1 from 4096 to 8191, then repeats.
		g.drawImage(MenuImages.trackLapArrows[(int) animTime / 4096 %  2], centerX,top+rowGap , Graphics.HCENTER | Graphics.BOTTOM);
	}
	
	public final void update()
	{
    }
	
	protected final void leftAction()
    {
				// Back shows the hot seat hint with argument 3 instead of leaving directly.
				HintScreen.show(this, HintScreen.HINT_HOT_SEAT, 3);	
    }
	
	protected final void confirm()
	{
		// The counter is reset before the track selection screen opens.
		RaceTrack.counter = 0;
		Application.getScreenManager().setScreen(new TrackSelectScreen());
	}
	
	protected final void keyReleased(int key)
	{
		
	}
		
	protected final void keyPressed(int key)
	{
		int action = canvas.getGameAction(key);

		if (key == Canvas.KEY_NUM2)
		{
			action = Canvas.UP;
		}
		else if (key == Canvas.KEY_NUM8)
		{
			action = Canvas.DOWN;
		}
		else if (key == Canvas.KEY_NUM4)
		{
			action = Canvas.LEFT;
		}
		else if (key == Canvas.KEY_NUM6)
		{
			action = Canvas.RIGHT;
		}
		else if (key == Canvas.KEY_NUM5)
		{
			action = Canvas.FIRE;
		}
		
		// FIRE is handled first and returns; UP and DOWN change nothing here.
		if (action == Canvas.FIRE)
		{
			confirm(); 
			return;
		}
		else if (action == Canvas.RIGHT)
		{
			// Capped at 5.
			if (playerCount < 5)
			{
				playerCount++;
			}
		}
		else if (action == Canvas.LEFT)
		{
			// Kept at a minimum of 2.
			if (playerCount > 2)
			{
				playerCount--;
			}
		}
		else if (action == Canvas.FIRE)
		{
			confirm(); 
		}
	}
	

}
