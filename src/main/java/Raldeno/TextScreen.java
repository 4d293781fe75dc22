package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Class for text screen level menus.
 */
public class TextScreen extends ScreenBase {

 /**
  * List of lines.
  */
 private Vector lines = new Vector();

 /**
  * Total height occupied by text.
  */
 private int totalHeight = 0;

 /**
  * Current scroll position (only relevant when scrollable flag is enabled).
  */
 private long scrollPos = 0;

 /**
  * If set to true then this text list is scrollable by user.
  * In this case arrow buttons are visible.
  */
 private boolean scrollable = false;

 /**
  * Reference to previous screen (which is returned to when back is pressed).
  */
 private ScreenBase returnScreen = null;


 /**
  * Constructor.
  * @param scrollable Sets if screen can be scrolled.
  *                   If set to true then arrows will be visible by scroll bar.
  */
 public TextScreen (boolean scrollable) {
  // setText recomputes this from the text height and overrides the constructor value.
  this.scrollable = scrollable;
  this.setShowArrows(this.scrollable);
 }


 /**
  * Constructor.
  * @param scrollable Sets if screen can be scrolled.
  *                   If set to true then arrows will be visible by scroll bar.
  * @param returnScreen Reference to previous screen which is returned to
  *                     when back button is pressed.
  */
 public TextScreen (boolean scrollable, ScreenBase returnScreen) {
  this.scrollable = scrollable;
  this.returnScreen = returnScreen;
  this.setShowArrows(this.scrollable);
 }


 /**
  * {@inheritDoc}
  */
 public final void update () {
  this.contentX = 0;
  this.contentWidth = this.width;
  this.contentY = 0;
  this.contentHeight = this.height;
 }


 /**
  * {@inheritDoc}
  */
 public final void advanceTime (long deltaTime) {
  super.advanceTime(deltaTime);    

  if (this.scrollable) {

   // handle scrolling
   if ((Application.isUpPressed() || this.arrowDirection == -1) && this.scrollPos < 0) {
    // scrollPos is 12-bit fixed point and is 0 or negative; it moves 30 units per time unit, so
    // 4096 units make one pixel.
    this.scrollPos += deltaTime * 30;
   }
   if (Application.isDownPressed() || this.arrowDirection == 1) {
    // Example: with line height 10, 20 lines and contentHeight 100, maxScroll = -10*(20-10) = -100
    // pixels.
    int maxScroll = -Application.fontRegular.getCellHeight() * (this.lines.size() - this.contentHeight / Application.fontRegular.getCellHeight());
    if (this.scrollPos > maxScroll * 4096) this.scrollPos -= deltaTime * 30;
   }
  }
 }


 /**
  * {@inheritDoc}
  */
 protected final void keyReleased(int keyCode) {
 }


 /**
  * {@inheritDoc}
  */
 protected final void keyPressed(int keyCode) {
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

  switch (gameAction) {
   case Canvas.FIRE:
    this.confirm();
    break;

   default:
    break;
  }
 }


 /**
  * {@inheritDoc}
  */
 protected void leftAction () {
  // Returning needs both the right icon and a return screen; otherwise the key does nothing.
  if (this.iconRight != null && this.returnScreen != null) {
   Application.getScreenManager().setScreen(this.returnScreen);
   this.returnScreen.onEnter();
  }
 }


 /**
  * {@inheritDoc}
  */
 protected void confirm () {
  if (this.iconLeft != null && this.returnScreen != null) {
   Application.getScreenManager().setScreen(this.returnScreen);
   this.returnScreen.onEnter();
  }
 }


 /**
  * Sets text to be displayed by this screen.
  * This text is word-wrapped according to screen width.
  * A sequence of lines is then formed from word wrapped text.
  * @param text Text string to display.
  * @param lineBreakChar Line break character on which a break in text does occur.
  */
 public final void setText(String text, String lineBreakChar) {
  // split text into list of lines 
  this.lines = ImageUtil.splitText(
    text, lineBreakChar, Application.screenWidth, 0);
  // calculate total text height
  this.totalHeight = this.lines.size() * Application.fontRegular.getCellHeight();
  // scrollable if text does not fit within canvas
  this.scrollable = (this.totalHeight > this.contentHeight);
  // contentHeight must already be set by update before this call, or scrollability is judged
  // against a stale height.
  this.showArrows = this.scrollable;
  // split lines again when scrollable
  if (this.scrollable) {
    // When scrollable, the text is rewrapped narrower by 1.25 arrow widths so it clears the
    // arrows.
    this.lines = ImageUtil.splitText(
       text, lineBreakChar, 
       Application.screenWidth - (5 * MenuImages.scrollUp.getWidth() / 4), 0);
    this.totalHeight = this.lines.size() * Application.fontRegular.getCellHeight();
  }
 }

 
 /**
  * Draws screen.
  * @param g Graphics context.
  */
 public final void paint (Graphics g) {
  // draw arrows
  if (this.showArrows)
    this.drawArrows(g);

  // draw text
  int lineHeight = Application.fontRegular.getCellHeight();
  // Non-scrolling text is centered vertically; a negative spacing cannot occur because overflowing
  // text makes the screen scrollable.
  int spacing = 0;
  if (!this.scrollable)
    spacing = (this.contentHeight - lineHeight * this.lines.size()) / 2;

  // render text
  g.setClip(0, this.top, this.width, this.height);
  int scrollButtonWidth = 5 * MenuImages.scrollUp.getWidth() / 4;
  for (int i = 0; i < this.lines.size(); i++) {
   int y = this.top + this.contentY + i * lineHeight +((int)(this.scrollPos / 4096)) + spacing;

   // Lines off-screen are skipped; the clip also limits drawing to the screen area.
   if (y >= 0 && y <= Application.screenHeight) {
    if (!this.showArrows) {
     drawText(g, ((String)(this.lines.elementAt(i))), this.width / 2, y, Graphics.HCENTER | Graphics.TOP, 0);
    } else {
     // The text center shifts left by half the arrow area to balance the narrower wrap.
     drawText(g, ((String)(this.lines.elementAt(i))), this.width / 2 - (scrollButtonWidth / 2), y, Graphics.HCENTER | Graphics.TOP, 0);
    }
   } 
  }
 }
}
