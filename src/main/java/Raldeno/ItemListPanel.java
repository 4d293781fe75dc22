/*
 * Scrollable list screen whose rows are held in ScrollColumn cell vectors, with column 0 setting
 * the row count. selectedIndex marks the highlighted row and scrollOffset the first row drawn.
 * Rows are 18 pixels apart; visibleRows and totalRows are recomputed in paint and in the pointer
 * handlers, and selectPrevious and selectNext use whatever values were last stored. Keys move the
 * selection or fire onSelect. A pointer press on the arrows moves it, a press on a row selects it,
 * and a release on a row selects it and fires onSelect. render fills the background, paints the
 * header, runs updateLayout and then paint.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ItemListPanel extends ScreenBase
{	
	/**
	 * paint reads cell i from every column for each row of column 0, so each added column must
	 * hold at least as many cells as column 0.
	 */
	private Vector columns = null;
	/**
	 * Pixels added after each column's width when placing the next column.
	 */
	private static int gap = 4; 
	
	public ItemListPanel()
	{
		showArrows = true;
		columns = new Vector();
		// A weight of 2 * 2048 = 4096 is 1.0 in 12-bit fixed point, so the single column spans the
		// whole contentWidth; 1 is the alignment handed to cell.draw.
		columns.addElement(new ScrollColumn(2 * 2048L, 1));
		selectedIndex = 0;
		scrollOffset = 0;
	}
	
	private Vector items = new Vector();
	/**
	 * Gates keyPressed only; the pointer handlers do not check it.
	 */
	private boolean inputEnabled = true;
	
	// access a column by its index
	private ScrollColumn column(int index)
	{
		return (ScrollColumn)columns.elementAt(index);
	}
	
	protected int selectedIndex = 0;
	/**
	 * Index of the first row drawn; forced to 0 whenever all rows fit.
	 */
	private int scrollOffset = 0;
	
	private int visibleRows = 0;
	private int totalRows = 0;
	private boolean dirty = false;
	
	protected final void onEnter()
	{
		selectedIndex = 0;
		scrollOffset = 0;
	}
		
	/**
	 * Wraps from the first row to the last and scrolls so the last page shows. With 10 rows and 4
	 * visible, going up from 0 gives selectedIndex 9 and scrollOffset 6, showing rows 6 to 9. On
	 * an empty list the wrap sets selectedIndex to -1, which keyPressed checks before calling
	 * onSelect.
	 */
	private void selectPrevious()
	{
		int itemCount = column(0).cells.size();		
		if (selectedIndex > 0)
		{
			selectedIndex--;	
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
	 * Scrolls one row once the selection passes the window and wraps to the top after the last
	 * row. With 4 visible and scrollOffset 0, moving to row 4 meets 4 >= 0 + 4, so scrollOffset
	 * becomes 1 and rows 1 to 4 show.
	 */
	private void selectNext()
	{
		int itemCount = column(0).cells.size();
		if (selectedIndex < itemCount - 1)
		{
			selectedIndex += 1;
			if (totalRows > visibleRows && selectedIndex >= scrollOffset + visibleRows)
			{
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
	 * Both arrow boxes use the scrollUp image size: one image width wide, a quarter width in from
	 * the right screen edge, at 20% and 70% of the panel height with 5 pixels of padding above and
	 * below. Returns true when the press hit an arrow or a visible row.
	 */
	protected final boolean handlePointerPressed(int x, int y)
	{	
		
		// check whether the hit point lies on the "one line up" arrow image
		int scrollUp_x1 = Application.screenWidth - MenuImages.scrollUp.getWidth() / 4 - MenuImages.scrollUp.getWidth();
		int scrollUp_x2 = scrollUp_x1 + MenuImages.scrollUp.getWidth();
		int scrollUp_y1 = top + height*2 / 10 - 5;
		int scrollUp_y2 = top + height*2 / 10 + MenuImages.scrollUp.getHeight() + 5;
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

		// Uses the same row geometry as paint so that hit rows line up with drawn rows.
		visibleRows = contentHeight / 18; 

		int yOffset = top + 5;

		totalRows = this.column(0).cells.size();
		// When fewer rows exist than fit, the block is centred. With contentHeight 180,
		// visibleRows is 10; 3 rows give totalHeight 54 and yOffset top + 90 - 27 = top + 63. An
		// exactly full list stays at top + 5.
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

		
		// The band matches the three highlight copies drawn in paint. With a 60-pixel image on a
		// 240-pixel screen, left is 120 - 10 - 30 = 80 and right is 160.
		int highlightLeft = Application.screenWidth/2 - MenuImages.menuHighlight.getWidth() / 6 - MenuImages.menuHighlight.getWidth()/2;
		int highlightRight = Application.screenWidth/2 + MenuImages.menuHighlight.getWidth() / 6 + MenuImages.menuHighlight.getWidth()/2;
			
		for (int i = scrollOffset; i < (scrollOffset + shownRows); i++)
		{
			int highlightTop = yOffset + (i - scrollOffset) * 18;
			int highlightBottom = highlightTop + MenuImages.menuHighlight.getHeight();
			

			// Left edge inclusive, right exclusive, top and bottom both inclusive. If the image is
			// taller than 18 pixels, rows overlap and the earlier row wins.
			if (x >= highlightLeft && x < highlightRight && y >= highlightTop && y <= highlightBottom) 
			{
				selectedIndex = i;
				return true;
			} 
		};


		return false;
	}
	
	/**
	 * Uses the same geometry as the press handler, without the arrow test, so a tap fires onSelect
	 * on release.
	 */
	protected final boolean handlePointerReleased(int x, int y)
	{	
		visibleRows = contentHeight / 18;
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
				selectedIndex = i;
				
				onSelect(selectedIndex);
				return true;
			} 
		};


		return false;
	}
		
	protected final void keyPressed(int key)
	{
		// Number keys 2, 8, 4, 6 and 5 override the device's game action.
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
	
		if (!inputEnabled)
		{
			return;
		}
		
		// LEFT and RIGHT are mapped but have no case here, so they are ignored.
		switch (code)
		{
		case Canvas.UP:
			selectPrevious();
			break;
		case Canvas.DOWN:
			selectNext();
			break;
		case Canvas.FIRE:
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
	
  public final void render(Graphics g)
  {
	System.out.println("7777");
	// draw background rectangle
	int menuHeight = Application.screenHeight - 18;
	// This works out to 0, so the rectangle runs from the top of the screen to 18 pixels above the
	// bottom.
	int menuy = Application.screenHeight - 18 - menuHeight;
	g.setColor(0x00301715);				
	g.fillRect(0, menuy, Application.screenWidth, menuHeight);

	if (header != null)
	{
		header.paint(g);
	}
	
	// Runs after the header is painted and before paint, so top and height already exclude the
	// header. contentWidth and contentHeight come from the last update() call, which render does
	// not make.
	updateLayout();
	
	this.paint(g);
  }
  
   /**
    * With a 320-pixel screen and a 30-pixel header, top is 30 and height is 302 - 30 = 272.
    */
   public final void updateLayout()
	{
		int menuHeight = Application.screenHeight - 18;
		int menuy = Application.screenHeight - 18 - menuHeight;
		left = 0;
		top = menuy;
		width = Application.screenWidth;
		height = menuHeight;
		
		if (header != null)
		{
			top += header.getHeight();
			height -= header.getHeight();
		}
	}

	public final void paint(Graphics g)
	{
		
		// contentY is relative to top; the clip is reset to the full screen after the rows are
		// drawn.
		g.setClip(contentX, top + contentY, contentWidth, contentHeight);
		
		visibleRows = contentHeight / 18;
		
		int yOffset = top + 5;
		int y = 0;
		
		ScrollColumn column;
		ListCell cell;
		
		totalRows = column(0).cells.size();
		if (totalRows < visibleRows)
		{
			// there is space left, adjust the offset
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
				// Anchor 0x11 is HCENTER | TOP. The copies centred at the middle and at one sixth
				// of the image width to each side widen the band to the image width plus a third.
				g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2 - MenuImages.menuHighlight.getWidth() / 6, y, 0x00000011);
			
				g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2 + MenuImages.menuHighlight.getWidth() / 6, y, 0x00000011);
			
				g.drawImage(MenuImages.menuHighlight, Application.screenWidth / 2, y, 0x00000011);
			}
			
			long columnWidth; 

			// loop through all columns
			for (int s = 0; s < columns.size(); s++)
			{
				column = column(s);
			
				// Column weights are 12-bit fixed point; columnWidth / 4096 gives pixels.
				columnWidth = contentWidth * column.weight;
				cell = (ListCell)column.cells.elementAt(i);
				
				// A disabled cell is not drawn but still takes up its width in the x advance.
				if (cell.isEnabled())
				{
					cell.draw(g, x, y, (int)(columnWidth / 4096), column.alignment);
				} 

				x += (int)(columnWidth / 4096) + gap;
			}		
		}
		
		g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
	}
	
	
  
  /**
   * Makes the content area the whole panel area with zero offsets; call it after updateLayout so
   * the header height is included.
   */
  public final void update()
	{
		contentX = 0;
		contentWidth = width;
		contentY = 0;
		contentHeight = height;
  }
	
	public final void addText(String text)
	{
		// Appends to column 0, so the call order sets each row's index.
		column(0).cells.addElement(new TextCell(text));
	}
}
