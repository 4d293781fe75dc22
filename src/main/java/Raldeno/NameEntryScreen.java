/*
 * Asks the player to type a name using the text entry inherited from TextInputScreen, with yes/no
 * titles and ok/back icons. Confirming an empty name opens an info screen whose parent is this
 * one. A non-empty name is stored and starts a fresh championship on the career screen.
 */
package Raldeno;

public final class NameEntryScreen extends TextInputScreen {
    public static String playerName = null;

    public NameEntryScreen() {
        super(playerName);
        setTitles(Application.texts.lookup("ID_YES"), Application.texts.lookup("ID_NO"));
        setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
        setHeader(new MessageBar(Application.texts.lookup("ID_ENTER_PLAYER_NAME")));
    }

    @Override
    protected final void onLeftKey() {
        HintScreen.show(this, HintScreen.HINT_CHAMPIONSHIP, 3);
    }

    @Override
    protected final void onConfirm() {
        if (text.length() < 1) {
            TextScreen infoScreen = new TextScreen(false, this);
            infoScreen.setHeader(new MessageBar(Application.texts.lookup("ID_INFO")));
            infoScreen.setIcons(MenuImages.softButtonOk, null);
            // An encoded "+" is appended to the message, and setText then receives "+" as its
            // break marker.
            String msg = Application.texts.lookup("ID_EMPTY_STRING_TEXT") + Application.fontRegular.encode("+");
            infoScreen.update();
            infoScreen.setText(msg, "+");
            Application.getScreenManager().setScreen(infoScreen);
        } else {
            // The chained assignment stores the name in both playerName and
            // OptionsMenu.languageCode. Any later NameEntryScreen passes playerName to its super
            // constructor.
            OptionsMenu.languageCode = playerName = text;
            Championship.reset();
            Championship.playerPlace = 0;
            Application.getScreenManager().setScreen(new CareerScreen());
        }
    }

    @Override
    protected final void onKeyPress(int key) {
    }
}
