package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * Class for cells which renders a single character string. 
 */
public final class TextCell extends ListCell {

 /**
  * Text to be drawn.
  */
 private String text;


 /**
  * Constructor.
  * @param text Text to be drawn by this cell.
  */
 public TextCell (String text) {
  super();
  this.text = text;
 }


 /**
  * {@inheritDoc}
  */
 public final void draw (Graphics g, int x, int y, int cellWidth, int align) {
  // alignment 1 is centered, anything else is left aligned
  if (align == 1) {
    // Centered text is anchored at the cell middle.
    ScreenBase.drawText(g, this.text, x + (cellWidth / 2), y, Graphics.HCENTER | Graphics.TOP, 0);
    return;
  }
  // Left-aligned text starts at the cell's left edge.
  ScreenBase.drawText(g, this.text, x, y, Graphics.LEFT | Graphics.TOP, 0);
 }
}
