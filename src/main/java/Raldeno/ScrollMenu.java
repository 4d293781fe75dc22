package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Table-style menu whose rows are stacked 18 pixels apart; the first column's cell count defines
 * the row count, so every column must hold at least that many cells.
 */
public abstract class ScrollMenu extends ScreenBase{

  /**
   * Predefined horizontal gap between table columns.
   */
  private static int columnGap = 4;

  /**
   * States for scrolling menu items.
   */
  private int scrollState;
  
  /**
   * Maximum scroll offset.
   */
  private int maxScroll;

  /**
   * Specifies current scroll offset.
   * This is in pixels.
   */
  private int scrollOffset;

  /**
   * List of table columns.
   */
  protected java.util.Vector columns;

  /**
   * List of table column labels.
   */
  protected java.util.Vector labels = new Vector();

  /**
   * Currently selected cell index.
   */
  private int selectedIndex;

  /**
   * True if headers by each column should be visible.
   */
  public boolean showLabels;


  /**
   * Sets the selected row to <code>index</code>.
   * @param index Selected row index. This counts from 0 up to size of
   *              the first column minus 1; any other value clears the selection.
   */
  final void setSelectedIndex(int index) {
    // Column 0 is the reference for row count; an out-of-range index, including negatives, becomes
    // -1, which matches no row and so highlights nothing.
    if (index >= 0 && index < this.column(0).cells.size())
      this.selectedIndex = index;
    else
      this.selectedIndex = -1;
  }
  
  
  /**
   * Constructor. Sets up the list.
   */
  public ScrollMenu () {
    // display up/down arrows
    this.showArrows = true;

    // create a single full-width, centered column
    this.columns = new java.util.Vector ();
    // Weight 4096 is 100% of the list width in the 0-4096 scale, and alignment 1 centers the cell
    // text.
    this.columns.addElement (new ScrollColumn (4096L, 1));

    // default scrolling values
    this.scrollState = 0;
    this.maxScroll = 0;
    this.scrollOffset = 0;
    this.selectedIndex = -1;
  }


  /**
   * Returns a table column with index <code>index</code>.
   * @param index Column index (counts from 0).
   * @return Returns column object.
   */
  private ScrollColumn column (int index) {
    // Throws if index is not below the column count; callers pass indices they created.
    return ((ScrollColumn)columns.elementAt(index));
  }


  /**
   * {@inheritDoc}
   */
  protected final void keyReleased(int keyCode) {
  }


