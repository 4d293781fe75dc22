/*
 * Plays hot seat mode through the real game: the menu path and player count limits, races taken in
 * turn whose times land in the world's slotPos array, and the result lists and congratulation read
 * back by reflection. The glyph text of those lists is turned back into plain text to compare.
 * Both tests start and end on the main menu, so neither depends on the other running first.
 */
package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class HotSeatTest
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    /** MainMenu -> Hot seat -> hint -> PlayerCountMenu. */
    private static void toPlayerCount() throws Exception
    {
        // Two DOWNs pick the main menu's third entry, hot seat.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("PlayerCountMenu");
    }

    private static void keys(int code, int times) throws Exception
    {
        for (int i = 0; i < times; i++)
        {
            Game.key(code);
        }
    }

    /** Glyph text back to plain text, through the game's own font mapping. */
    private static String plain(String glyphs) throws Exception
    {
        StringBuilder out = new StringBuilder();
        for (char g : glyphs.toCharArray())
        {
            // Scans printable ASCII, 32 to 126, for the character whose encoding starts with this
            // glyph; a glyph with no match comes out as 127.
            char c = 32;
            while (c < 127 && Game.encode("" + c).charAt(0) != g)
            {
                c++;
            }
            out.append(c);
        }
        return out.toString().trim();
    }

    private static Object results() throws Exception
    {
        // The race step running now, which the callers expect to be RaceResultsScreen.
        return Game.get(Game.get("Application.race"), "scene");
    }

    /** The rows of the result list shown now, "name=time" each. */
    private static String rows() throws Exception
    {
        // Column 1 holds the names and column 2 the times; the row order is the list's order.
        Vector columns = (Vector) Game.get(Game.get(results(), "timesList"), "columns");
        Vector names = (Vector) Game.get(columns.elementAt(1), "cells");
        Vector times = (Vector) Game.get(columns.elementAt(2), "cells");
        StringBuilder out = new StringBuilder();
        for (int r = 0; r < names.size(); r++)
        {
            out.append(r == 0 ? "" : ", ").append(plain((String) Game.get(names.elementAt(r), "text")))
                .append('=').append(plain((String) Game.get(times.elementAt(r), "text")));
        }
        return out.toString();
    }

    /** Next results step; after the standings, the congratulation text. */
    private static String congratulation() throws Exception
    {
        StringBuilder out = new StringBuilder();
        for (Object line : (Vector) Game.get(Game.get(results(), "resultsScreen"), "lines"))
        {
            out.append(out.length() == 0 ? "" : " ").append(plain((String) line));
        }
        return out.toString();
    }

    private static String row(int player, int[] slots) throws Exception
    {
        // Player n's expected row, with the time of slot n-1, the slot TimeFormat fills on that
        // player's turn.
        return "Player " + player + "=" + Game.call(Game.type("Hud"), "formatTime", (long) slots[player - 1]);
    }

    /** "Press a key to start" for the player of this round, then the countdown to the race. */
    private static void start(int round) throws Exception
    {
        Game.waitScene("RaceScene");
        // RaceScene's constructor sets roundIndex, so this checks whose turn the game shows.
        assertEquals(round, Game.get(Game.world(), "roundIndex"));
        Game.key(Game.FIRE);
        Game.waitScene("CountdownScreen");
        Game.waitScene("TimeFormat");
    }

    @Test
    public void twoPlayersRaceInTurnOnOneTrackToTheResults() throws Exception
    {
        toPlayerCount();
        keys(Game.LEFT, 3);
        assertEquals(2, Game.get("PlayerCountMenu.playerCount"));
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        Game.key(Game.SOFT_LEFT);
        start(1);
        Game.drive();
        // The live array: the game writes each player's time into it, so later reads see the new
        // values.
        int[] slots = (int[]) Game.get(Game.world(), "slotPos");
        // Round 2 appears only after player 1's finished run has stored its time in slot 0.
        start(2);
        int first = slots[0];
        // Milliseconds; the upper bound is drive's four minute limit.
        assertTrue("player 1's time " + first, first > 5000 && first < 240000);

        // Restart from the pause menu gives player 2 a new run; player 1's time stays.
        Thread.sleep(1000);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        // DOWN picks the pause menu's second entry, which restarts the run for the same player.
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        start(2);
        Game.drive();
        Game.waitScene("RaceResultsScreen");
        assertEquals(first, slots[0]);
        int second = slots[1];
        assertTrue("player 2's time " + second, second > 5000 && second < 240000);

        // Rows go fastest first; equal times put player 1 first, as the winner check below also
        // does.
        String byTime = first <= second ? row(1, slots) + ", " + row(2, slots) : row(2, slots) + ", " + row(1, slots);
        assertEquals(byTime, rows());
        Game.key(Game.SOFT_LEFT);
        // The second results step shows the same order; the third gives the congratulation.
        assertEquals(byTime, rows());
        Game.key(Game.SOFT_LEFT);
        assertEquals("Congratulations! Winner: Player " + (first <= second ? 1 : 2), congratulation());
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    @Test
    public void playerCountStaysInTwoToFiveAndResultsGoByTime() throws Exception
    {
        toPlayerCount();
        keys(Game.LEFT, 4);
        // One LEFT past 2 and one RIGHT past 5 leave the count unchanged.
        Game.key(Game.LEFT);
        assertEquals(2, Game.get("PlayerCountMenu.playerCount"));
        keys(Game.RIGHT, 4);
        assertEquals(5, Game.get("PlayerCountMenu.playerCount"));
        Game.key(Game.RIGHT);
        assertEquals(5, Game.get("PlayerCountMenu.playerCount"));
        // Back shows the hint again, whose Back goes to the main menu.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("MainMenu");

        toPlayerCount();
        // Two LEFTs from the 5 set above leave three players, matching the three times below.
        keys(Game.LEFT, 2);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        // Back from track selection returns to the player count, and going forward again opens the
        // race at round 1.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PlayerCountMenu");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        assertEquals(1, Game.get(Game.world(), "roundIndex"));

        // Three players' times as their runs leave them, the second the fastest; the other slots
        // hold the championship riders' times, which are not in a hot seat.
        int[] slots = (int[]) Game.get(Game.world(), "slotPos");
        slots[0] = 30000;
        // Players 2, 3 and 1 hold 20000, 25000 and 30000, so that is the expected order; slot 3's
        // 10000 is faster yet must stay off the list.
        slots[1] = 20000;
        slots[2] = 25000;
        slots[3] = 10000;
        // Sets the results step directly, skipping the three runs.
        Game.call(Game.get("Application.race"), "setScene", Game.type("RaceResultsScreen").newInstance());
        String byTime = row(2, slots) + ", " + row(3, slots) + ", " + row(1, slots);
        assertEquals(byTime, rows());
        Game.key(Game.SOFT_LEFT);
        assertEquals(byTime, rows());
        Game.key(Game.SOFT_LEFT);
        assertEquals("Congratulations! Winner: Player 2", congratulation());
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }
}
