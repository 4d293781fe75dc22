package Raldeno;

/**
 * Class for abort game menu screen.
 */
public final class AbortGameScreen extends TextScreen {

 /**
  * Constructor. Sets up the screen.
  */
 public AbortGameScreen () {
  // create screen
  super(false);
  // update widget bounds
  this.update();
  // set header
  this.setHeader(new MessageBar(Application.texts.lookup("ID_QUIT")));
  // set text
  String texts = Application.texts.lookup("ABORT_GAME_TEXT");
  // The "+" character marks line breaks in the localized text.
  this.setText(texts, "+");
  // set buttons
  this.setTitles(Application.texts.lookup("ID_YES"), Application.texts.lookup("ID_NO"));
  // Left is the "yes" key, which calls confirm; right is "no", which calls leftAction.
  this.setIcons(MenuImages.softButtonOk, MenuImages.softButtonCancel);
 }


 /**
  * {@inheritDoc}
  */
 protected final void leftAction () {
  // back to game menu
  Application.getScreenManager().setScreen(new PauseMenu());
 }


 /**
  * {@inheritDoc}
  */
 protected final void confirm () {
  // save championship state
  if (MainMenu.nextMode == 3)
   Championship.saveState();

  // exit to title screen
  Application.getScreenManager().setScreen((ScreenBase) null);
  // The title screen is cleared before the race restarts, so no menu screen stays active.
  Application.showMainMenu();
 }
}
