/*
 * The pause menu shown over a paused race, with five items whose index constants follow the order
 * in which they are added. Building it stops the music. Choosing an item either resumes or
 * restarts the race and clears the screen, or opens help, options or the abort prompt.
 */
package Raldeno;

public final class PauseMenu extends ItemListScreen                         
{
    public PauseMenu()
    {              
        addText(Application.texts.getText("ID_MENU_RESUME"));
        addText(Application.texts.getText("ID_MENU_RESTART"));
        addText(Application.texts.getText("ID_HELP"));
        addText(Application.texts.getText("ID_OPTIONS"));
        addText(Application.texts.getText("ID_MAIN_MENU"));

        setIcons(MenuImages.softButtonOk, null);

        setTitles(Application.texts.getText("SOFT_BUTTON_SELECT"),
                  Application.texts.getText("SOFT_BUTTON_EXIT"));

        setHeader(new MessageBar(Application.texts.getText("ID_PAUSE_MENU")));

        Application.stopMusic();
    }   

    /**
     * Puts the back icon on the right soft key each time the menu is entered; the constructor
     * leaves it empty.
     */
    protected final void onEnter()
    {
        setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
        setTitles(Application.texts.getText("SOFT_BUTTON_SELECT"),
                  Application.texts.getText("SOFT_BUTTON_EXIT"));
    } 

    public final void onSelect(int itemIndex)
    {
        switch (itemIndex) 
        {
            // playMusic reopens the track from the resource, because the constructor's stopMusic
            // has already closed the old player.
            case RESUME_ITEM:
                Application.getRace().unpause();
                Application.getScreenManager().setScreen(null);

                Application.playMusic("/skiJump.mid");

                break;
            case RESTART_ITEM:
 
                // The restart call depends on the last chosen mode: 2 quick race, 3 championship
                // and 5 hot seat. Any other mode skips it but still installs a new scene for the
                // current track, group and round.
                if( MainMenu.nextMode == 2 )
                { 
                    Championship.startQuickRace(0);
                }
                else if( MainMenu.nextMode == 3 )
                {
                    Championship.startChampionshipRace(0);
                }
                else if( MainMenu.nextMode == 5 )
                {
                    Championship.startHotSeatRace(0);
                }
                
                Application.getRace().setScene(new RaceScene(Championship.trackIndex, Championship.groupIndex, Application.world.roundIndex));
                Application.getRace().unpause();
                Application.getScreenManager().setScreen(null);

                Application.playMusic("/skiJump.mid");

                break;    
            case HELP_ITEM:
                Application.getScreenManager().setScreen(new HelpMenu());
                break;
            case OPTIONS_ITEM:
                Application.getScreenManager().setScreen(new OptionsMenu());
                break;
            case MAIN_MENU_ITEM:
                Application.getScreenManager().setScreen(new AbortGameScreen());
                break;
        }
    }    

    /**
     * Left empty, so the right soft key does nothing on this menu.
     */
    protected final void leftAction()
    {
        
    }

    protected final void confirm()
    {
        onSelect(selectedIndex);
    }

    private static final int RESUME_ITEM    = 0;
    private static final int RESTART_ITEM   = 1;
    private static final int HELP_ITEM      = 2;
    private static final int OPTIONS_ITEM   = 3;
    private static final int MAIN_MENU_ITEM = 4;
}
