package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * The "press a key to start" step of a race: a key starts the countdown, the right soft key pauses.
 */
public final class RaceScene implements GameScreen
{
    private int track;
    private int group;

    /**
     * round is the hot seat player's turn from 1; the other modes pass 0.
     */
    public RaceScene(int track, int group, int round)
    {
	this.track = track;
	this.group = group;
	// Kept on the world, where TimeFormat reads it to pick the player's time slot.
	Application.world.roundIndex = round;
    }

    public final boolean isFinished()
    {
	// This step never ends by itself; a key replaces it with the countdown.
	return false;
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
	else
	{
	    // Any key but the right soft key starts the countdown on the same track and group.
	    Application.getRace().setScene(new CountdownScreen(this.track, this.group));
	}
    }

    public final void update(long time)
    {
    }

    public final void paint(Graphics g)
    {
	// Nothing of this step is drawn while the race is paused.
	if (!Application.getRace().isPaused())
	{
	    paintPanel(g);
	    Hud.drawLines(g, Hud.startHint, Application.screenWidth >> 1, Application.screenHeight / 3);
	}
    }

    /**
     * The bottom panel and the pause button, drawn under every race step.
     */
    static void paintPanel(Graphics g)
    {
	// The whole screen again, whatever clip was set before.
	g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
	g.setColor(-16316665);
	// Fills horizonOffset pixels at the bottom of the screen.
	g.fillRect(0, Application.screenHeight - Application.world.horizonOffset, Application.screenWidth, Application.world.horizonOffset);
	SideButtonPainter.drawSideButton(g, MenuImages.softButtonPause, Application.world.getFirstRider().getState() > 0);
    }
}
