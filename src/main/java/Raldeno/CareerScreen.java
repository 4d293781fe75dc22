/*
 * Shows the career hub between championship races: the player's place out of 12, the current
 * track's country and icon, and a bottom strip for choosing between the next race and the ranking.
 * selectedSide holds that choice; keys and taps on the strip's arrows flip it, paint highlights
 * it, and confirm acts on it. advanceTime accumulates animTime, which drawRoad turns into a
 * swinging shift of the arrows.
 */
package Raldeno;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CareerScreen extends ScreenBase {
  /**
   * Offsets rise from 0 to 4 and fall back, so cycling through them swings the arrows in and out
   * without a jump.
   */
  private int[] waveOffsets = new int[] {
          0, 1, 2, 3, 4, 3, 2, 1
  };
  /**
   * 0 picks the next race, 1 the ranking; every change is 1 - selectedSide, so it stays 0 or 1.
   */
  private int selectedSide = 0;
  private Sprite[] trackSprites = null;
  private String[] labelKeys = new String[] {
          "ID_CAREER_NEXT_RACE", "ID_CAREER_RANKING"
  };

  private static String[] trackIcons = new String[] {
          "/giant_ico.png", "/downhill_ico.png", "/slalom_ico.png"
  };
  /**
   * The constructor reads entries 0 to 11: tracks 0–3 get the slalom icon, 4–7 downhill and 8–11
   * giant.
   */
  private int[] trackIconIndex = new int[] {
          2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2
  };

  public final void update() {
  }

  public CareerScreen() {
    this.trackSprites = new Sprite[12];
    for (int i = 0; i < 12; i++) {
      // Championship.playerPlace later indexes this array, so it must stay between 0 and 11.
      this.trackSprites[i] = RaceTrack.getImageCache().loadOrGet(trackIcons[this.trackIconIndex[i]], 0, 0, null, null);
    }

    setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
    setHeader(new MessageBar(Application.texts.lookup("ID_CAREER_SCREEN_HEADER")));
  }

  public final void advanceTime(long elapsed) {
    this.animTime += elapsed;
  }

  public final void paint(Graphics g) {
    int centerX = Application.screenWidth / 2;
    // The icon centre sits 78 pixels (9 + 69) above the bottom edge.
    int centerY = Application.screenHeight - 9 - 69;

    // One-based place over 12, e.g. playerPlace 0 reads "1/12".
    drawText(g, Application.fontRegular.encode((new StringBuffer()).append(Championship.playerPlace + 1).append("/12").toString()),
             Application.screenWidth / 2, Application.screenHeight - 18 - 138 +
             3 * Application.fontRegular.getCellHeight() / 2,
             Graphics.HCENTER | Graphics.TOP, 0);

    // The country text is bottom-anchored a quarter font cell above the icon's top edge, so a
    // taller icon pushes it up.
    drawText(g, Application.texts.lookup((new StringBuffer()).append("ID_TRACK_COUNTRY_").append(Championship.playerPlace).toString()), centerX,
             centerY -
             this.trackSprites[Championship.playerPlace].image.getHeight() / 2 -
             Application.fontRegular.getCellHeight() / 4, Graphics.HCENTER | Graphics.BOTTOM, 0);

    // The anchor centres the icon on centerX, centerY, the same point the country label is placed
    // above.
    g.drawImage(this.trackSprites[Championship.playerPlace].image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    // Same y that handlePointerPressed uses for its hit band, so the drawn arrows and their tap
    // zones line up.
    drawRoad(g, Application.screenHeight - 18 - MenuImages.menuWhiteSquare.getHeight());
  }

  protected final boolean handlePointerPressed(int x, int y) {
    // The band is one arrow height tall, directly above the strip's baseline; taps within the
    // arrow width plus 5 pixels of either edge count.
    int top = Application.screenHeight - 18 - MenuImages.menuWhiteSquare.getHeight() - MenuImages.menuScrollArrows[0].getHeight();
    int bottom = top + MenuImages.menuScrollArrows[0].getHeight();

    if (y >= top && y <= bottom) {
      if (x <= MenuImages.menuScrollArrows[0].getWidth() + 5) {
        this.selectedSide = 1 - this.selectedSide;
        return true;
      }

      if (x >= Application.screenWidth - MenuImages.menuScrollArrows[0].getWidth() - 5) {
        this.selectedSide = 1 - this.selectedSide;
        return true;
      }
    }

    return false;
  }

  /**
   * Draws the strip with every image bottom-anchored on y: end caps, a fill drawn one pixel at a
   * time, a highlight on the selected half, arrows and labels.
   */
  private void drawRoad(Graphics g, int y) {
    int half = Application.screenWidth / 2;
    int third = Application.screenWidth / 3;

    g.drawImage(MenuImages.menuSmallIcons[2], 0, y, Graphics.LEFT | Graphics.BOTTOM);
    g.drawImage(MenuImages.menuSmallIcons[3], Application.screenWidth, y, Graphics.RIGHT | Graphics.BOTTOM);

    for (int x = MenuImages.menuSmallIcons[2].getWidth(); x < half; x++) {
      g.drawImage(MenuImages.menuSmallIcons[5], x, y, Graphics.LEFT | Graphics.BOTTOM);
    }

    for (int x = half; x <= Application.screenWidth - MenuImages.menuSmallIcons[3].getWidth(); x++) {
      g.drawImage(MenuImages.menuSmallIcons[5], x, y, Graphics.LEFT | Graphics.BOTTOM);
    }

    // Above 128 pixels, highlight tiles run from a sixth of the width to the middle, or from the
    // middle to five sixths; e.g. width 176 gives third 58, so 29 to 88 or 88 to 145.
    if (Application.screenWidth > 128) {
      if (this.selectedSide == 0) {
        g.drawImage(MenuImages.menuSmallIcons[1], half, y, Graphics.RIGHT | Graphics.BOTTOM);
        int end = half - MenuImages.menuSmallIcons[1].getWidth();

        for (int x = third / 2; x <= end;
             x += MenuImages.menuSmallIcons[4].getWidth()) {
          g.drawImage(MenuImages.menuSmallIcons[4], x, y, Graphics.LEFT | Graphics.BOTTOM);
        }
      } else {
        g.drawImage(MenuImages.menuSmallIcons[0], half, y, Graphics.LEFT | Graphics.BOTTOM);
        int end = 5 * (third / 2);

        for (int x = half + MenuImages.menuSmallIcons[0].getWidth(); x <= end; x += MenuImages.menuSmallIcons[4].getWidth()) {
          g.drawImage(MenuImages.menuSmallIcons[4], x, y, Graphics.LEFT | Graphics.BOTTOM);
        }
      }
    } else if (this.selectedSide == 0) {
      g.drawImage(MenuImages.menuSmallIcons[1], half, y, Graphics.RIGHT | Graphics.BOTTOM);
      int end = half - MenuImages.menuSmallIcons[1].getWidth();

      for (int x = 0; x <= end;
           x += MenuImages.menuSmallIcons[4].getWidth()) {
        g.drawImage(MenuImages.menuSmallIcons[4], x, y, Graphics.LEFT | Graphics.BOTTOM);
      }
    } else {
      g.drawImage(MenuImages.menuSmallIcons[0], half, y, Graphics.LEFT | Graphics.BOTTOM);
      int end = Application.screenWidth;

      for (int x = half + MenuImages.menuSmallIcons[0].getWidth(); x <= end; x += MenuImages.menuSmallIcons[4].getWidth()) {
        g.drawImage(MenuImages.menuSmallIcons[4], x, y, Graphics.LEFT | Graphics.BOTTOM);
      }
    }

    // Each offset lasts 4096/6, about 683 units of animTime.
    int offset = this.waveOffsets[(int)(this.animTime * 6L) / 4096 % this.waveOffsets.length];

    g.drawImage(MenuImages.menuScrollArrows[0], 0 + offset, y, Graphics.LEFT | Graphics.BOTTOM);
    // Shifted inward by the same offset, so both arrows move together.
    g.drawImage(MenuImages.menuScrollArrows[1], Application.screenWidth - offset, y, Graphics.RIGHT | Graphics.BOTTOM);

    int textY = y - (MenuImages.menuSmallIcons[0].getHeight() >> 1);

    if (Application.screenWidth > 128) {
      drawText(g, Application.texts.lookup(this.labelKeys[0]), Application.screenWidth / 3, textY, Graphics.HCENTER | Graphics.VCENTER, 2);

      drawText(g, Application.texts.lookup(this.labelKeys[1]), 2 * Application.screenWidth / 3, textY, Graphics.HCENTER | Graphics.VCENTER, 2);
    } else {
      drawText(g, Application.texts.lookup(this.labelKeys[0]), Application.screenWidth / 4, textY, Graphics.HCENTER | Graphics.VCENTER, 2);

      drawText(g, Application.texts.lookup(this.labelKeys[1]), 3 * Application.screenWidth / 4, textY, Graphics.HCENTER | Graphics.VCENTER, 2);
    }
  }

  protected final void leftAction() {
    // State is saved only while a race object exists.
    if (Application.getRace() != null) {
      Championship.saveState();
    }
    Application.getScreenManager().setScreen(new ChampionshipMenu());
  }

  protected final void confirm() {
    // A finished championship resets and drops its save before the end hint, whatever side is
    // selected.
    if (Championship.isFinished()) {
      Championship.reset();
      Championship.clearSavedState();
      HintScreen.show(new MainMenu(), HintScreen.HINT_END_OF_CHAMPIONSHIP, 1);
    } else if (this.selectedSide == 0) {
      TrackSelectScreen.selectedTrack = Championship.playerPlace;
      Application.getInstance().showLoading();
    } else if (this.selectedSide == 1) {
      Application.getScreenManager().setScreen(new ResultsScreen(this));
    }
  }

  protected final void keyReleased(int keyCode) {
  }

  protected final void keyPressed(int keyCode) {
    int action = canvas.getGameAction(keyCode);

    // Number keys 2, 8, 4, 6 and 5 override the device's game-action mapping.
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

    // Up and down do nothing; left and right both just toggle.
    switch (action) {
      case Canvas.LEFT:
        this.selectedSide = 1 - this.selectedSide;
        return;

      case Canvas.RIGHT:
        this.selectedSide = 1 - this.selectedSide;
        return;

      case Canvas.FIRE:
        confirm();
        return;
    }
  }
}
