package Raldeno;

import java.util.Vector;

/**
 * Column of cells in a ScrollMenu; all columns are indexed by the same row index.
 */
public final class ScrollColumn {

 /**
  * List of table cells.
  */
 public Vector cells;

 /**
  * Table column horizontal width displayed in range <code>0-4096</code>.
  * 0 is 0% and 4096 is 100%.
  */
 public long weight;

 /**
  * Cell content alignment (1 is centered, anything else is left aligned).
  */
 public int alignment;


 /**
  * Constructor.
  * @param weight Defines cell width relative to the list width.
  * @param alignment Cell content alignment (1 is centered).
  */
 public ScrollColumn (long weight, int alignment) {
  // weight is in 1/4096 units of the list width.
  this.cells = new Vector();
  this.weight = weight;
  this.alignment = alignment;
 }


 /**
  * Remove all cells from this column.
  */
 public final void clearCells () {
  // Replacing the Vector leaves any reference held by a caller pointing at the old cells.
  this.cells = new Vector();
 }

}
