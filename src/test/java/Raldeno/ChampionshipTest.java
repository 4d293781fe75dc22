/*
 * Plays the championship through the real game by keys and reflection: name entry, a race with its
 * points and unlocks, the standings, saving and continuing, and the end after the last race. Tests
 * run in name order against one running game and its shared statics, such as Championship.results,
 * which most tests overwrite. The second test shows MainMenu itself because the first leaves
 * CareerScreen.
 */
package Raldeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The championship: name, race, points, standings, saved game, unlocks and the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest
{
    private interface Step
    {
        void run() throws Exception;
    }

    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    /** Runs a step from the test thread while the frame loop stands still. */
    private static void held(Step step) throws Exception
    {
        // Sets the paused flag on the Application instance; the 150 ms sleep gives the frame loop
        // time to see it before the step runs.
        Object app = Game.get("Application.instance");
        Game.set(app, "paused", true);
        Thread.sleep(150);
        try
        {
            step.run();
        }
        finally
        {
            // Cleared in finally, so a failing step does not leave the game paused for the tests
            // after it.
            Game.set(app, "paused", false);
        }
    }

    private static void show(String screen) throws Exception
    {
        Object s = Game.type(screen).getConstructor().newInstance();
        held(() -> Game.call(Game.get("Application.screenManager"), "setScreen", s));
    }

    private static void keys(String typed) throws Exception
    {
        // Each character is sent as its own key code, so '*' and the digits reach
        // TextInputScreen.keyPressed as the characters it compares against.
        for (char c : typed.toCharArray())
        {
            Game.key(c);
        }
    }

    private static int[] results() throws Exception
    {
        // The game's live array, so System.arraycopy into it changes the points the game reads.
        return (int[]) Game.get("Championship.results");
    }

    private static Class<?> championship() throws Exception
    {
        return Game.type("Championship");
    }

    @Test
    public void championshipRaceFromTheMainMenuBooksPointsAndOpensRaceTwo() throws Exception
    {
        // DOWN then FIRE picks the main menu's second entry, whose hint screen leads to name
        // entry.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("NameEntryScreen");
        keys("******552"); // "Player" deleted, then 5 5 = K, 2 = A
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("CareerScreen");
        assertEquals(Game.encode("KA"), Game.get("NameEntryScreen.playerName"));
        assertEquals(0, Game.get("Championship.playerPlace"));

        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        Game.key(Game.FIRE);
        Game.waitScene("TimeFormat");
        Game.drive();
        Game.waitScene("RaceResultsScreen");
        int[] order = (int[]) Game.get(Game.world(), "sortOrder");
        int[] points = (int[]) Game.get("Championship.placementPoints");
        // Each rider placed k must hold exactly placementPoints[k], which only works because every
        // rider entered this race on zero points.
        for (int k = 0; k < 12; k++)
        {
            assertEquals("rider placed " + k, points[k], results()[order[k]]);
        }
        assertTrue(((boolean[]) Game.get("UnlockStore.unlocked"))[1]);

        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("CareerScreen");
        assertEquals(1, Game.get("Championship.playerPlace"));

        Game.key(Game.RIGHT);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("ResultsScreen");
        int place = (Integer) Game.call(championship(), "findPlayerPlace");
        // The standings list opens with the player's row selected, at the place findPlayerPlace
        // computes; column 1 of the list holds the names.
        assertEquals(place, Game.get(Game.shown(), "selectedIndex"));
        Object names = ((Vector<?>) Game.get(Game.shown(), "columns")).elementAt(1);
        assertEquals(Game.encode("KA"), Game.get(((Vector<?>) Game.get(names, "cells")).elementAt(place), "text"));
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("CareerScreen");
    }

    @Test
    public void continueReadsTheSavedRaceBackAndOpensItFromTheMenu() throws Exception
    {
        int[] saved = {9, 20, 0, 14, 0, 0, 0, 0, 0, 0, 0, 3};
        System.arraycopy(saved, 0, results(), 0, 12);
        Game.set("Championship.playerPlace", 4);
        // The name is saved from OptionsMenu.languageCode, so the name read back at the end must
        // equal this value.
        Game.set("OptionsMenu.languageCode", Game.encode("ZOE"));
        Game.call(championship(), "saveState");
        // reset before load makes the checks below prove the values came from the store, not from
        // memory.
        Game.call(championship(), "reset");
        Game.call(championship(), "load");
        assertEquals(4, Game.get("Championship.playerPlace"));
        assertArrayEquals(saved, results());

        show("MainMenu");
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("ChampionshipMenu");
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("CareerScreen");
        assertEquals(4, Game.get("Championship.playerPlace"));
        assertEquals(Game.encode("ZOE"), Game.get("NameEntryScreen.playerName"));
    }

    @Test
    public void endAfterRaceTwelveShowsTheFinalPlaceAndClearsTheSavedChampionship() throws Exception
    {
        // The player (index 0) ends fourth: hint 100 + place.
        int[] last = {50, 60, 0, 70, 0, 0, 0, 0, 80, 0, 0, 0};
        // Riders 8, 3 and 1 have 80, 70 and 60 points, more than the player's 50, so the player's
        // place is 4 and the hint 104.
        System.arraycopy(last, 0, results(), 0, 12);
        // Place 11 marks the last of the twelve races, so startNextRace ends the championship
        // instead of starting another race.
        Game.set("Championship.playerPlace", 11);
        Game.call(championship(), "saveState");
        held(() -> Game.call(Game.type("Application"), "startNextRace"));
        Game.waitScreen("HintScreen");
        assertEquals(104, Game.get(Game.shown(), "hint"));
        assertEquals(-1, Game.get("Championship.playerPlace"));
        // Ending the championship resets the place to -1 and every rider's points to zero.
        assertArrayEquals(new int[12], results());
        // With a place in memory, only a deleted GameState store makes this false.
        Game.set("Championship.playerPlace", 0);
        assertFalse((Boolean) Game.call(championship(), "hasSavedState"));
        Game.set("Championship.playerPlace", -1);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    @Test
    public void nameEntryTypesMultiTapDeletesAndRefusesTheEmptyName() throws Exception
    {
        Game.set("NameEntryScreen.playerName", null);
        show("NameEntryScreen");
        Object entry = Game.shown();
        // Five taps on 2 run A, B, C, 2 and back to A; after a pause 2 starts a new letter.
        keys("22222");
        // 1200 ms passes the one second multi-tap window, so the next 2 adds a new A; 3 then adds
        // D and '*' removes it, leaving AA.
        Thread.sleep(1200);
        keys("2" + "3" + "*");
        assertEquals(Game.encode("AA"), Game.get(entry, "text"));
        keys("***");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TextScreen");
        Vector<?> lines = (Vector<?>) Game.get(Game.shown(), "lines");
        String message = Game.call(Game.get("Application.texts"), "lookup", "ID_EMPTY_STRING_TEXT").toString();
        // The message is wrapped into lines, so only its first line is compared, as a prefix.
        assertTrue(message.startsWith(lines.elementAt(0).toString()));
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("NameEntryScreen");
        assertEquals(entry, Game.shown());
    }

    @Test
    public void standingsSortByPointsAndTiesGoToTheLowerRider() throws Exception
    {
        int[] points = {5, 9, 5, 0, 9, 1, 0, 0, 0, 0, 0, 12};
        System.arraycopy(points, 0, results(), 0, 12);
        // The player's 5 points sit below rider 11's 12 and the 9 of riders 1 and 4, giving place
        // index 3; rider 0 ties rider 2 and is listed first, and riders on 0 keep ascending order.
        assertEquals(3, Game.call(championship(), "findPlayerPlace"));
        assertArrayEquals(new int[] {11, 1, 4, 0, 2, 5, 3, 6, 7, 8, 9, 10}, (int[]) Game.get("Championship.order"));
    }

    @Test
    public void unlocksAreSavedAndReadBack() throws Exception
    {
        boolean[] unlocked = (boolean[]) Game.get("UnlockStore.unlocked");
        Class<?> store = Game.type("UnlockStore");
        Game.call(store, "resetUnlocks");
        Game.call(store, "unlockLevel", 4);
        Game.call(store, "unlockLevel", 11);
        boolean[] expected = unlocked.clone();
        assertTrue(expected[0] && expected[5]);
        Game.call(Game.get("Application.saveManager"), "save");
        Game.call(store, "resetUnlocks");
        Game.call(Game.get("Application.saveManager"), "loadResults");
        // Compares the array obtained before loading, so loadResults has to write into that same
        // array.
        assertArrayEquals(expected, unlocked);
    }
}
