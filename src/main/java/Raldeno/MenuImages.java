/*
 * Loads menu and HUD artwork into static fields through ImageUtil.loadImage and reports success as
 * a boolean. That loader converts its own exceptions to null, so a missing image leaves its field
 * null rather than failing. loadAll returns false only if something else in the block throws, such
 * as the Hud calls. Several paths are loaded without keeping the result, so their only effect is
 * whatever SpriteCache.get does with them.
 */
package Raldeno;

import javax.microedition.lcdui.Image;

public final class MenuImages {
    private static Image[] mainMenuIcons = new Image[6];
    public static Image menuHighlight = null;
    public static Image menuWhiteSquare = null;

    public static Image softButtonBack = null;
    public static Image softButtonOk = null;
    public static Image softButtonCancel = null;
    public static Image softButtonPause = null;

    public static Image[] menuSmallIcons = new Image[6];
    public static Image[] menuScrollArrows = new Image[2];
    private static Image[] mainMenuArrows = new Image[2];

    public static Image scrollDown = null;
    public static Image scrollUp = null;
    public static Image scrollLeft = null;
    public static Image scrollRight = null;
    public static Image[] trackLapArrows = new Image[2];

    public static Image lockIcon = null;
    public static Image[] miscFrames = new Image[2];
    private static Image[] redDots = new Image[4];

    public static boolean loadAll() {
        try {
            // Hud setup is interleaved with the loads: the time width is set first, and
            // Hud.loadImages runs after the lock icon.
            Hud.updateTimeWidth();
            miscFrames[0] = ImageUtil.loadImage("/misc_frame_01.png");
            miscFrames[1] = ImageUtil.loadImage("/misc_frame_02.png");
            scrollUp = ImageUtil.loadImage("/scrollUp.png");
            scrollDown = ImageUtil.loadImage("/scrollDown.png");
            scrollLeft = ImageUtil.loadImage("/scroll_left.png");
            scrollRight = ImageUtil.loadImage("/scroll_right.png");
            ImageUtil.loadImage("/flag_double.png");
            ImageUtil.loadImage("/green_lights.png");
            ImageUtil.loadImage("/red_lights.png");
            lockIcon = ImageUtil.loadImage("/lock.png");
            Hud.loadImages();
            ImageUtil.loadImage("/gradient.png");
            // File names count from 1, so index i loads main_menu_(i+1). Six passes fill the
            // six-slot array exactly, and the small icons below follow the same scheme.
            for (int i = 0; i < 6; ++i) {
                mainMenuIcons[i] = ImageUtil.loadImage("/main_menu_" + (i + 1) + ".png");
            }
            ImageUtil.loadImage("/raldeno3d.png");
            ImageUtil.loadImage("/line.png");
            ImageUtil.loadImage("/footerImage.png");
            menuHighlight = ImageUtil.loadImage("/menu_highlight.png");
            ImageUtil.loadImage("/menu_mask.png");
            for (int i = 0; i < 6; ++i) {
                menuSmallIcons[i] = ImageUtil.loadImage("/menuSmall_" + (i + 1) + ".png");
            }
            // In each arrow pair, index 0 is the left image and 1 the right.
            menuScrollArrows[0] = ImageUtil.loadImage("/menu_scroll_left.png");
            menuScrollArrows[1] = ImageUtil.loadImage("/menu_scroll_right.png");
            mainMenuArrows[0] = ImageUtil.loadImage("/main_menu_left.png");
            mainMenuArrows[1] = ImageUtil.loadImage("/main_menu_right.png");
            ImageUtil.loadImage("/menu_redSquare.png");
            menuWhiteSquare = ImageUtil.loadImage("/menu_whiteSquare.png");
            softButtonBack = ImageUtil.loadImage("/sb_back.png");
            softButtonOk = ImageUtil.loadImage("/sb_ok.png");
            softButtonCancel = ImageUtil.loadImage("/sb_cancel.png");
            softButtonPause = ImageUtil.loadImage("/sb_pause.png");
            ImageUtil.loadImage("/selKart_bottomBar.png");
            ImageUtil.loadImage("/selTrack_bckg.png");
            ImageUtil.loadImage("/selTrack_length.png");
            ImageUtil.loadImage("/selTrack_record.png");
            ImageUtil.loadImage("/selTrack_weather.png");
            trackLapArrows[0] = ImageUtil.loadImage("/selTrack_lapArrows1.png");
            trackLapArrows[1] = ImageUtil.loadImage("/selTrack_lapArrows2.png");
            redDots[0] = ImageUtil.loadImage("/redDot_1.png");
            redDots[1] = ImageUtil.loadImage("/redDot_2.png");
            redDots[2] = ImageUtil.loadImage("/redDot_3.png");
            // The fourth dot frame reuses the second, so stepping through the array in order gives
            // the frame sequence 1, 2, 3, 2.
            redDots[3] = redDots[1];
            ImageUtil.loadImage("/yellowDot.png");
            ImageUtil.loadImage("/menu_scroll_Down.png");
            ImageUtil.loadImage("/menu_scroll_Up.png");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
