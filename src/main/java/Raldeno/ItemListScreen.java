package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling single-column list with keypad and touch navigation; rows are a fixed 18 pixels high.
 */
public abstract class ItemListScreen extends ScreenBase
{	
	protected Vector columns = null;
	private static int itemGap = 4; // horizontal gap between columns
	
	// constructs a screen with a single column list
	public ItemListScreen()
	{
		showArrows = true;
		columns = new Vector();
		// Weight 2 * 2048 is 4096, so the one column spans the full content width.
		columns.addElement(new ScrollColumn(2 * 2048L, 1));
		selectedIndex = 0;
		scrollOffset = 0;
	}
	
	private Vector items = new Vector();
	private boolean inputEnabled = true;
	
	// access a column by its index
	private ScrollColumn column(int index)
	{
		return (ScrollColumn)columns.elementAt(index);
	}
	// selectedIndex is the cell index in the cells vector
	protected int selectedIndex = 0;
	private int scrollOffset = 0;
	
	private int visibleRows = 0;
	private int totalRows = 0;
	private boolean dirty = false;
	
	protected void onEnter()
	{
		selectedIndex = 0;
		scrollOffset = 0;
	}
		
	/**
	 * Wraps from the first row to the last and scrolls so the last page is shown; with no cells
	 * selectedIndex becomes -1.
	 */
	private void selectPrevious()
	{
		int itemCount = column(0).cells.size();		
		if (selectedIndex > 0)
		{
			selectedIndex--;	
			// Scrolls only when the list overflows and the new row is above the visible window.
			if (totalRows > visibleRows && scrollOffset > selectedIndex)
			{
				scrollOffset = selectedIndex;
			}			
		}
		else
		{
			selectedIndex = itemCount - 1;
			if (totalRows > visibleRows)
			{
				scrollOffset = totalRows - visibleRows;
			}			
		}
	}
	
	/**
	 * Wraps from the last row back to the first and resets the scroll.
	 */
	private void selectNext()
	{
		int itemCount = column(0).cells.size();
		if (selectedIndex < itemCount - 1)
		{
			selectedIndex += 1;
			if (totalRows > visibleRows && selectedIndex >= scrollOffset + visibleRows)
			{
				// Keeps the selected row at the bottom of the window, e.g. 4 visible rows and
				// index 6 give offset 3.
				scrollOffset = selectedIndex - visibleRows + 1;
			}			
		}
		else
		{
			selectedIndex = 0;
			scrollOffset = 0;
		}
	}
	
	// to be overriden to handle selection events
	public abstract void onSelect(int index);
	
	// to be overriden to handle the confirm action
	protected void confirm()
	{
		
	}

	// to be overriden to handle the back action
	protected void leftAction()
	{
	
	}
	


