package Raldeno;

/**
 * Class for credits menu screen.
 */
public final class CreditsScreen extends TextScreen {

 /**
  * Constructor. Sets up the screen.
  */
 public CreditsScreen () {
  // create display
  super(false);
  // update widget bounds
  this.update();
  // set header
  this.setHeader(new MessageBar(Application.texts.lookup("ID_AUTHORS")));
  // set text
  String names = Application.texts.lookup("GAME_TITLE");
  // The "+" inserts a line break for setText below.
  names += Application.fontRegular.encode("+");
  names += Application.texts.lookup("GAME_VERSION");
  names += Application.fontRegular.encode(" ");
  names += Application.fontRegular.encode(Application.version);
  names += Application.texts.lookup("ID_CREDITS_TEXT");
  // Version and credits lines are split on "+" as well.
  this.setText(names, "+");
  // set buttons
  this.setIcons(null, MenuImages.softButtonBack);
  // Only the right soft key is shown; it returns to the help menu.
  this.setTitles(null, Application.texts.lookup("SOFT_BUTTON_BACK"));
 }


 /**
  * {@inheritDoc}
  */
 protected final void leftAction () {
  // back to help menu
  Application.getScreenManager().setScreen(new HelpMenu());
 }


 /**
  * {@inheritDoc}
  */
 protected final void confirm () {

 }
}
