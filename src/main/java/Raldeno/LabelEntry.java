package Raldeno;

import javax.microedition.lcdui.Image;

/**
 * Position, size and name or image of one sprite sheet entry.
 */
final class LabelEntry {
   public int left;
   public int top;
   public int width;
   public int height;
   public String text = null;
   public Image image = null;
}
