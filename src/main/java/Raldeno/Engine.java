package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameCanvas built with key-event suppression off, so keyPressed/keyReleased fire; all drawing
 * goes through the single off-screen Graphics taken in the constructor.
 */
public final class Engine extends GameCanvas
  {
  public boolean isVisible = true;
  /**
   * Shared by all instances; filled from the input callbacks and drained one element at a time by
   * pollEvent, oldest first.
   */
  private static Vector eventQueue = new Vector();
  private static Vector pendingEvents = new Vector();
  public static boolean keyNum2 = false;
  public static boolean keyNum4 = false;
  public static boolean keyNum6 = false;
  public static boolean keyNum8 = false;
  public static boolean arrowUp = false;
  public static boolean arrowDown = false;
  public static boolean arrowLeft = false;
  public static boolean arrowRight = false;
  public int state = 3;
  private Widget activeWidget = null;
  private Graphics graphics;

  public Engine()
    {
    super(false);
    setFullScreenMode(true);
    Application.screenHeight = getHeight();
    Application.screenWidth = getWidth();
    Application.touchControls = hasPointerEvents();
    graphics = getGraphics();
    // A failure to load championship data is swallowed so the canvas is still usable.
    try
      {
      Championship.load();
      }
    catch (Exception e)
      {
      }
    }

  public final Graphics frameGraphics()
    {
    // Clip is reset on every request because drawing helpers and screens may narrow it; without
    // this a leftover clip would hide later drawing.
    graphics.setClip(0, 0, Application.screenWidth, Application.screenHeight);
    return graphics;
    }

  /**
   * Returns null when the queue is empty, so callers must check before use.
   */
  public static MenuSlot pollEvent()
    {
    if (eventQueue.size() > 0)
    {
    MenuSlot e = (MenuSlot) eventQueue.elementAt(0);
    eventQueue.removeElementAt(0);
    return e;
    }
    return null;
    }

  protected final void showNotify()
    {
    isVisible = true;
    // Both checks run independently; when both fail, music resumes rather than restarting.
    if (state == 4 && Application.screenManager.getScreen() == null) Application.playMusic("/skiJump.mid");
    if (state == 3 && !SplashScreen3.started) Application.playMusic("/skiJump.mid");
    else Application.resumeMusic();
    Application.instance.paused = false;
    }

  protected final void hideNotify()
    {
    System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
    isVisible = false;
    // Championship state is saved before music stops and paused is set, and only while a race
    // object exists.
    if (MainMenu.nextMode == 3 && Application.getRace() != null)
    {
    Championship.saveState();
    }
    if (state == 4 && Application.screenManager.getScreen() == null && Application.getRace() != null && Application.getRace().scene != null && !Application.getRace().scene.isFinished())
    {
    Championship.showPromo();
    }
    // Held-key flags are cleared on hide because the release events for keys held at that moment
    // may never arrive, which would leave a direction stuck on.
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
    // Codes 50, 52, 54 and 56 are the ASCII values of the digits 2, 4, 6 and 8, as Canvas.KEY_NUM2
    // etc.
    if (keyCode == 50) keyNum2 = false;
    if (keyCode == 52) keyNum4 = false;
    if (keyCode == 54) keyNum6 = false;
    if (keyCode == 56) keyNum8 = false;
    // getGameAction may throw for codes with no mapping; the catch keeps the digit flags above and
    // the queueing below unaffected.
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
    // Flags are tracked even before this point, but events are queued only once initializing is
    // true.
    if (!Application.initializing) return;
    if (activeWidget != null)
    {
    // a soft key or FIRE dismisses the active widget
    if (Application.softKeyRight != keyCode && Application.softKeyLeft != keyCode)
    {
    // While a widget is active, any key other than a soft key or FIRE is consumed without being
    // queued.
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
    if (keyCode == 50) keyNum2 = true;
    if (keyCode == 52) keyNum4 = true;
    if (keyCode == 54) keyNum6 = true;
    if (keyCode == 56) keyNum8 = true;
    // Unlike keyReleased these calls are not guarded, so an exception here skips queueing the
    // press.
    if (getGameAction(keyCode) == Canvas.UP) arrowUp = true;
    if (getGameAction(keyCode) == Canvas.DOWN) arrowDown = true;
    if (getGameAction(keyCode) == Canvas.LEFT) arrowLeft = true;
    if (getGameAction(keyCode) == Canvas.RIGHT) arrowRight = true;
    if (!Application.initializing) return;
    queueKey(keyCode, true);
    }

  protected final void pointerPressed(int x, int y)
    {
    eventQueue.addElement(new MenuSlot(this, x, y, true));
    }

  protected final void pointerDragged(int x, int y)
    {
    }

  protected final void pointerReleased(int x, int y)
    {
    // In landscape, releases are not queued, so only presses reach the queue.
    if (SideButtonPainter.isLandscape()) return;
    eventQueue.addElement(new MenuSlot(this, x, y, false));
    }

  public final void paintFrame()
    {
    Graphics g = frameGraphics();
    try
      {
      // Screen size is re-read every frame so layout follows a size change.
      Application.screenWidth = getWidth();
      Application.screenHeight = getHeight();
      switch (state)
      {
      case 3: 
        {
        Application.effects.paintScene(g);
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

  public final void clearActiveWidget(Widget widget)
    {
    activeWidget = null;
    }

  public final void drawBar(int x, int y, int w, int h, int color)
    {
    Graphics g;
    (g = frameGraphics()).setColor(color);
    // Only a 3-pixel-high strip is filled; h is not used.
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
    g.drawImage(logo, getWidth() >> 1, getHeight() >> 1, 3);
    }
    if (message != null)
    {
    ScreenBase.drawText(g, message, Application.screenWidth >> 1, Application.screenHeight - 3, 33, 0);
    }
    flushGraphics();
    }

  private void queueKey(int keyCode, boolean pressed)
    {
    eventQueue.addElement(new MenuSlot(this, keyCode, pressed));
    }

  public static void clearPendingEvents()
    {
    eventQueue.removeAllElements();
    }

  public final void drawLine(int color, int x1, int y1, int x2, int y2)
    {
    Graphics g;
    (g = frameGraphics()).setColor(color);
    g.drawLine(x1, y1, x2, y2);
    }

  public final void drawImage(Image img, int x, int y)
    {
    Graphics g;
    (g = frameGraphics()).drawImage(img, x, y, 0);
    }

  public final void drawTiled(Image img, int w, int x, int y)
    {
    Graphics g = frameGraphics();
    int imgWidth = img.getWidth();
    int xPos;
    // Start offset is pulled left so tiles line up with the scroll position; e.g. width 32, x=40
    // gives xPos=-8, then tiles at -8, 24, 56 until reaching w.
    if ((xPos = x % imgWidth) > 0) xPos = -xPos;
    // do-while draws at least one tile even when w is 0 or negative.
    do
      {
      g.drawImage(img, xPos, y, 0);
      }
    while ((xPos += imgWidth) < w);
    }

  public final void drawPixel(int color, int x, int y, int w, int h)
    {
    Graphics g;
    (g = frameGraphics()).setColor(color);
    // drawRect with size 1 covers a 2x2 pixel area; w and h are not used.
    g.drawRect(x, y, 1, 1);
    }

  public final void drawGauge(int x, int y, int w, int h)
    {
    // i is a fixed-point scale with 4096 as one: the gauge width w - x in thousandths. For w - x =
    // 200, i = 819 and 38 units give 38*819/4096 = 7 pixels.
    long i = 4096 * (w - x) / 1000;
    Graphics g = frameGraphics();
    int p;
    // Each derived size is clamped to at least 1 pixel so narrow gauges keep every band visible.
    if ((p = (int) (3L * i / 4096L)) < 1) p = 1;
    g.setColor(0);
    int k;
    if ((k = (int) (38L * i / 4096L)) < 1) k = 1;
    g.fillRect(x, y, k, h - y);
    g.setColor(13750737);
    int m;
    if ((m = (int) (7L * i / 4096L)) < 1) m = 1;
    g.fillRect(x + p, y, m, h - y);
    g.setColor(10132122);
    int n;
    if ((n = (int) (7L * i / 4096L)) < 1) n = 1;
    g.fillRect(x + p + m, y, n, h - y);
    g.setColor(3947580);
    g.fillRect(x + p + m + n, y, n, h - y);
    g.setColor(2171169);
    g.fillRect(x + p + m + n * 2, y, n, h - y);
    g.setColor(0);
    int q;
    if ((q = (int) (38L * i / 4096L)) < 1) q = 1;
    int r = w - q;
    g.fillRect(r, y, q, h - y);
    g.setColor(13750737);
    int s;
    if ((s = (int) (7L * i / 4096L)) < 1) s = 1;
    g.fillRect(r + p, y, s, h - y);
    g.setColor(10132122);
    int u;
    if ((u = (int) (7L * i / 4096L)) < 1) u = 1;
    g.fillRect(r + p + s, y, u, h - y);
    g.setColor(3947580);
    g.fillRect(r + p + s + u, y, u, h - y);
    g.setColor(2171169);
    g.fillRect(r + p + s + u * 2, y, u, h - y);
    int top = y + p;
    g.setColor(0);
    int v;
    if ((v = (int) (35L * i / 4096L)) < 1) v = 1;
    int z;
    if ((z = (int) (28L * i / 4096L)) < 1) z = 1;
    g.fillRect(x + v, top, w - x - v * 2, z);
    g.setColor(13750737);
    int aa;
    if ((aa = (int) (7L * i / 4096L)) < 1) aa = 1;
    g.fillRect(x + v, top + aa, w - x - v * 2, aa);
    g.setColor(10132122);
    g.fillRect(x + v, top + aa * 2, w - x - v * 2, aa);
    int bottom = y + (int) (237L * i / 4096L);
    g.setColor(0);
    int y2;
    if ((y2 = (int) (35L * i / 4096L)) < 1) y2 = 1;
    int z2;
    if ((z2 = (int) (28L * i / 4096L)) < 1) z2 = 1;
    g.fillRect(x + y2, bottom, w - x - y2 * 2, z2);
    g.setColor(13750737);
    int y3;
    if ((y3 = (int) (7L * i / 4096L)) < 1) y3 = 1;
    g.fillRect(x + y2, bottom + y3, w - x - y2 * 2, y3);
    g.setColor(10132122);
    g.fillRect(x + y2, bottom + y3 * 2, w - x - y2 * 2, y3);
    int postLeft = x + (int) (205L * i / 4096L);
    g.setColor(0);
    g.fillRect(postLeft, y + p, y3, bottom + y3 - (y + p));
    g.setColor(13750737);
    g.fillRect(postLeft + y3, y + p + y3, y3, bottom + y3 - (y + p) - y3);
    int postRight = x + (int) (788L * i / 4096L);
    g.setColor(0);
    g.fillRect(postRight, y + p, y3, bottom + y3 - (y + p));
    g.setColor(13750737);
    g.fillRect(postRight - y3, y + p + y3, y3, bottom + y3 - (y + p) - y3);
    g.setColor(3947580);
    g.fillRect(postLeft + y3 * 2, y + p + y3 * 2, postRight - postLeft - y3 * 3, bottom - (y + p + y3 * 2));
    // The cast applies before the division here, so 55*i must fit in an int; dotSpacingX divides
    // as long, and both agree while that holds.
    int cellWidth = (int) (55L * i) / 4096;
    int dotSpacingX = (int) (55L * i / 4096L);
    int startX = x + (int) (205L * i / 4096L) + y3 * 5;
    int startY = y + p + y3 * 3;
    g.setColor(16777215);
    // Five columns draw a checker pattern: even cells on rows 0 and 2, odd cells on rows 1 and 3.
    for (int col = 0; col < 5; col++)
      {
      int cellX = startX + col * 2 * cellWidth;
      g.fillRect(cellX, startY, dotSpacingX, dotSpacingX);
      g.fillRect(cellX, startY + cellWidth * 2, dotSpacingX, dotSpacingX);
      cellX = startX + (col * 2 * cellWidth + cellWidth);
      g.fillRect(cellX, startY + dotSpacingX, dotSpacingX, dotSpacingX);
      g.fillRect(cellX, startY + cellWidth * 3, dotSpacingX, dotSpacingX);
      }
    }

  public final void drawSprite(Image img, int x, int y)
    {
    Graphics g;
    (g = frameGraphics()).drawImage(img, x, y, 0);
    }

  public final void drawSpriteAnchored(Image img, int x, int y, int rotX)
    {
    Graphics g = frameGraphics();
    // Anchor is the bottom centre of the image before transform rotX is applied.
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), rotX, x - img.getWidth() / 2, y - img.getHeight(), 0);
    }
  }
