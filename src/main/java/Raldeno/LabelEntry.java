package Raldeno;

import javax.microedition.lcdui.Image;

/**
 * Position, size and text or icon of one labelled row.
 */
final class LabelEntry {
   public int left;
   public int top;
   public int rowWidth;
   public int rowHeight;
   public String text = null;
   public Image image = null;
}
