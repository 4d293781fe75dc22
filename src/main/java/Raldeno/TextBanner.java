/*
 * Draws a header strip as a row of tiles with the text over them. The first tiles use the
 * highlight frame, enough to cover the text and at least half the row, and the rest use the plain
 * frame.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public final class TextBanner implements Drawable {
   private String text;

   public TextBanner(String text) {
      this.text = text;
   }

   /**
    * The strip is one tile tall plus 9 pixels of padding.
    */
   public final int getHeight() {
      return MenuImages.miscFrames[0].getHeight() + 9;
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
      int textWidth = Application.fontRegular.measureString(this.text);
      int tileWidth = MenuImages.miscFrames[0].getWidth();
      int tileCount = Application.screenWidth / tileWidth;
      // For example, with 50-pixel text, 16-pixel tiles and a 240-pixel screen, tileCount is 15
      // and highlightCount is 1 + 3 = 4. That is raised to 15/2 = 7.
      int highlightCount = 1 + textWidth / tileWidth;
      if (highlightCount < tileCount / 2) {
         highlightCount = tileCount / 2;
      }

      int barBottom = Application.screenHeight - 18;
      // This works out to 0, so the tiles are drawn 3 pixels below the top of the screen.
      int bannerTop = Application.screenHeight - 18 - barBottom;

      for(int tile = 0; tile < highlightCount; ++tile) {
         g.drawImage(MenuImages.miscFrames[0], tile * tileWidth, bannerTop + 3, 0);
      }

      for(int tile = highlightCount; tile < tileCount; ++tile) {
         g.drawImage(MenuImages.miscFrames[1], tile * tileWidth, bannerTop + 3, 0);
      }

      // The text is drawn with anchor 0 at x GameConfig.maxPlayers, on the tile row's top line.
      Application.fontRegular.drawString(g, this.text, GameConfig.maxPlayers, bannerTop, 0);
   }
}
