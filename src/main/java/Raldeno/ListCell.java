package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * Base cell for ScrollMenu columns; a disabled cell is skipped when drawn but still takes its row
 * and width.
 */
public abstract class ListCell {

 /**
  * True if this cell should be displayed (if false this cell is treated
  * as if its removed from column).
  */
 private boolean enabled;


 /**
  * Constructor.
  */
 public ListCell () {
  // Cells start enabled; no shown code disables them.
  this.enabled = true;
 }


 /**
  * Returns true when this cell is enabled.
  * @return Returns true if this cell is displayed in a column.
  */
 public final boolean isEnabled () {
  return this.enabled;
 }


 /**
  * Draws this table cell at screen position <code>(x, y)</code> (base point).
  * Note that this renders only current cell contents.
  * @param g Graphics context.
  * @param x Base point x coordinate on screen.
  * @param y Base point y coordinate on screen.
  * @param cellWidth Cell width in pixels.
  * @param align Horizontal cell content alignment.
  */
 public abstract void draw (Graphics g, int x, int y, int cellWidth, int align);

}
