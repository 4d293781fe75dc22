package Raldeno;

import javax.microedition.lcdui.Graphics;

public final class CountdownScreen implements GameScreen
{
    public final boolean isFinished()
    {
	return false;
    }

    private int mode;

    /**
     * The second argument is ignored. Sets the game state to 1 before the HUD is laid out.
     */
    public CountdownScreen(int mode, int unused)
    {
	this.mode = mode;
	Settings.gameState = 1;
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
	int elapsed;

	// Whole seconds since creation, measured by frame time, so time does not advance between
	// frames.
	if ((elapsed = (int) ((Application.instance.frameTime - this.startTime) / 1000L)) != this.elapsedSeconds)
	{
	    this.elapsedSeconds = elapsed;
	}

	// After four seconds the race starts; this check runs on every update past that point.
	if (this.elapsedSeconds >= 4)
	{
	    Application.world.startRace();
	    Application.getRace().setScreen(new TimeFormat());
	}
    }

    public final void paint(Graphics g)
    {
	if (!Application.getRace().isPaused())
	{
	    g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
	    g.setColor(-16316665);
	    g.fillRect(0, Application.screenHeight - Application.world.panelHeight, Application.screenWidth, Application.world.panelHeight);
	    SideButtonPainter.drawSideButton(g, MenuImages.softButtonPause, Application.world.getPlayer().getState() > 0);
	    // Shows elapsed minus one, so the first second passes the value -1.
	    Hud.setCountdown(this.elapsedSeconds - 1);
	    Hud.paintCountdown(g);

	    if (!Application.getRace().isPaused() && Application.screenManager.getCurrent() == null)
	    {
		Hud.paintHud(g);
	    }
	}
    }

    public final void onEvent(int keyCode)
    {
	if (keyCode == Application.softKeyRight)
	{
	    Settings.pause();
	}
    }

    public final void onShow()
    {
    }

    public final void onHide()
    {
    }
}
