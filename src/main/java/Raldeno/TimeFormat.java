package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * The running race: it keeps the HUD clock and, when the player finishes, books the time and goes
 * on to the results, or to the next hot seat player. Also formats times for the result lists.
 */
public final class TimeFormat implements GameScreen
{
    /**
     * Milliseconds as glyph text MM:SS:hh.
     */
    public static String format(long time)
    {
	return Application.fontRegular.encode(Hud.formatTime(time));
    }

    public final boolean isFinished()
    {
	return Application.world.getState() == 2;
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }

    public final void onKey(int keyCode)
    {
	if (keyCode == Application.softKeyRight)
	{
	    Championship.showPauseMenu();
	}
    }

    public final void update(long time)
    {
	// The HUD clocks move every frame, including the frame the race ends.
	Hud.updateRaceTimes();

	if (!isFinished())
	{
	    return;
	}

	RaceTrack world = Application.world;
	// In hot seat each player's time goes to the slot of the player's turn.
	int slot = MainMenu.nextMode == 5 ? world.roundIndex - 1 : 0;
	// Other modes always book into slot 0.
	world.slotPos[slot] = (int) world.getFirstRider().getLastLapTime();

	// More hot seat players to go: the next turn runs on the same track and group, with roundIndex
	// + 1.
	if (MainMenu.nextMode == 5 && world.roundIndex < PlayerCountMenu.playerCount)
	{
	    Championship.startHotSeatRace(0);
	    Application.getRace().setScene(new RaceScene(Championship.trackIndex, Championship.groupIndex, world.roundIndex + 1));
	    return;
	}

	if (MainMenu.nextMode == 3)
	{
	    world.sortSlots();

	    // The rider placed k, sortOrder[k], gets placementPoints[k].
	    for (int k = 0; k < world.sortOrder.length; ++k)
	    {
		Championship.results[world.sortOrder[k]] += Championship.placementPoints[k];
	    }

	    UnlockStore.unlockLevel(Championship.trackIndex);
	}

	Application.getRace().setScene(new RaceResultsScreen());
    }

    public final void paint(Graphics g)
    {
	if (!Application.getRace().isPaused())
	{
	    RaceScene.paintPanel(g);

	    // The HUD is drawn only while no menu screen covers the race.
	    if (Application.screenManager.getScreen() == null)
	    {
		Hud.paintHud(g);
	    }
	}
    }
}
