/*
 * Menu screen for choosing one of 12 tracks, shown as a counter, a country name and one of three
 * icon images, with a lock mark on locked tracks. Up and down keys and the two arrow hotspots step
 * trackIndex with wraparound. Both are frozen when MainMenu.nextMode is 3, where the constructor
 * takes the index from Championship.playerPlace. Confirm stores the choice in the static
 * selectedTrack and shows loading, but in mode 2 it refuses tracks that UnlockStore marks locked.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TrackSelectScreen extends ScreenBase {
   private int trackIndex = 0;
   public static int selectedTrack;
   private Sprite[] trackIcons = null;
   private static String[] iconPaths = new String[] {"/giant_ico.png", "/downhill_ico.png", "/slalom_ico.png"};
   private int[] iconOrder;

   public final void update() {
   }

   public final void advanceTime(long elapsed) {
      this.animTime += 3L * elapsed;
   }

   /**
    * Uses the base class hit boxes without the pulse offset and changes trackIndex directly
    * instead of setting arrowDirection. Stepping up from 0 wraps to 11, and stepping down from 11
    * wraps to 0.
    */
   protected final boolean handlePointerPressed(int x, int y) {
      int arrowLeft = Application.screenWidth - MenuImages.scrollUp.getWidth() / 4 - MenuImages.scrollUp.getWidth();
      int arrowRight = arrowLeft + MenuImages.scrollUp.getWidth();
      int arrowTop = this.top + 2 * this.height / 10 - 5;
      int arrowBottom = this.top + 2 * this.height / 10 + MenuImages.scrollUp.getHeight() + 5;
      // When MainMenu.nextMode is 3 the track comes from Championship.playerPlace and cannot be changed.
      if (x >= arrowLeft && x < arrowRight && y >= arrowTop && y <= arrowBottom && MainMenu.nextMode != 3) {
         --this.trackIndex;
         if (this.trackIndex < 0) {
            this.trackIndex = 11;
         }

         return true;
      } else {
         arrowTop = this.top + 7 * this.height / 10 - 5;
         arrowBottom = this.top + 7 * this.height / 10 + MenuImages.scrollUp.getHeight() + 5;
         if (x >= arrowLeft && x < arrowRight && y >= arrowTop && y <= arrowBottom && MainMenu.nextMode != 3) {
            ++this.trackIndex;
            if (this.trackIndex >= 12) {
               this.trackIndex = 0;
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public final void paint(Graphics g) {
      int centerX = Application.screenWidth / 2;
      // The country name is bottom-anchored a quarter cell height above the icon's top edge, and
      // the icon is centred on iconY.
      int iconY = Application.screenHeight - 9 - 69;
      // The counter is 1-based, so trackIndex 0 shows "1/12". The name keys run from
      // ID_TRACK_COUNTRY_0 to ID_TRACK_COUNTRY_11.
      ScreenBase.drawText(g, Application.fontRegular.encode(new StringBuffer().append(this.trackIndex + 1).append("/").append(12).toString()), Application.screenWidth / 2, Application.screenHeight - 18 - 138 + 3 * Application.fontRegular.getCellHeight() / 2, Graphics.HCENTER | Graphics.TOP, 0);
      ScreenBase.drawText(g, Application.texts.lookup(new StringBuffer().append("ID_TRACK_COUNTRY_").append(this.trackIndex).toString()), centerX, iconY - this.trackIcons[this.trackIndex].image.getHeight() / 2 - Application.fontRegular.getCellHeight() / 4, Graphics.HCENTER | Graphics.BOTTOM, 0);
      g.drawImage(this.trackIcons[this.trackIndex].image, centerX, iconY, Graphics.HCENTER | Graphics.VCENTER);
      // When MainMenu.nextMode is 2, locked tracks draw a lock over the icon's right edge.
      if (MainMenu.nextMode == 2 && !UnlockStore.unlocked[this.trackIndex]) {
         // The lock is centred on the icon's right edge.
         g.drawImage(MenuImages.lockIcon, centerX + this.trackIcons[this.trackIndex].image.getWidth() / 2, iconY, Graphics.HCENTER | Graphics.VCENTER);
      }

      this.drawArrows(g);
   }

   public TrackSelectScreen() {
      // Maps each track to an iconPaths index: tracks 0 to 3 use the slalom icon, 4 to 7 downhill
      // and 8 to 11 giant. Only the first 12 entries are read.
      this.iconOrder = new int[]{2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2};
      this.trackIcons = new Sprite[12];

      for(int track = 0; track < 12; ++track) {
         // The shared cache returns the same Sprite for a repeated path, so the 12 slots hold at
         // most three distinct sprites.
         this.trackIcons[track] = RaceTrack.getImageCache().loadOrGet(iconPaths[this.iconOrder[track]], 0, 0, null, null);
      }

      Application.world.clearPending();
      Application.world.onPause();
      this.setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
      // setHeader runs updateLayout, which shrinks the band by the message bar's height before the
      // first paint.
      this.setHeader(new MessageBar(Application.texts.lookup(MainMenu.nextMode == 3 ? "ID_CAREER_NEXT_RACE" : "ID_CHOOSE_TRACK")));
      if (MainMenu.nextMode == 3) {
         this.trackIndex = Championship.playerPlace;
      }

      Navigator.setSeed(3);
   }

   /**
    * Modes other than 2 and 5 leave this screen open.
    */
   protected final void leftAction() {
      if (MainMenu.nextMode == 2) {
         Application.getScreenManager().setScreen(new MainMenu());
      } else if (MainMenu.nextMode == 5) {
         Application.getScreenManager().setScreen(new PlayerCountMenu());
      }

   }

   protected final void confirm() {
      if (MainMenu.nextMode != 2 || UnlockStore.unlocked[this.trackIndex]) {
         selectedTrack = this.trackIndex;
         Application.getInstance().showLoading();
      }
   }

   protected final void keyReleased(int keyCode) {
   }

   protected final void keyPressed(int keyCode) {
      // The game action is read first, and the numeric keys below then override it.
      int action = this.canvas.getGameAction(keyCode);
      // Numeric keypad keys 2, 8, 4, 6 and 5 act as up, down, left, right and fire
      if (keyCode == Canvas.KEY_NUM2) {
         action = Canvas.UP;
      } else if (keyCode == Canvas.KEY_NUM8) {
         action = Canvas.DOWN;
      } else if (keyCode == Canvas.KEY_NUM4) {
         action = Canvas.LEFT;
      } else if (keyCode == Canvas.KEY_NUM6) {
         action = Canvas.RIGHT;
      } else if (keyCode == Canvas.KEY_NUM5) {
         action = Canvas.FIRE;
      }

      // Down returns even when level is 3, so it never falls through to confirm.
      switch(action) {
      case Canvas.UP:
         if (MainMenu.nextMode != 3) {
            --this.trackIndex;
            if (this.trackIndex < 0) {
               this.trackIndex = 11;
            }

            // In mode 3, UP breaks out of the switch and does nothing.
            return;
         }
         break;
      case Canvas.DOWN:
         if (MainMenu.nextMode != 3) {
            ++this.trackIndex;
            if (this.trackIndex >= 12) {
               this.trackIndex = 0;
            }
         }

         return;
      case Canvas.FIRE:
         // Any other game action is ignored.
         this.confirm();
      }

   }
}
