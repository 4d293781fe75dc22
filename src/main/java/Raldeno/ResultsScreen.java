/*
 * Shows championship standings as a three-column table of place, name and credits for all 12
 * riders, sorted first and with the player's row selected. The confirm key returns to the parent
 * screen when one was given; with the no-argument constructor it does nothing.
 */
package Raldeno;

import java.util.Vector;

public final class ResultsScreen extends ScrollMenu 
{
    public ResultsScreen(ScreenBase parent)
    {
        this.parent  = parent;

        initResults();
    }

    public ResultsScreen()
    {
        initResults();
    }

    private void initResults()
    {
        columns = new Vector();
        columns.addElement(new ScrollColumn(614L, 4));
        columns.addElement(new ScrollColumn(1638L, 4));
        columns.addElement(new ScrollColumn(1843L, 1));

        labels.addElement(Application.fontRegular.encode(""));
        labels.addElement(Application.texts.getText("ID_RESULTS_NICK"));
        labels.addElement(Application.texts.getText("ID_RESULTS_CREDITS"));

        showLabels  = true;

        setHeader(new MessageBar(Application.texts.getText("ID_CHAMPIONSHIPS_RESULTS")));
        addRiderRows();

        setIcons(MenuImages.softButtonOk, null);
        setTitles(Application.texts.getText("SOFT_BUTTON_EXIT"),
            Application.texts.getText("SOFT_BUTTON_NEXT"));
    }

    /**
     * Championship.order maps each rank to a rider index. Rider 0 is the player and is shown under
     * the entered name instead of the localized rider name, whose key is built from
     * RaceTrack.counter and the rider index.
     */
    private void addRiderRows()
    {
        int playerRow   = -1;
        String name;
        int riderIndex;
        int credits;

        clearColumns();
        Championship.sortResults();
        for( int i = 0; i < 12; i++ )
        {
            riderIndex       = Championship.order[i];
            name = new String(Application.texts.getText("RIDER_NAME_" + RaceTrack.counter + "_" + riderIndex));

            if( riderIndex == 0 )
            {
                name = NameEntryScreen.playerName;
                playerRow = i;
            }
            
            credits = Championship.results[riderIndex];

            addCell(new TextCell(Application.fontRegular.encode(" " + (i + 1) + ". ")), 0);
            addCell(new TextCell(name), 1);
            addCell(new TextCell(Application.fontRegular.encode(credits + "")), 2);
        }

        // Stays -1 when rider 0 is not among the 12 ranks.
        setSelectedIndex(playerRow);
    }

    protected final void confirm()
    {
        if(parent != null)
            Application.getScreenManager().setScreen(parent);
    }

    protected final void leftAction()
    {
        
    }

    private ScreenBase parent;
}
