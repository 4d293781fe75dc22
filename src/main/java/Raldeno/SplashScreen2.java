package Raldeno;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for the loading splash screen.
 */
public final class SplashScreen2 extends ScreenBase {

    /**
     * Page background image.
     */
    private Image splashImage = null;

    /**
     * Frame extra counter.
     */
    private int frame = 0;

    /**
     * Frees the earlier splash images before loading the loading-screen image.
     */
    public SplashScreen2 () {

        // Removing these images first frees memory before the new image is loaded.
        SpriteCache.remove("/splash_1.png");
        SpriteCache.remove("/splash_2.png");
        SpriteCache.remove("/splash_3.png");

        // load splash image
        try {
            // Failure is ignored here and retried through ImageUtil below; the image may stay
            // null, which render checks.
            this.splashImage = Image.createImage("/splash.png");
        } catch (Exception e) {}
        if (this.splashImage == null)
            this.splashImage = ImageUtil.loadImage("/splash.png");

    }


    /**
     * Draws splash screen.
     * @param g Graphics context.
     */
    public final void render(Graphics g) {
        // draw color background
        System.out.println("909000");
        g.setColor(0);
        g.fillRect(0, 0, Application.screenWidth, Application.screenHeight);
        // draw splash screen
        if (this.splashImage != null)
            g.drawImage(this.splashImage,
                    Application.screenWidth / 2,
                    Application.screenHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);

        // draw text
        drawText(g, Application.texts.lookup("ID_GAME_LOADING"), Application.screenWidth >> 1, Application.screenHeight - 3, Graphics.HCENTER | Graphics.BOTTOM, 0);
        // paint is called only from render, so the frame counter advances once per render.
        this.paint(g);
    }


    /**
     * {@inheritDoc}
     */
    public final void drawTitleBar(Graphics g) {
    }


    /**
     * {@inheritDoc}
     */
    protected final void keyReleased(int keyCode) {
    }


    /**
     * {@inheritDoc}
     */
    protected final void keyPressed(int keyCode) {
    }


    /**
     * Counts frames; initializes the game on the second and
     * switches to the main menu on the fifth.
     * @param g Graphics context.
     */
    public final void paint (Graphics g) {
        // Frame 2 runs initGame after at least one loading frame has been drawn; frame 5 enters
        // the main menu, and later frames do nothing.
        this.frame += 1;
        if (this.frame == 2) Application.instance.initGame();
        if (this.frame == 5) Application.screenManager.setScreen(new MainMenu());
    }


    /**
     * {@inheritDoc}
     */
    public final void update () {
    }


    /**
     * {@inheritDoc}
     */
    protected final void confirm () {
    }


    /**
     * {@inheritDoc}
     */
    protected final void leftAction () {

    }

}
