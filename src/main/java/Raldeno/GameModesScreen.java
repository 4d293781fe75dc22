/*
 * Help page that shows the game modes text under its header, with a Back title and icon in the
 * second soft key slot; leftAction opens a new HelpMenu and confirm does nothing.
 */
package Raldeno;

/**
 * Help page on the game modes.
 */
public final class GameModesScreen extends TextScreen {

 public GameModesScreen () {
  super(true);
  this.update();
  this.setHeader(new MessageBar(Application.texts.lookup("HELP_MENU_GAME_MODES")));
  this.setText(Application.texts.lookup("HELP_GAME_MODES_TEXT"), "+");
  this.setIcons(null, MenuImages.softButtonBack);
  this.setTitles(null, Application.texts.lookup("SOFT_BUTTON_BACK"));
 }


 protected final void leftAction () {
  // back to help menu
  Application.getScreenManager().setScreen(new HelpMenu());
 }


 protected final void confirm () {
 }
}
