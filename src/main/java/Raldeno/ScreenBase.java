/*
 * Base for menu screens drawn in a 138-pixel band that sits directly above an 18-pixel title bar
 * at the bottom of the screen. render fills the band and paints the optional header. It then
 * recomputes the layout so the header's height is cut from the band's top, draws the scroll arrows
 * when enabled on screens wider than 128, and finally calls the subclass paint. The arrows bob
 * with animTime, which advanceTime advances, and handlePointerPressed tests touches against the
 * same bobbing positions to set arrowDirection. The static text helpers choose one of three bitmap
 * fonts by id.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ScreenBase {
   /**
    * Bit 1 enables the title texts and bit 2 the side buttons in drawTitleBar; the starting value
    * 2 draws only the buttons.
    */
   private int drawFlags = 2;
   public boolean enabled = false;
   protected long animTime = 0L;
   protected int left;
   protected int top;
   protected int width;
   protected int height;
   protected int contentX;
   protected int contentY;
   protected int contentWidth;
   protected int contentHeight;
   protected boolean showArrows = false;
   private boolean initialized = false;
   protected int pressed = 0;
   protected int arrowDirection = 0;
   protected Drawable header = null;
   protected Canvas canvas = null;
   /**
    * Arrow bob offsets in pixels, rising to 4 and falling back over eight steps.
    */
   private int[] pulseTable = new int[]{0, 1, 2, 3, 4, 3, 2, 1};
   private String titleLeft;
   private String titleRight;
   protected Image iconLeft;
   protected Image iconRight;

   public final void setHeader(Drawable header) {
      this.header = header;
      this.updateLayout();
   }

   public final void setCanvas(Canvas canvas) {
      this.canvas = canvas;
   }

   public final void setShowArrows(boolean showArrows) {
      this.showArrows = showArrows;
   }

   public final void setTitles(String titleLeft, String titleRight) {
      this.titleLeft = titleLeft;
      this.titleRight = titleRight;
   }

   public final void setIcons(Image iconLeft, Image iconRight) {
      this.iconLeft = iconLeft;
      this.iconRight = iconRight;
   }

   protected boolean handlePointerPressed(int x, int y) {
      // The index is animTime/1024 mod 8. For example, animTime 3000 gives 12000/4096 = 2, so
      // pulse is 2.
      int pulse = this.pulseTable[(int)((this.animTime << 2) / 4096L) % this.pulseTable.length];
      // The horizontal hit span matches drawArrows: the image is right-anchored a quarter of its
      // width in from the screen edge.
      int arrowLeft = Application.screenWidth - MenuImages.scrollUp.getWidth() / 4 - MenuImages.scrollUp.getWidth();
      int arrowRight = arrowLeft + MenuImages.scrollUp.getWidth();
      // Each vertical hit box is the arrow image plus 5 pixels of slack above and below, shifted
      // by the same pulse used for drawing.
      int arrowTop = this.top + 2 * this.height / 10 - pulse - 5;
      int arrowBottom = this.top + 2 * this.height / 10 - pulse + MenuImages.scrollUp.getHeight() + 5;
      if (x >= arrowLeft && x < arrowRight && y >= arrowTop && y <= arrowBottom) {
         this.arrowDirection = -1;
         return true;
      } else {
         arrowTop = this.top + 7 * this.height / 10 + pulse - 5;
         arrowBottom = this.top + 7 * this.height / 10 + pulse + MenuImages.scrollUp.getHeight() + 5;
         if (x >= arrowLeft && x < arrowRight && y >= arrowTop && y <= arrowBottom) {
            this.arrowDirection = 1;
            return true;
         } else {
            this.arrowDirection = 0;
            return false;
         }
      }
   }

   /**
    * A release only stops any arrow scrolling and never consumes the event.
    */
   protected boolean handlePointerReleased(int x, int y) {
      this.arrowDirection = 0;
      return false;
   }

   protected abstract void keyReleased(int keyCode);

   protected abstract void keyPressed(int keyCode);

   public abstract void paint(Graphics g);

   public abstract void update();

   protected abstract void confirm();

   protected abstract void leftAction();

   protected void onEnter() {
   }

   protected final void drawArrows(Graphics g) {
      int pulse = this.pulseTable[(int)((this.animTime << 2) / 4096L) % this.pulseTable.length];
      // Anchor 24 is TOP|RIGHT. The up arrow sits at 20% of the band height minus pulse and the
      // down arrow at 70% plus pulse, so the two move apart and together. Both use scrollUp's
      // width for x.
      g.drawImage(MenuImages.scrollUp, Application.screenWidth - MenuImages.scrollUp.getWidth() / 4, this.top + 2 * this.height / 10 - pulse, 24);
      g.drawImage(MenuImages.scrollDown, Application.screenWidth - MenuImages.scrollUp.getWidth() / 4, this.top + 7 * this.height / 10 + pulse, 24);
   }

   public void render(Graphics g) {
      System.out.println("8888");
      // With a 320-pixel screen the band starts at 320 - 18 - 138 = 164.
      int areaTop = Application.screenHeight - 18 - 138;
      g.setColor(3151637);
      g.fillRect(0, areaTop, Application.screenWidth, 138);
      if (this.header != null) {
         this.header.paint(g);
      }

      // Recomputing here picks up any change in header height before the subclass paint reads top
      // and height.
      this.updateLayout();
      if (this.showArrows && Application.screenWidth > 128) {
         this.drawArrows(g);
      }

      this.paint(g);
   }

   public void drawTitleBar(Graphics g) {
      // The clip is reset to the full screen because earlier painting may have narrowed it.
      g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
      g.setColor(11419656);
      g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
      if ((this.drawFlags & 1) != 0) {
         String leftTitle = this.titleLeft;
         String rightTitle = this.titleRight;
         g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
         if (leftTitle != null) {
            if (!SideButtonPainter.isLandscape()) {
               // Anchor 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 24 is TOP|RIGHT, with
               // GameConfig.lapCount as the horizontal inset. In landscape the left title moves to
               // the bottom right and the right title to the top right.
               drawText(g, leftTitle, GameConfig.lapCount, Application.screenHeight, 36, 0);
            } else {
               drawText(g, leftTitle, Application.screenWidth - GameConfig.lapCount, Application.screenHeight, 40, 0);
            }
         }

         if (rightTitle != null) {
            if (!SideButtonPainter.isLandscape()) {
               drawText(g, rightTitle, Application.screenWidth - GameConfig.lapCount, Application.screenHeight, 40, 0);
            } else {
               drawText(g, rightTitle, Application.screenWidth - GameConfig.lapCount, 0, 24, 0);
            }
         }
      }

      if ((this.drawFlags & 2) != 0) {
         SideButtonPainter.drawSideButtons(g, this.iconLeft, this.iconRight);
      }

   }

   public void advanceTime(long elapsed) {
      // Combined with the /1024 step in the pulse index, the arrow offset changes about every 341
      // elapsed units.
      this.animTime += 3L * elapsed;
   }

   public ScreenBase() {
      // No header exists yet at this point, so the layout starts as the full 138-pixel band.
      this.updateLayout();
      Engine.clearEventQueue();
   }

   /**
    * With a 320-pixel screen and a 20-pixel header, top becomes 164 + 20 = 184 and height becomes
    * 138 - 20 = 118.
    */
   public void updateLayout() {
      int areaTop = Application.screenHeight - 18 - 138;
      this.left = 0;
      this.top = areaTop;
      this.width = Application.screenWidth;
      this.height = 138;
      if (this.header != null) {
         this.top += this.header.getHeight();
         this.height -= this.header.getHeight();
      }

   }

   public static int textWidth(String text, int fontId) {
      BitmapFont font = Application.fontRegular;
      // fontId 1 selects the bold font and 2 the large one; any other value keeps the regular
      // font.
      switch(fontId) {
      case 1:
         font = Application.fontBold;
         break;
      case 2:
         font = Application.fontLarge;
         break;
      default:
         break;
      }

      return font.measureString(text);
   }

   /**
    * Draws with the regular font at anchor 20 (TOP|LEFT) whatever anchor and fontId are passed.
    */
   public static void drawNumber(Graphics g, long value, int x, int y, int anchor, int fontId) {
      Application.fontRegular.drawTime(g, value, x, y, 20);
   }

   public static void drawText(Graphics g, String text, int x, int y, int anchor, int fontId) {
      BitmapFont font = Application.fontRegular;
      // Uses the same id-to-font mapping as textWidth, so a width measured with the same id
      // matches the drawn text.
      switch(fontId) {
      case 1:
         font = Application.fontBold;
         break;
      case 2:
         font = Application.fontLarge;
         break;
      default:
         break;
      }

      font.drawString(g, text, x, y, anchor);
   }
}
