package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * A step of a race run by Championship: it gets the key releases, the frame time and the drawing.
 */
public interface GameScreen
{
    boolean isFinished();

    void onShow();

    void onHide();

    /**
     * keyCode comes from a key release, not a press.
     */
    void onKey(int keyCode);

    void update(long time);

    void paint(Graphics g);
}
