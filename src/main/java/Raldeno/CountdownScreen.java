/*
 * Counts whole seconds of application frame time from construction. After four seconds, it starts
 * the world and switches the race scene to a TimeFormat. While the race is not paused, it paints
 * the panel and countdown, and it adds the HUD only when the screen manager has no screen. The
 * right soft key opens the pause menu.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public final class CountdownScreen implements GameScreen
{
    public final boolean isFinished()
    {
	return false;
    }

    private int track;

    public CountdownScreen(int track, int unused)
    {
	this.track = track;
	// Only the constructor that takes a track sets the championship game mode. The no-argument
	// constructor leaves it as it was.
	Championship.gameMode = 1;
	Hud.layoutHud();
	this.startTime = Application.instance.frameTime;
    }

    private long startTime;
    private int elapsedSeconds = 0;

    public CountdownScreen()
    {
	this.startTime = Application.instance.frameTime;
	Hud.layoutHud();
    }

    public final void update(long time)
    {
	int elapsed = (int) ((Application.instance.frameTime - this.startTime) / 1000L);
	if (elapsed != this.elapsedSeconds)
	{
	    this.elapsedSeconds = elapsed;
	}

	// From four whole seconds on, every update made while this screen is active starts the world
	// and sets a new scene.
	if (this.elapsedSeconds >= 4)
	{
	    Application.world.start();
	    Application.getRace().setScene(new TimeFormat());
	}
    }

    public final void paint(Graphics g)
    {
	if (!Application.getRace().isPaused())
	{
	    RaceScene.paintPanel(g);
	    Hud.setCountdown(this.elapsedSeconds);
	    Hud.paintCountdown(g);

	    if (!Application.getRace().isPaused() && Application.screenManager.getScreen() == null)
	    {
		Hud.paintHud(g);
	    }
	}
    }

    public final void onKey(int keyCode)
    {
	if (keyCode == Application.softKeyRight)
	{
	    Championship.showPauseMenu();
	}
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }
}
