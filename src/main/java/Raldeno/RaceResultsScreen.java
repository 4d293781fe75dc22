package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Two-phase results screen: round times first, then standings and a congratulation page, and a
 * final key press leaves the results.
 */
public final class RaceResultsScreen implements GameScreen {

    /**
     * Contains the round times.
     */
    private RoundTimesList timesList;
    
    /**
     * Screen which contains the congratulation text.
     */
    private TextScreen resultsScreen;
    
    /**
     * Name of single player mode winner.
     */
    private String winnerName = new String();
    
    /**
     * List of round results.
     */
    private static Vector results = new Vector();
    
    /**
     * List of labels.
     */
    private static Vector labels = new Vector();

    /**
     * List of results.
     */
    private static Vector values = new Vector();
    
    /**
     * Display phase.
     * 0   Displays round times.
     * 1   Displays race results.
     */
    private int phase = 0;
    
    
    /**
     * Current round counter during single player mode.
     */
    public static int roundCounter = 0;
    
    
    /**
     * Resets the round results list for a whole new championship.
     * Call this before doing any rounds.
     */
    public static void reset () {
        // Only results is cleared; labels and values are refilled on each load.
        roundCounter = 0;
        results.removeAllElements();
    }
    
    
    /**
     * {@inheritDoc}
     */
    public final boolean isFinished () {
        return true;
    }
    

    /**
     * {@inheritDoc}
     */
    public final void load () {
        // render round times
        phase = 0;
        // labels and values are static, so they are shared by all instances and must be emptied
        // before refilling.
        labels.removeAllElements();
        values.removeAllElements();
        int slot;
        int s;
        Application.world.sortSlots();
        // Rows follow the sorted slot order, so row 0 is the leading slot.
        int count = Application.world.sortOrder.length;
        for (s = 0; s < count; s++) {
            slot = Application.world.sortOrder[s];
            // Players are labeled with a default name plus a 1-based slot number.
            String line = new String(
                Application.texts.lookup("EDIT_PLAYERS_DEFAULT_PLAYER") + Application.fontRegular.encode(" " + (slot+1)));
            long lapTime = Application.world.slotPos[slot];
            labels.addElement(line);
            values.addElement(TimeFormat.format(lapTime));
        }
        this.timesList = new RoundTimesList("ID_ROUND_TIMES");
        this.timesList.update();
        this.timesList.addRows(labels, values);
    }
    

    /**
     * {@inheritDoc}
     */
    public final void paint(Graphics g) {
        // The pause menu draws over the race, so painting is skipped while paused.
        if (Application.getRace().isPaused()) return;
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(-16316665);
        g.fillRect(0,
                Application.screenHeight - Application.world.horizonOffset,
                Application.screenWidth, Application.world.horizonOffset
        );        
        if (this.timesList != null)
            this.timesList.render(g);
        if (this.resultsScreen != null)
            this.resultsScreen.render(g);
        // draw title bar
        g.setClip(0, 0, Application.screenWidth, Application.screenHeight);
        g.setColor(0xAE4008);
        // The 18-pixel bottom bar sits behind the soft-key icons.
        g.fillRect(0, Application.screenHeight - 18, Application.screenWidth, 18);
        // draw side buttons
        SideButtonPainter.drawSideButtons(g, MenuImages.softButtonOk, null);
    }


    /**
     * {@inheritDoc}
     */
    public final void onShow () {
        load();
    }


    public final void onHide () {
    }


    /**
     * {@inheritDoc}
     */
    public final void onKey(int keyCode) {
        // if the pause menu is displayed
        if (Application.getRace().isPaused()) {
            // Keys belong to the pause menu while it is shown.
            return;
        }
        
        // The left soft key and FIRE both advance; a key mapped to both would advance twice.
        if (keyCode== Application.softKeyLeft)
            this.advance();
        
        int gameAction = Application.gameCanvas.getGameAction(keyCode);
        if (gameAction == Canvas.FIRE)
            this.advance();
    }
    
    
    /**
     * Each call moves one step: phase 0 to standings, then the congratulation text, then the next
     * championship race or the menu.
     */
    private void advance () {
        // advance to phase 1
        if (phase == 0) {
            phase = 1;
            labels.removeAllElements();
            values.removeAllElements();
            int slot;
            int s;
            Application.world.sortSlots();
            int count = Application.world.sortOrder.length;
            for (s = 0; s < count; s++) {
                slot = Application.world.sortOrder[s];
                String line = new String(
                    Application.texts.lookup("EDIT_PLAYERS_DEFAULT_PLAYER") + Application.fontRegular.encode(" " + (slot+1)));
                long lapTime = Application.world.slotPos[slot];
                // The first sorted entry is taken as the winner for the congratulation text.
                if (s == 0) this.winnerName = line;
                labels.addElement(line);
                values.addElement(TimeFormat.format(lapTime));
            }
            this.timesList = new RoundTimesList("ID_ROUND_TIMES");
            this.timesList.setHeader(new MessageBar(Application.texts.lookup("ID_RACE_RESULTS")));
            this.timesList.update();
            this.timesList.addRows(labels, values);
            return;
        }
        
        // show the results screen if it is not displayed yet
        if (this.resultsScreen == null) {
            this.resultsScreen = new TextScreen(false);
            this.resultsScreen.setHeader(
                    new MessageBar(Application.texts.lookup("ID_RACE_RESULTS")));
            this.resultsScreen.update();
            String line = Application.texts.lookup("ID_HS_CONGRATULATION")
                        + this.winnerName + Application.fontRegular.encode("+");
            this.resultsScreen.setText(line, "+");
            // Dropping the list leaves only the text screen painted.
            this.timesList = null;
        } else {
            // The third press leaves the results: to the next championship race, else to the menu.
            if (MainMenu.nextMode == 3)
                Application.startNextRace();
            else
                Application.showMainMenu();
        }
    }


    /**
     * {@inheritDoc}
     */
    public final void update(long timeDelta) {
        // Only the list animates; the text screen receives no time updates.
        if (this.timesList != null)
            this.timesList.advanceTime(timeDelta);
    }

}
