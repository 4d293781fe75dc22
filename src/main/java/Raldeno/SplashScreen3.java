/*
 * Shows three splash images in turn, each centred on a filled background, and moves on when the
 * accumulated time passes 12288 or a key is released. After the last image it drops the images and
 * calls Application.showIntro.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen3 extends ScreenBase
{
    private int frameIndex;
    private String[] framePaths = {"/splash_1.png", "/splash_2.png", "/splash_3.png"};
    /**
     * frameColors sets the frame count, so framePaths needs at least as many entries.
     */
    private int[] frameColors = {16777215, 16777215, 16777215};
    private Image[] frames = null;
    private long elapsed = 0L;
    public static boolean started = false;

    /**
     * Each image is first loaded with Image.createImage and, if that throws or yields null, loaded
     * through ImageUtil.loadImage.
     */
    public SplashScreen3()
    {
        this.frames = new Image[this.frameColors.length];

        for (int i = 0; i < this.frameColors.length; ++i)
        {
            try
            {
                this.frames[i] = Image.createImage(this.framePaths[i]);
            }
            catch (Exception ignored)
            {
            }

            if (this.frames[i] == null)
            {
                this.frames[i] = ImageUtil.loadImage(this.framePaths[i]);
            }
        }

        this.frameIndex = 0;
    }

    public final void render(Graphics g)
    {
        System.out.println("6666");
        g.setColor(this.frameColors[this.frameIndex]);
        g.fillRect(0, 0, Application.screenWidth, Application.screenHeight);

        if (this.frames != null)
        {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen midpoint.
            g.drawImage(this.frames[this.frameIndex], Application.screenWidth / 2, Application.screenHeight / 2, 3);
        }
    }

    /**
     * Elapsed time restarts at 0 on each advance. On the last frame the images are released before
     * showIntro, and started becomes true on the first call.
     */
    public final void advanceTime(long delta)
    {
        super.advanceTime(delta);
        elapsed += delta;

        if (this.elapsed > 12288L)
        {
            if (this.frameIndex < this.frameColors.length - 1)
            {
                ++this.frameIndex;
                this.elapsed = 0L;
            }
            else
            {
                for (int i = 0; i < this.frameColors.length; ++i)
                {
                    this.frames[i] = null;
                }

                this.frames = null;
                Application.showIntro();
            }
        }

        started = true;
    }

    public final void paint(Graphics g)
    {
    }

    public final void update()
    {
    }

    public final void drawTitleBar(Graphics g)
    {
    }

    protected final void confirm()
    {
    }

    protected final void leftAction()
    {
    }

    protected final void keyPressed(int keyCode)
    {
    }

    /**
     * Any key release skips to the next image and restarts its timer. On the last image it calls
     * showIntro at once, leaving the images in place.
     */
    protected final void keyReleased(int keyCode)
    {
        if (this.frameIndex < this.frameColors.length - 1)
        {
            ++this.frameIndex;
            this.elapsed = 0L;
        }
        else
        {
            Application.showIntro();
        }
    }
}
