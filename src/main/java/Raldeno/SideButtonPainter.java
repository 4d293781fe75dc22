/*
 * Draws soft-button images at the screen edges, choosing their positions by screen orientation.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SideButtonPainter
{
    /**
     * A width greater than the height counts as landscape; a square screen counts as portrait.
     */
    public static boolean isLandscape()
    {
        boolean landscape = false;

        if (Application.screenWidth > Application.screenHeight)
        {
            landscape = true;
        }

        return landscape;
    }

    /**
     * In portrait, img1 goes at bottom left (anchor 36, BOTTOM | LEFT) and img2 at bottom right
     * (40, BOTTOM | RIGHT), both inset by GameConfig.lapCount. In landscape both sit on the right
     * edge, img1 at the bottom and img2 at the top (24, TOP | RIGHT). The clip is reset first so
     * an earlier clip cannot hide them.
     */
    public static void drawSideButtons(Graphics g, Image img1, Image img2)
    {
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

        if (img1 != null)
        {
            if (!isLandscape())
            {
                g.drawImage(img1, GameConfig.lapCount, Application.screenHeight, 36);
            }
            else
            {
                g.drawImage(img1, Application.screenWidth - GameConfig.lapCount, Application.screenHeight, 40);
            }
        }

        if (img2 != null)
        {
            if (!isLandscape())
            {
                g.drawImage(img2, Application.screenWidth - GameConfig.lapCount, Application.screenHeight, 40);
            }
            else
            {
                g.drawImage(img2, Application.screenWidth - GameConfig.lapCount, 0, 24);
            }
        }
    }

    /**
     * Draws one button at bottom right in portrait. In landscape it goes at top right, shifted
     * down by menuItemHeight when firstSlot is true and by itemSlotSize otherwise.
     */
    public static void drawSideButton(Graphics g, Image img, boolean firstSlot)
    {
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

        if (img != null)
        {
            if (!isLandscape())
            {
                g.drawImage(img, Application.screenWidth - GameConfig.lapCount, Application.screenHeight, 40);
            }
            else
            {
                g.drawImage(img, Application.screenWidth - GameConfig.lapCount, 0 + (firstSlot ? GameConfig.menuItemHeight : GameConfig.itemSlotSize), 24);
            }
        }
    }
}
