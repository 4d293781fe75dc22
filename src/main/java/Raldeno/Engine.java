/*
 * A full-screen game canvas that turns key and pointer input into queued events, keeps static
 * flags for held direction keys, and draws each frame as either the menu scene or the race,
 * depending on state. Key callbacks always update the flags but queue MenuSlot events only once
 * Application.ready is set, while pointer presses are queued at once. Consumers drain the shared
 * static queue one event at a time through pollEvent. showNotify and hideNotify resume or stop
 * music, toggle Application.instance.paused, and clear every held-key flag on hide. Each drawing
 * helper gets its Graphics from frameGraphics, which first resets the clip to the whole screen.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Engine extends GameCanvas
  {
  public boolean isVisible = true;
  /**
   * FIFO shared by every instance: events are appended at the end and pollEvent takes them from
   * index 0.
   */
  private static Vector eventQueue = new Vector();
  private static Vector pendingEvents = new Vector();
  /**
   * Held-key flags are set in keyPressed and cleared in keyReleased and in hideNotify. They are
   * static, so game code can read them without a canvas reference.
   */
  public static boolean keyNum2 = false;
  public static boolean keyNum4 = false;
  public static boolean keyNum6 = false;
  public static boolean keyNum8 = false;
  public static boolean arrowUp = false;
  public static boolean arrowDown = false;
  public static boolean arrowLeft = false;
  public static boolean arrowRight = false;
  /**
   * Value 3 paints the scene painter and 4 paints the race. The show and hide handlers also treat
   * 4 with no overlay screen as a race in progress.
   */
  public int state = 3;
  /**
   * While this is non-null, keyReleased consumes releases instead of queueing them.
   */
  private Widget activeWidget = null;
  private Graphics graphics;

  public Engine()
    {
    // Passing false keeps key events flowing to keyPressed and keyReleased instead of suppressing
    // them.
    super(false);
    setFullScreenMode(true);
    // The size is read after switching to full-screen mode, and paintFrame reads it again on every
    // frame.
    Application.screenHeight = getHeight();
    Application.screenWidth = getWidth();
    Application.touchControls = hasPointerEvents();
    graphics = getGraphics();
    try
      {
      // A failing load is swallowed, so the canvas is still built.
      Championship.load();
      }
    catch (Exception e)
      {
      }
    }

  public final Graphics frameGraphics()
    {
    // The clip is reset because earlier drawing may have narrowed it, and every helper depends on
    // full-screen drawing.
    graphics.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    return graphics;
    }

  public static MenuSlot pollEvent()
    {
    // Returns null when the queue is empty, so callers can drain it in a loop until null.
    if (eventQueue.size() > 0)
    {
    MenuSlot event = (MenuSlot) eventQueue.elementAt(0);
    eventQueue.removeElementAt(0);
    return event;
    }
    return null;
    }

  protected final void showNotify()
    {
    isVisible = true;
    // The else binds only to the next if, so in state 4 with no screen, playMusic runs and then
    // resumeMusic runs as well.
    if (state == 4 && Application.screenManager.getScreen() == null) Application.playMusic("/skiJump.mid");
    if (state == 3 && !SplashScreen3.started) Application.playMusic("/skiJump.mid");
    else Application.resumeMusic();
    Application.instance.paused = false;
    }

  protected final void hideNotify()
    {
    System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
    isVisible = false;
    // The championship state is saved only when nextMode is 3 and a race exists.
    if (MainMenu.nextMode == 3 && Application.getRace() != null)
    {
    Championship.saveState();
    }
    // The pause menu opens only during an unfinished race with no overlay screen shown.
    if (state == 4 && Application.screenManager.getScreen() == null && Application.getRace() != null && Application.getRace().scene != null && !Application.getRace().scene.isFinished())
    {
    Championship.showPauseMenu();
    }
    // Every held flag is cleared, since a release arriving while hidden might never be delivered
    // and the key would stay held.
    keyNum2 = false;
    keyNum4 = false;
    keyNum6 = false;
    keyNum8 = false;
    arrowUp = false;
    arrowDown = false;
    arrowLeft = false;
    arrowRight = false;
    Application.stopMusic();
    Application.instance.paused = true;
    }

  public final void keyReleased(int keyCode)
    {
    if (keyCode == Canvas.KEY_NUM2) keyNum2 = false;
    if (keyCode == Canvas.KEY_NUM4) keyNum4 = false;
    if (keyCode == Canvas.KEY_NUM6) keyNum6 = false;
    if (keyCode == Canvas.KEY_NUM8) keyNum8 = false;
    // getGameAction throws IllegalArgumentException for a key code that is not valid. The error is
    // caught here, so the NUM flags above are still cleared.
    try
      {
      if (getGameAction(keyCode) == Canvas.UP) arrowUp = false;
      if (getGameAction(keyCode) == Canvas.DOWN) arrowDown = false;
      if (getGameAction(keyCode) == Canvas.LEFT) arrowLeft = false;
      if (getGameAction(keyCode) == Canvas.RIGHT) arrowRight = false;
      }
    catch (Exception e)
      {
      }
    // Flags are tracked even before this point, but events are queued only once ready is true.
    if (!Application.ready) return;
    if (activeWidget != null)
    {
    // a soft key or FIRE dismisses the active widget
    if (Application.softKeyRight != keyCode && Application.softKeyLeft != keyCode)
    {
    // Any other key is dropped. In both cases the release is consumed and never queued.
    switch (Application.gameCanvas.getGameAction(keyCode))
    {
    case Canvas.FIRE:
      break;
    default:
      return;
    }
    }
    Application.gameCanvas.activeWidget = null;
    return;
    }
    queueKey(keyCode, false);
    }

  public final void keyPressed(int keyCode)
    {
    if (keyCode == Canvas.KEY_NUM2) keyNum2 = true;
    if (keyCode == Canvas.KEY_NUM4) keyNum4 = true;
    if (keyCode == Canvas.KEY_NUM6) keyNum6 = true;
    if (keyCode == Canvas.KEY_NUM8) keyNum8 = true;
    // Unlike keyReleased, these calls have no try block around them.
    if (getGameAction(keyCode) == Canvas.UP) arrowUp = true;
    if (getGameAction(keyCode) == Canvas.DOWN) arrowDown = true;
    if (getGameAction(keyCode) == Canvas.LEFT) arrowLeft = true;
    if (getGameAction(keyCode) == Canvas.RIGHT) arrowRight = true;
    if (!Application.ready) return;
    queueKey(keyCode, true);
    }

  protected final void pointerPressed(int x, int y)
    {
    // Pointer presses are queued even before Application.ready, unlike key events.
    eventQueue.addElement(new MenuSlot(this, x, y, true));
    }

  protected final void pointerDragged(int x, int y)
    {
    }

  protected final void pointerReleased(int x, int y)
    {
    // Releases are dropped while SideButtonPainter reports landscape.
    if (SideButtonPainter.isLandscape()) return;
    eventQueue.addElement(new MenuSlot(this, x, y, false));
    }

  public final void paintFrame()
    {
    Graphics g = frameGraphics();
    try
      {
      // The size is reread here so the painters see the current canvas size.
      Application.screenWidth = getWidth();
      Application.screenHeight = getHeight();
      switch (state)
      {
      case 3: 
        {
        Application.scenePainter.paintScene(g);
        break;
        }
      case 4: 
        {
        // Both branches end the method; other state values draw nothing.
        Application.race.paint(g);
        return;
        }
      }
      return;
      }
    catch (Exception e)
      {
      return;
      }
    }

  /**
   * The argument is ignored, and whichever widget is active is cleared.
   */
  public final void clearActiveWidget(Widget widget)
    {
    activeWidget = null;
    }

  public final void drawBar(int x, int y, int w, int h, int color)
    {
    Graphics g = frameGraphics();
    g.setColor(color);
    // The bar is always 3 pixels tall, and the h argument does not affect it.
    g.fillRect(x, y, w, 3);
    }

  public final void showSplash(String title, int tag, String message)
    {
    Graphics g = frameGraphics();
    Image logo = ImageUtil.loadImage(null);
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (logo != null)
    {
    // Anchor 3 is HCENTER|VCENTER, which centres the logo on the screen.
    g.drawImage(logo, getWidth() >> 1, getHeight() >> 1, 3);
    }
    if (message != null)
    {
    // Anchor 33 is HCENTER|BOTTOM, so the message's bottom edge sits 3 pixels above the screen's
    // bottom edge.
    ScreenBase.drawText(g, message, Application.screenWidth >> 1, Application.screenHeight - 3, 33, 0);
    }
    // The buffer is pushed to the display right away, so the splash appears without the paint
    // loop.
    flushGraphics();
    }

  private void queueKey(int keyCode, boolean pressed)
    {
    // This key event uses a different MenuSlot constructor from the pointer one, which takes x, y
    // and a pressed flag.
    eventQueue.addElement(new MenuSlot(this, keyCode, pressed));
    }

  public static void clearEventQueue()
    {
    eventQueue.removeAllElements();
    }

  public final void drawLine(int color, int x1, int y1, int x2, int y2)
    {
    Graphics g = frameGraphics();
    g.setColor(color);
    g.drawLine(x1, y1, x2, y2);
    }

  public final void drawImage(Image img, int x, int y)
    {
    frameGraphics().drawImage(img, x, y, 0);
    }

  public final void drawTiled(Image img, int w, int x, int y)
    {
    Graphics g = frameGraphics();
    int imgWidth = img.getWidth();
    // Drawing starts at or left of 0 so the tiles line up with scroll offset x. For imgWidth 50
    // and x 120, xPos becomes -20, and tiles are drawn at -20, 30 and 80 for w 100. The do-while
    // always draws at least one tile.
    int xPos = x % imgWidth;
    if (xPos > 0) xPos = -xPos;
    do
      {
      g.drawImage(img, xPos, y, 0);
      }
    while ((xPos += imgWidth) < w);
    }

  public final void drawPixel(int color, int x, int y, int w, int h)
    {
    Graphics g = frameGraphics();
    g.setColor(color);
    // drawRect with width and height 1 outlines a 2x2 pixel block. The w and h arguments do not
    // affect it.
    g.drawRect(x, y, 1, 1);
    }

  public final void drawGauge(int x, int y, int right, int bottom)
    {
    // scale is fixed point with 4096 as one: the gauge width right - x in thousandths. For
    // right - x = 200, scale = 819 and 38 units give 38*819/4096 = 7 pixels.
    long scale = 4096 * (right - x) / 1000;
    Graphics g = frameGraphics();
    // For a 200-pixel gauge, 3*819/4096 is 0, so the minimum of 1 applies. Each size below is
    // clamped the same way so no part disappears.
    int inset = (int) (3L * scale / 4096L);
    if (inset < 1) inset = 1;
    g.setColor(0);
    int leftColumnWidth = (int) (38L * scale / 4096L);
    if (leftColumnWidth < 1) leftColumnWidth = 1;
    // Full-height frame columns sit on each side, and each has light-to-dark stripes starting
    // inset pixels in.
    g.fillRect(x, y, leftColumnWidth, bottom - y);
    g.setColor(13750737);
    int leftHighlightWidth = (int) (7L * scale / 4096L);
    if (leftHighlightWidth < 1) leftHighlightWidth = 1;
    g.fillRect(x + inset, y, leftHighlightWidth, bottom - y);
    g.setColor(10132122);
    int leftShadeWidth = (int) (7L * scale / 4096L);
    if (leftShadeWidth < 1) leftShadeWidth = 1;
    g.fillRect(x + inset + leftHighlightWidth, y, leftShadeWidth, bottom - y);
    g.setColor(3947580);
    // The last two stripes reuse leftShadeWidth for their width.
    g.fillRect(x + inset + leftHighlightWidth + leftShadeWidth, y, leftShadeWidth, bottom - y);
    g.setColor(2171169);
    g.fillRect(x + inset + leftHighlightWidth + leftShadeWidth * 2, y, leftShadeWidth, bottom - y);
    g.setColor(0);
    int rightColumnWidth = (int) (38L * scale / 4096L);
    if (rightColumnWidth < 1) rightColumnWidth = 1;
    int rightColumnX = right - rightColumnWidth;
    g.fillRect(rightColumnX, y, rightColumnWidth, bottom - y);
    g.setColor(13750737);
    int rightHighlightWidth = (int) (7L * scale / 4096L);
    if (rightHighlightWidth < 1) rightHighlightWidth = 1;
    g.fillRect(rightColumnX + inset, y, rightHighlightWidth, bottom - y);
    g.setColor(10132122);
    int rightShadeWidth = (int) (7L * scale / 4096L);
    if (rightShadeWidth < 1) rightShadeWidth = 1;
    g.fillRect(rightColumnX + inset + rightHighlightWidth, y, rightShadeWidth, bottom - y);
    g.setColor(3947580);
    g.fillRect(rightColumnX + inset + rightHighlightWidth + rightShadeWidth, y, rightShadeWidth, bottom - y);
    g.setColor(2171169);
    g.fillRect(rightColumnX + inset + rightHighlightWidth + rightShadeWidth * 2, y, rightShadeWidth, bottom - y);
    int top = y + inset;
    g.setColor(0);
    // At scale 819, the bars are inset 6 pixels on each side and are 5 pixels tall, with 1-pixel
    // stripes.
    int topBarInset = (int) (35L * scale / 4096L);
    if (topBarInset < 1) topBarInset = 1;
    int topBarHeight = (int) (28L * scale / 4096L);
    if (topBarHeight < 1) topBarHeight = 1;
    g.fillRect(x + topBarInset, top, right - x - topBarInset * 2, topBarHeight);
    g.setColor(13750737);
    int topStripeHeight = (int) (7L * scale / 4096L);
    if (topStripeHeight < 1) topStripeHeight = 1;
    g.fillRect(x + topBarInset, top + topStripeHeight, right - x - topBarInset * 2, topStripeHeight);
    g.setColor(10132122);
    g.fillRect(x + topBarInset, top + topStripeHeight * 2, right - x - topBarInset * 2, topStripeHeight);
    // At scale 819, the lower bar starts at y + 47.
    int bottomBarY = y + (int) (237L * scale / 4096L);
    g.setColor(0);
    int bottomBarInset = (int) (35L * scale / 4096L);
    if (bottomBarInset < 1) bottomBarInset = 1;
    int bottomBarHeight = (int) (28L * scale / 4096L);
    if (bottomBarHeight < 1) bottomBarHeight = 1;
    g.fillRect(x + bottomBarInset, bottomBarY, right - x - bottomBarInset * 2, bottomBarHeight);
    g.setColor(13750737);
    int lineWidth = (int) (7L * scale / 4096L);
    if (lineWidth < 1) lineWidth = 1;
    g.fillRect(x + bottomBarInset, bottomBarY + lineWidth, right - x - bottomBarInset * 2, lineWidth);
    g.setColor(10132122);
    g.fillRect(x + bottomBarInset, bottomBarY + lineWidth * 2, right - x - bottomBarInset * 2, lineWidth);
    // At scale 819, the posts are at x + 40 and x + 157, and the dark panel is filled between
    // them.
    int postLeft = x + (int) (205L * scale / 4096L);
    g.setColor(0);
    g.fillRect(postLeft, y + inset, lineWidth, bottomBarY + lineWidth - (y + inset));
    g.setColor(13750737);
    g.fillRect(postLeft + lineWidth, y + inset + lineWidth, lineWidth, bottomBarY + lineWidth - (y + inset) - lineWidth);
    int postRight = x + (int) (788L * scale / 4096L);
    g.setColor(0);
    g.fillRect(postRight, y + inset, lineWidth, bottomBarY + lineWidth - (y + inset));
    g.setColor(13750737);
    g.fillRect(postRight - lineWidth, y + inset + lineWidth, lineWidth, bottomBarY + lineWidth - (y + inset) - lineWidth);
    g.setColor(3947580);
    g.fillRect(postLeft + lineWidth * 2, y + inset + lineWidth * 2, postRight - postLeft - lineWidth * 3, bottomBarY - (y + inset + lineWidth * 2));
    // The cast applies before the division here, so 55*scale must fit in an int; cellSize divides
    // as long, and both agree while that holds.
    int cellWidth = (int) (55L * scale) / 4096;
    int cellSize = (int) (55L * scale / 4096L);
    int startX = x + (int) (205L * scale / 4096L) + lineWidth * 5;
    int startY = y + inset + lineWidth * 3;
    g.setColor(16777215);
    // Each pass fills an even cell in rows 0 and 2 and the next odd cell in rows 1 and 3. Together
    // the passes form a 10 by 4 checkerboard. At scale 819, cells are 10 pixels and start at x +
    // 45.
    for (int col = 0; col < 5; col++)
      {
      int cellX = startX + col * 2 * cellWidth;
      g.fillRect(cellX, startY, cellSize, cellSize);
      g.fillRect(cellX, startY + cellWidth * 2, cellSize, cellSize);
      cellX = startX + (col * 2 * cellWidth + cellWidth);
      g.fillRect(cellX, startY + cellSize, cellSize, cellSize);
      g.fillRect(cellX, startY + cellWidth * 3, cellSize, cellSize);
      }
    }

  public final void drawSprite(Image img, int x, int y)
    {
    // Anchor 0 is treated as TOP|LEFT, the same as in drawImage.
    frameGraphics().drawImage(img, x, y, 0);
    }

  public final void drawSpriteAnchored(Image img, int x, int y, int transform)
    {
    // Anchor is the bottom centre of the image before the transform is applied.
    frameGraphics().drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x - img.getWidth() / 2, y - img.getHeight(), 0);
    }
  }
