/*
 * A yes or no prompt before resetting saved data, whose meaning depends on where it was opened
 * from. Yes resets the career or the unlocks, and no returns to the screen that opened it.
 */
package Raldeno;

public final class ResetDataMenu extends TextScreen
{
    public ResetDataMenu( int type )
    {
        super(false);
        this.type = type;

        update();

        String text = Application.texts.getText("RESET_GAME_DATA");

        setText(text, "+");

        setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
        setTitles(Application.texts.getText("ID_YES"), Application.texts.getText("ID_NO"));
        
        setHeader(new MessageBar(Application.texts.getText("GAME_TYPE_CHAMPIONSHIPS")));
    }

    protected final void leftAction()
    {
        // Returns to where the prompt came from: type 0 goes back to Options, and any other type
        // to the main menu.
        Application.getScreenManager().setScreen(type == 0 ? (ScreenBase) new OptionsMenu() : new MainMenu());
    }

    /**
     * Type 1 (from the championship) starts a new career; type 0 (from Options) clears the unlocks.
     */
    protected final void confirm()
    {
        if( type == 1 )
        {  
            NameEntryScreen.playerName = Application.texts.getText("EDIT_PLAYERS_DEFAULT_PLAYER");
            Championship.reset();

            // The reset career state is saved only when a race object exists.
            if(Application.race != null)
                Championship.saveState();
            Application.getScreenManager().setScreen(new NameEntryScreen());
        }
        else
        {
            Application.saveManager.reset();
            Application.getScreenManager().setScreen(new OptionsMenu());
        }
    }

    private int type = 1;

    
}
