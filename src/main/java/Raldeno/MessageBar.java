/*
 * Draws a header bar of tiles with a text label over it, where the first tile style is stretched
 * to cover at least the text.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public final class MessageBar implements Drawable {

 /**
  * Text to be drawn on screen.
  */
 private String text;


 /**
  * Constructor.
  */
 public MessageBar (String text) {
  this.text = text;
 }


 /**
  * {@inheritDoc}
  */
 public final int getHeight () {
  return MenuImages.miscFrames[0].getHeight() + 9;
 }


 /**
  * {@inheritDoc}
  */
 public final void paint (Graphics g) {

  // draw background tiles behind text
  g.setClip(0, 0, Application.screenWidth, Application.screenHeight);

  // calculate number of tiles
  int textWidth = Application.fontRegular.measureString(this.text);
  int tileWidth = MenuImages.miscFrames[0].getWidth();
  // Example: 50 px of text with 16 px tiles gives 1 + 3 = 4 tiles; on a 176 px screen
  // tileDrawCount is 11, so the minimum of 11 / 2 = 5 applies.
  int tileCount = 1 + (textWidth / tileWidth);
  int tileDrawCount = Application.screenWidth / tileWidth;
  if (tileCount < tileDrawCount / 2) tileCount = tileDrawCount / 2;

  // draw tiles
  int tileY = Application.screenHeight - 18 - 138;
  for (int i = 0; i < tileCount; i++) {
   g.drawImage(MenuImages.miscFrames[0], i * tileWidth, tileY + 3, 0);
  }
  // The remaining tiles up to the screen width use the second frame.
  for (int i = tileCount; i < tileDrawCount; i++) {
   g.drawImage(MenuImages.miscFrames[1], i * tileWidth, tileY + 3, 0);
  }

  // draw text
  Application.fontRegular.drawString(g, this.text, GameConfig.maxPlayers, tileY, 0);
 }
}
