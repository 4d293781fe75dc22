/*
 * Builds a language selection list with seven entries. On confirm it loads the chosen language's
 * texts, records the index and refreshes the hints, fills in a default player name when none is
 * set, and returns to the title screen.
 */
package Raldeno;

public final class LanguageMenu extends ItemListPanel {

 /**
  * Constructor.
  */
 public LanguageMenu () {
  super();

  // add language entries
  this.addText(Application.texts.lookup("ID_LANGUAGE_ENGLISH"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_FRENCH"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_GERMAN"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_ITALIAN"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_SPANISH"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_PORTUGUESE"));
  this.addText(Application.texts.lookup("ID_LANGUAGE_BRASIL"));
  this.setIcons(MenuImages.softButtonOk, null);
  this.setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"), Application.texts.lookup("SOFT_BUTTON_BACK"));

  this.setHeader(new TextBanner(Application.texts.lookup("GAME_TITLE")));
 }


 public final void onSelect(int index) {
     // load the texts of the selected language
     if (index != 0) {
        // Index 0 keeps the text bundle already loaded; any other index loads the bundle entry
        // with that index.
        Application.texts = TextBundleLoader.load("/gameTexts.EEE", index);
     }
     OptionsMenu.languageIndex = index;
     Hud.updateHints();
     // The default name is looked up in the texts just selected, and is only set when no name
     // exists yet.
     if (NameEntryScreen.playerName == null || NameEntryScreen.playerName.length() == 0)
         NameEntryScreen.playerName = Application.texts.lookup("EDIT_PLAYERS_DEFAULT_PLAYER");

     Application.showTitle();
 }

 /**
  * {@inheritDoc}
  */
 protected final void leftAction () {
 }


 /**
  * {@inheritDoc}
  */
 protected final void confirm () {
  this.onSelect(this.selectedIndex);
 }
}
