/*
 * Paints a menu-over-world frame: a black clear, then the world render and snow step when a world
 * exists, an 18-pixel bottom strip, and the screen manager on top. updateScene forwards time to
 * the screen manager.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public final class ScenePainter
{
    public static void updateScene(long delta)
    {
        Application.getScreenManager().update(delta);
    }

    public final void paintScene(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Application.screenWidth, Application.screenHeight);

        if (Application.world != null)
        {
            Application.world.render();
            Application.world.updateSnow();
        }

        g.setColor(11419656);
        g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
        Application.getScreenManager().paint(g);
    }
}