  /**
   * {@inheritDoc}
   */
  public final void paint (Graphics g) {

    // calculate maximum scroll offset
    this.maxScroll = (this.column(0).cells.size() + 1) * 18 - this.contentHeight;
    // Short lists fit in the viewport, so the offset is clamped to zero rather than letting
    // scrolling go negative.
    if (this.maxScroll < 0)
      this.maxScroll = 0;

    // scroll down
    if (Application.isDownPressed() || this.arrowDirection == 1) {
        // Scrolls 5 pixels per paint while held, so scroll speed depends on the repaint rate
        // rather than elapsed time.
        this.scrollOffset += 5;
        if (this.scrollOffset > this.maxScroll)
            this.scrollOffset = this.maxScroll;
    } else
    // scroll up
    if (Application.isUpPressed() || this.arrowDirection == -1) {
        this.scrollOffset -= 5;
        if (this.scrollOffset < 0)
            this.scrollOffset = 0;
    }


    // draw table rows
    g.setClip(this.contentX, this.top + this.contentY + 13, this.contentWidth, this.contentHeight - 13);
    {

      // create list of visible indices
      int n = this.column(0).cells.size();
      // All rows are walked and clipping hides those outside the viewport; with an empty column
      // max is -1 and the loop does not run.
      int min = 0;
      int max = n - 1;

      // top y coordinate
      int rowsTop = this.top;

      // adjust top y coordinate if column labels are visible
      if (this.showLabels)
        rowsTop += 18;

      // render list of visible rows
      for ( int i = min; i <= max; i++ ) {
        // wrap row index into cell range
        int index = i;
        // With min 0 and max n-1 these wraps never fire, since i always stays within the cell
        // range.
        if (i < 0)
          index += n;
        if (index >= n)
          index -= n;

        // render current row
        int x = 0;
        // Example: row 3 with scrollOffset 20 and rowsTop 40 lands at y = 40 + 54 - 20 = 74.
        int y = rowsTop + i * 18 - this.scrollOffset;

        // highlight current selection
        if (i == this.selectedIndex) {
          // The highlight band starts 4 pixels above the text baseline and spans the full screen
          // width.
          g.setColor(0xAE4008);
          g.fillRect(0, y - 4, Application.screenWidth, 18);
        }

        // draw each column cell
        for (int ci = 0; ci < this.columns.size(); ci++) {
          // get current column
          ScrollColumn column = this.column(ci);
          // calculate cell width
          long cellWidth = this.contentWidth * column.weight / 4096L;
          // render cell
          ListCell cell = (ListCell)column.cells.elementAt(index);
          // Disabled cells still occupy their width, so later columns keep their x positions.
          if (cell.isEnabled())
            cell.draw(g, x, y, (int)cellWidth, column.alignment);
          // advance to next column
          x += cellWidth + ScrollMenu.columnGap;
        } 
      }
    }

    // render top part
    g.setClip(this.contentX, this.top + this.contentY, this.contentWidth, this.contentHeight);
    // Labels need one string per column in labels, or elementAt throws.
    if (this.showLabels) {
      // render column labels
      int x = this.contentX;
      for (int ci = 0; ci < this.columns.size(); ci++) {
        // get current column
        ScrollColumn column = this.column(ci);
        // calculate cell width
        long cellWidth = this.contentWidth * column.weight;
        // draw current label (alignment 1 is centered)
        if (column.alignment == 1)
          drawText(g, (String)this.labels.elementAt(ci), x + ((int)(cellWidth / 4096L)) / 2, this.top + this.contentY, Graphics.HCENTER | Graphics.TOP, 0);
        else
          drawText(g, (String)this.labels.elementAt(ci), x, this.top + this.contentY, Graphics.LEFT | Graphics.TOP, 0);
        // advance to next column
        x += (int)(cellWidth / 4096L) + ScrollMenu.columnGap;
      }
    }
    
    // The clip is restored to the whole canvas before the arrows are drawn, since they lie outside
    // the list area.
    if (this.canvas != null)
        g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    else
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

    // render scroll arrows
    if (this.maxScroll > 0 && Application.screenWidth > 128)
      this.drawArrows(g);
  }


  /**
   * {@inheritDoc}
   */
  public final void update () {
      // The list fills the whole screen area: no left offset or top spare.
      this.contentX = 0;
      this.contentWidth = this.width;
      this.contentY = 0;
      this.contentHeight = this.height;
  }


  /**
   * {@inheritDoc}
   */
  protected void confirm () {

  }


  /**
   * {@inheritDoc}
   */
  protected void leftAction () {

  }


  /**
   * {@inheritDoc}
   */
  protected final void keyPressed(int keyCode) {
    // Only FIRE triggers an action; up and down are polled in paint rather than handled here.
    int gameAction = this.canvas.getGameAction(keyCode);

    // map number keys to game actions
    if (keyCode == '2')
    {
      gameAction = Canvas.UP;
    } else if (keyCode == '8')
    {
      gameAction = Canvas.DOWN;
    } else if (keyCode == '4')
    {
      gameAction = Canvas.LEFT;
    } else if (keyCode == '6')
    {
      gameAction = Canvas.RIGHT;
    } else if (keyCode == '5')
    {
      gameAction = Canvas.FIRE;
    }

    if (gameAction == Canvas.FIRE) {
        this.confirm();
    } 
  }


  /**
   * Clears all columns.
   */
  public final void clearColumns () {
    // Column weights and alignment are kept; only the cells are dropped.
    for (int i = 0; i < this.columns.size(); i++)
      this.column(i).clearCells();
  }


  /**
   * Adds a new cell to end of column <code>column</code>.
   * @param cell Cell to add.
   * @param column Column index to which the cell is added.
   */
  public final void addCell (ListCell cell, int column) {
    // Throws if column is not an existing column index.
    this.column(column).cells.addElement(cell);
  }

}