	/**
	 * Tap on an arrow moves the selection by one; tap on a row only selects it, release activates
	 * it.
	 */
	protected final boolean handlePointerPressed(int x, int y)
	{	
		
		// check whether the hit point lies on the "one line up" arrow image
		int scrollUp_x1 = Application.screenWidth - MenuImages.scrollUp.getWidth() / 4 - MenuImages.scrollUp.getWidth();
		int scrollUp_x2 = scrollUp_x1 + MenuImages.scrollUp.getWidth();
		// Up arrow hit box sits at 20% of the height, widened by 5 pixels above and below.
		int scrollUp_y1 = top + height *2 / 10 - 5;
		int scrollUp_y2 = top + height *2 / 10 + MenuImages.scrollUp.getHeight() +5;
		if (x >= scrollUp_x1 && x < scrollUp_x2 && y >= scrollUp_y1 && y <= scrollUp_y2) 
		{
			// select the previous list entry
			selectPrevious();
			return true;
		}
		
		// check whether the hit point lies on the "one line down" arrow image
		int scrollDown_x1 = Application.screenWidth - MenuImages.scrollUp.getWidth() / 4 - MenuImages.scrollUp.getWidth();
		int scrollDown_x2 = scrollDown_x1 + MenuImages.scrollUp.getWidth();
		int scrollDown_y1 = top + 7*height / 10 - 5;
		int scrollDown_y2 = top + 7*height / 10 + MenuImages.scrollUp.getHeight() + 5;
		if (x >= scrollDown_x1 && x < scrollDown_x2 && y >= scrollDown_y1 && y <= scrollDown_y2) 
		{
			// select the next list entry
			selectNext();
			return true;
		}
		
		// Recomputed here because paint may not have run since a layout change; hit tests must
		// match painted rows.
		visibleRows = contentHeight / 18; // determines how many elements are displayed without requiring scrolling - the scrollOffset is taken into account elsewhere
		int yOffset = top + 5;

		totalRows = column(0).cells.size();
		// Short lists are centred vertically, e.g. 3 rows in 100 pixels start at top + 50 - 27.
		if (totalRows < visibleRows)
		{
			int totalHeight = totalRows * 18;
			yOffset = top + contentHeight / 2 - totalHeight / 2;
			scrollOffset = 0;
		}

		int shownRows = visibleRows;
		if (shownRows > totalRows)
		{
			shownRows = totalRows;
		}	

		
		// Hit width covers the three highlight images drawn side by side in paint: one width plus
		// a third.
		int highlightLeft = Application.screenWidth/2 - MenuImages.menuHighlight.getWidth() / 6 - MenuImages.menuHighlight.getWidth()/2;
		int highlightRight = Application.screenWidth/2 + MenuImages.menuHighlight.getWidth() / 6 + MenuImages.menuHighlight.getWidth()/2;
			
		for (int i = scrollOffset; i < (scrollOffset + shownRows); i++)
		{
			int highlightTop = yOffset + (i - scrollOffset) * 18;
			int highlightBottom = highlightTop + MenuImages.menuHighlight.getHeight();
			

			if (x >= highlightLeft && x < highlightRight && y >= highlightTop && y <= highlightBottom) 
			{
				// select the touched list entry
				selectedIndex = i;
				return true;
			} 
		};


		return false;
	}
	
	/**
	 * Uses the same row geometry as paint, so a release on a row selects it and calls onSelect.
	 */
	protected final boolean handlePointerReleased(int x, int y)
	{	
		visibleRows = contentHeight / 18; // determines how many elements are displayed without requiring scrolling - the scrollOffset is taken into account elsewhere
		int yOffset = top + 5;

		totalRows = column(0).cells.size();
		if (totalRows < visibleRows)
		{
			int totalHeight = totalRows * 18;
			yOffset = top + contentHeight / 2 - totalHeight / 2;
			scrollOffset = 0;
		}

		int shownRows = visibleRows;
		if (shownRows > totalRows)
		{
			shownRows = totalRows;
		}
		
		// the x and y coordinates describe the area of the screen where the menu ist displayed
		int highlightLeft = Application.screenWidth/2 - MenuImages.menuHighlight.getWidth() / 6 - MenuImages.menuHighlight.getWidth()/2;
		int highlightRight = Application.screenWidth/2 + MenuImages.menuHighlight.getWidth() / 6 + MenuImages.menuHighlight.getWidth()/2;
			
		for (int i = scrollOffset; i < (scrollOffset + shownRows); i++)
		{
			int highlightTop = yOffset + (i - scrollOffset) * 18;
			int highlightBottom = highlightTop + MenuImages.menuHighlight.getHeight();
			

			if (x >= highlightLeft && x < highlightRight && y >= highlightTop && y <= highlightBottom) 
			{
				// select and activate the touched list entry
				selectedIndex = i;
				
				onSelect(selectedIndex);
				return true;
			} 
		};


		return false;
	}
		
