/*
 * Builds a three-entry help list on the shared list screen and sends each selection to its own
 * screen. Entry 0 builds a TextScreen in place with the controls text, while entries 1 and 2 open
 * GameModesScreen and CreditsScreen. Back goes to MainMenu when gameCanvas.state is 3 and to
 * PauseMenu in every other state.
 */
package Raldeno;

public final class HelpMenu extends ItemListScreen
{
	public HelpMenu()
	{
		// The order of these three calls fixes the indices onSelect tests: 0 controls, 1 game
		// modes, 2 authors.
		addText(Application.texts.lookup("HELP_MENU_CONTROLS"));
		addText(Application.texts.lookup("HELP_MENU_GAME_MODES"));
		addText(Application.texts.lookup("ID_AUTHORS"));
		
		setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
		setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"), Application.texts.lookup("SOFT_BUTTON_BACK"));
		if (Application.gameCanvas.state == 3)
		{
			setHeader(new MessageBar(Application.texts.lookup("ID_HELP")));
		}
		else
		{
			setHeader(new MessageBar(Application.texts.lookup("ID_HELP")));
		}
	}
	
	public final void onSelect(int index)
	{
		if (index == 0) //controls
		{
			TextScreen screen = new TextScreen(true, this);
			String helpText = "";
			
			switch (index)
			{
				case 0: screen.setHeader(new MessageBar(Application.texts.lookup("HELP_MENU_CONTROLS"))); break;
			}
			switch (index)
			{
				case 0: helpText = Application.texts.lookup("HELP_CONTROLS"); break;
			}			
			
			screen.setIcons(null, MenuImages.softButtonBack);
			screen.setTitles("", Application.texts.lookup("SOFT_BUTTON_BACK"));
			screen.update();
			// "+" is the line-break marker inside the looked-up help text, as QuitDialog also
			// passes it.
			screen.setText(helpText, "+");
			Application.getScreenManager().setScreen(screen);
		}
		else if (index == 1)
		{
			Application.getScreenManager().setScreen(new GameModesScreen());
		}
		else if (index == 2)
		{
			Application.getScreenManager().setScreen(new CreditsScreen());
		}
	}
	
    protected final void leftAction()
    {
        // Only state 3 leads to MainMenu; every other state value returns to PauseMenu.
        if (Application.gameCanvas.state != 3)
		{
			Application.getScreenManager().setScreen(new PauseMenu());
		}
		else
		{
			Application.getScreenManager().setScreen(new MainMenu());
		}
    }
	
	protected final void confirm()
    {
		// Confirm goes through onSelect with the current row, the same path as the FIRE key.
		onSelect(selectedIndex);
    }
}
