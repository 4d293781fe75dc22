/*
 * First screen, asking whether to enable sound. It shows the game title, the wrapped prompt and a
 * logo with ok and cancel side buttons. Confirming or pressing fire sets Application.musicEnabled
 * to true, while the left action sets it to false. Both then move on to SplashScreen3.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends ScreenBase {
    private Image logo = null;
    private Vector lines = new Vector();

    public SplashScreen() {
        try {
            // Loads the logo directly from resources first and falls back to ImageUtil.loadImage.
            // If both fail, logo stays null and render skips it.
            this.logo = Image.createImage("/sndTube0.png");
        } catch (Exception e) {
        }
        if (this.logo == null) {
            this.logo = ImageUtil.loadImage("/sndTube0.png");
        }
        // The prompt is cut at "+" markers and wrapped with font 0 to whatever width holds before
        // render first refreshes it.
        this.lines = ImageUtil.splitText(Application.texts.lookup("SPLASH_ENABLESOUND"), "+", this.width, 0);
    }

    private static void openNextScreen() {
        Application.screenManager.setScreen(new SplashScreen3());
    }

    @Override
    public final void render(Graphics graphics) {
        System.out.println("3333");
        // Each frame re-reads the canvas size into both Application and this screen, so layout
        // follows the canvas.
        Application.screenWidth = Application.gameCanvas.getWidth();
        this.width = Application.screenWidth;
        Application.screenHeight = Application.gameCanvas.getHeight();
        this.height = Application.screenHeight;
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.width, this.height);
        // Anchor 17 is Graphics.HCENTER | TOP, which centres the text horizontally on x.
        ScreenBase.drawText(graphics, Application.texts.lookup("GAME_TITLE"), this.width >> 1, 0, 17, 0);
        int lineHeight = Application.fontRegular.getCellHeight();
        // Centres the text block plus the logo vertically. For example, height 320, four lines of
        // 16 and a 64-pixel logo give top (320 - 64 - 64) / 2 = 96.
        int top = (this.height - lineHeight * this.lines.size() - (this.logo != null ? this.logo.getHeight() : 0)) / 2;
        int y = 0;
        for (int i = 0; i < this.lines.size(); ++i) {
            y = 0 + i * lineHeight + top;
            ScreenBase.drawText(graphics, (String) this.lines.elementAt(i), this.width >> 1, y, 17, 0);
        }
        if (this.logo != null) {
            // The logo sits one line below the last text line. With no lines, y stays 0 and the
            // logo is drawn at lineHeight.
            graphics.drawImage(this.logo, this.width >> 1, y + lineHeight, 17);
        }
        SideButtonPainter.drawSideButtons(graphics, MenuImages.softButtonOk, MenuImages.softButtonCancel);
    }

    @Override
    public final void update() {
    }

    @Override
    protected final void confirm() {
        Application.musicEnabled = true;
        SplashScreen.openNextScreen();
    }

    @Override
    protected final void leftAction() {
        Application.musicEnabled = false;
        SplashScreen.openNextScreen();
    }

    @Override
    protected final void keyPressed(int key) {
        if (Canvas.FIRE == Application.gameCanvas.getGameAction(key)) {
            this.confirm();
        }
    }

    @Override
    protected final void keyReleased(int key) {
    }

    @Override
    public final void paint(Graphics graphics) {
    }

    @Override
    public final void drawTitleBar(Graphics graphics) {
    }


}