	/**
	 * Number keys 2/8/4/6/5 are mapped onto game actions so keypads without direction keys work.
	 */
	protected final void keyPressed(int key)
	{
		int code = canvas.getGameAction(key);
		if (key == Canvas.KEY_NUM2)
		{
			code = Canvas.UP;
		}
		else if (key == Canvas.KEY_NUM8)
		{
			code = Canvas.DOWN;
		}
		else if (key == Canvas.KEY_NUM4)
		{
			code = Canvas.LEFT;
		}
		else if (key == Canvas.KEY_NUM6)
		{
			code = Canvas.RIGHT;
		}
		else if (key == Canvas.KEY_NUM5)
		{
			code = Canvas.FIRE;
		}
	
		// The key mapping above runs before this check, but no action is taken while input is
		// disabled.
		if (!inputEnabled)
		{
			return;
		}
		
		switch (code)
		{
		case Canvas.UP:
			selectPrevious();
			break;
		case Canvas.DOWN:
			selectNext();
			break;
		case Canvas.FIRE:
			// Guards against the -1 index left by wrapping up in an empty list.
			if (selectedIndex != -1)
			{
				onSelect(selectedIndex);
			}
			break;
		}
	}
		
	protected final void keyReleased(int key)
	{
		
	}
	
  public final void paint(Graphics g)
  {
	  	
		// Clips to the content area so rows scrolled partly out are cut off; reset to full screen
		// at the end.
		g.setClip(contentX, top + contentY,
            contentWidth, contentHeight);

		visibleRows = contentHeight / 18; // determines how many elements are displayed without requiring scrolling - the scrollOffset is taken into account elsewhere
		int yOffset = top + 5;
		int y = 0;

		ScrollColumn column;
		ListCell cell;

		totalRows = column(0).cells.size();
		if (totalRows < visibleRows)
		{
			int totalHeight = totalRows * 18;
			yOffset = top + contentHeight / 2 - totalHeight / 2;
			scrollOffset = 0;
		}

		int shownRows = visibleRows;
		if (shownRows > totalRows)
		{
			shownRows = totalRows;
		}
		
		for (int i = scrollOffset; i < (scrollOffset + shownRows); i++)
		{
			y = yOffset + (i - scrollOffset) * 18;
			int x = 0;
			boolean highlighted = (i == selectedIndex);

			// draw the menu highlight behind the selected row
      if (highlighted)
      {
        // Three overlapping copies of the highlight, anchor 0x11 being HCENTER|TOP, widen it
        // around the centre.
        g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2 - MenuImages.menuHighlight.getWidth() / 6, y, 0x00000011);
    
        g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2 + MenuImages.menuHighlight.getWidth() / 6, y, 0x00000011);
    
        g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2, y, 0x00000011);
      }
			
			// loop through all columns
			for (int s = 0; s < columns.size(); s++)
			{
				column = column(s);

				// Weights are fixed point with 12 fraction bits, so columnWidth / 4096 is the column's
				// share in pixels.
				long columnWidth = contentWidth * column.weight;
				// Every column must hold at least as many cells as column 0, which decides the row
				// count.
				cell = (ListCell)column.cells.elementAt(i);
				
          if (cell.isEnabled())
          {
            cell.draw(g, x, y, (int)(columnWidth / 4096), column.alignment);
					} 
				
				x += (int)(columnWidth / 4096) + itemGap;
			}		
		}
		
		g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
	}
  
  /**
   * The content area fills the whole screen area with no padding.
   */
  public final void update()
	{
		contentX = 0;
    contentWidth = width;
		contentY = 0;
    contentHeight = height;
  }
	
	// clears the cells of all columns
	public final void updateColumns()
	{
		for (int i = 0; i < columns.size(); i++)
		{
			column(i).clearCells();
		}
	}
	
	// adds an item to the first column
	public final void addItem(ListCell cell, int column)
	{
		this.column(0).cells.addElement(cell);
	}
	
	public final void addText(String text)
	{
		column(0).cells.addElement(new TextCell(text));
	}
}
