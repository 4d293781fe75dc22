/*
 * Main menu with six text entries whose order matches the indexes handled by onSelect. The three
 * game entries set MainMenu.nextMode (2, 3 or 5) and open a titled hint screen that leads on to
 * the next screen. The other three entries set the next screen directly.
 */
package Raldeno;

public final class MainMenu extends ItemListScreen
{
    public static int nextMode;

    public MainMenu()
    {
	// The order of these entries is the order of the switch cases in onSelect, so the two must
	// change together.
	addText(Application.texts.getString("ID_QUICK_START"));
	addText(Application.texts.getString("GAME_TYPE_CHAMPIONSHIPS"));
	addText(Application.texts.getString("GAME_TYPE_HOT_SEAT"));
	addText(Application.texts.getString("ID_OPTIONS"));
	addText(Application.texts.getString("ID_HELP"));
	addText(Application.texts.getString("ID_QUIT"));
	setIcons(MenuImages.softButtonOk, null);
	setTitles(Application.texts.getString("SOFT_BUTTON_SELECT"), Application.texts.getString("SOFT_BUTTON_BACK"));
	setHeader(new MessageBar(Application.texts.getString("ID_START")));
    }

    /**
     * The left soft key does nothing in this menu.
     */
    protected final void leftAction()
    {
    }

    protected final void confirm()
    {
	onSelect(this.selectedIndex);
    }

    public final void onSelect(int itemIdx)
    {
	switch (itemIdx)
	{
	    case 0:  // Quick Start
		MainMenu.nextMode = 2;
		NameEntryScreen.playerName = Application.texts.getString("EDIT_PLAYERS_DEFAULT_PLAYER");
		HintScreen.showTitled(new TrackSelectScreen(), "ID_QUICK_START", HintScreen.HINT_QUICK_RACE, 3);
		break;
	    case 1: // Championships

		MainMenu.nextMode = 3;
		// Without a saved championship, the player starts at name entry with the default name.
		// With a saved one, the player goes straight to the championship menu and the name is
		// taken from OptionsMenu.languageCode.
		if(!Championship.hasSavedState())
		{
		    NameEntryScreen.playerName = Application.texts.getString("EDIT_PLAYERS_DEFAULT_PLAYER");
		    HintScreen.showTitled(new NameEntryScreen(), "GAME_TYPE_CHAMPIONSHIPS", HintScreen.HINT_CHAMPIONSHIP, 3);
		} else {
		    NameEntryScreen.playerName = OptionsMenu.languageCode;
		    HintScreen.showTitled(new ChampionshipMenu(), "GAME_TYPE_CHAMPIONSHIPS", HintScreen.HINT_CHAMPIONSHIP, 3);
		}
		
		break;
	    case 2:  // Hot Seat
		// Race results are cleared before a hot seat game, before the player count is chosen.
		RaceResultsScreen.reset();
		MainMenu.nextMode = 5;
		HintScreen.showTitled(new PlayerCountMenu(), "GAME_TYPE_HOT_SEAT", HintScreen.HINT_HOT_SEAT, 3);
		break;
	    case 3: // Options
		Application.getScreenManager().setScreen(new OptionsMenu());
		break;
	    case 4: // Help
		Application.getScreenManager().setScreen(new HelpMenu());
		break;
	    case 5: // Quit
		Application.getScreenManager().setScreen(new QuitDialog());
		break;
	}
    }
}
