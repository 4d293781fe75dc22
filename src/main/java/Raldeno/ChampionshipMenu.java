/*
 * Championship menu offering a new career or continuing the current one, with Back returning to
 * the main menu.
 */
package Raldeno;

public final class ChampionshipMenu extends ItemListScreen {
  public ChampionshipMenu() {
    setHeader(new MessageBar(Application.texts.lookup("GAME_TYPE_CHAMPIONSHIPS")));
    addText(Application.texts.lookup("ID_NEW_CAREER"));
    addText(Application.texts.lookup("ID_CONTINUE"));

    setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
    setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"),
              Application.texts.lookup("SOFT_BUTTON_BACK"));
  }

  /**
   * Restores the constructor's soft buttons whenever the screen is entered again.
   */
  public final void onEnter() {
    setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
    setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"),
              Application.texts.lookup("SOFT_BUTTON_BACK"));
  }

  public final void onSelect(int index) {
    switch (index) {
      case 0:
        Application.getScreenManager().setScreen(new ResetDataMenu(1));
        return;

      case 1:
        try {
          // Continue copies the round count into RaceTrack.counter, ignoring any exception, before
          // opening the career screen.
          RaceTrack.counter = Championship.roundCount;
        } catch (Exception e) {}
        Application.getScreenManager().setScreen(new CareerScreen());
    }

  }

  protected final void leftAction() {
    Application.getScreenManager().setScreen(new MainMenu());
  }

  protected final void confirm() {
    // Confirm acts on the highlighted row exactly as selecting it would.
    onSelect(this.selectedIndex);
  }
}
