/*
 * Draws a loading bar of white segments, each a tenth of the screen wide and 3 pixels tall, and
 * flushes the canvas after each one. The bar's y leaves room for a line of the font plus margins;
 * for example, height 320 and cell height 16 give 288. start must run first, because advance and
 * finish draw nothing until it has.
 */
package Raldeno;

public final class ProgressBar {
    private static int step = 0;
    private static boolean active = false;

    public static void start(boolean active2) {
        step = 0;
        active = true;
    }

    public static void advance() {
        System.out.println("334466779900");
        if (!active) {
            return;
        }
        int segmentWidth = Application.screenWidth / 10;
        int y = Application.screenHeight - 3 - (Application.fontRegular.getCellHeight() + 10 + 3);
        Application.gameCanvas.drawBar(step * segmentWidth, y, segmentWidth, 3, 0xFFFFFF);
        ++step;
        Application.gameCanvas.flushGraphics();
    }

    public static void finish() {
        if (!active) {
            return;
        }
        // finish draws any remaining segments, flushing after each, until step passes 10.
        if (step < 10) {
            int segmentWidth = Application.screenWidth / 10;
            int y = Application.screenHeight - 3 - (Application.fontRegular.getCellHeight() + 10 + 3);
            do {
                Application.gameCanvas.drawBar(step * segmentWidth, y, segmentWidth, 3, 0xFFFFFF);
                ++step;
                Application.gameCanvas.flushGraphics();
            } while (step <= 10);
        }
    }
}
