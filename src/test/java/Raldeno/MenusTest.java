/*
 * Drives the running game through the Game helper's key presses and screen waits to check the main
 * menu's options, reset, help, credits and quit flows in French. All tests share one game session.
 * The class start-up starts it once, and the tests run in name order. Each test except the last
 * leaves the game on MainMenu, which the next test takes as its starting point. Several tests
 * overwrite in-memory values and then reload them, so an assertion proves what was saved rather
 * than what is merely held.
 */
package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options, help, credits, language and quit, played from the main menu in French. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{
    /**
     * DOWN then FIRE picks the second language, which test a checks is index 1. SOFT_LEFT at the
     * splash answers the sound prompt with OK, so music starts enabled, as test b expects.
     */
    @BeforeClass
    public static void startInFrenchWithSound() throws Exception
    {
        Game.start();
        Game.waitScreen("LanguageMenu");
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen("SplashScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    /**
     * The key is looked up in the loaded text bundle, so the result follows the language chosen at
     * start.
     */
    private static String text(String key) throws Exception
    {
        return (String) Game.call(Game.get("Application.texts"), "lookup", key);
    }

    private static List<Object> rows() throws Exception
    {
        // Only the first column is read, and each cell's text is collected in row order, so index
        // 1 is the second row.
        Object column = ((Vector<?>) Game.get(Game.shown(), "columns")).elementAt(0);
        List<Object> texts = new ArrayList<>();
        for (Object cell : (Vector<?>) Game.get(column, "cells"))
        {
            texts.add(Game.get(cell, "text"));
        }
        return texts;
    }

    private static String lines() throws Exception
    {
        // Joining with the encoded "+" lets one startsWith check cover several consecutive lines,
        // as the credits check does across three lines.
        return String.join(Game.encode("+"), (Vector<String>) (Vector<?>) Game.get(Game.shown(), "lines"));
    }

    /**
     * Assumes the cursor sits on the top row. choose(3) presses DOWN three times and then
     * SOFT_LEFT, selecting the fourth row, while choose(0) only selects.
     */
    private static void choose(int row) throws Exception
    {
        for (int i = 0; i < row; i++)
        {
            Game.key(Game.DOWN);
        }
        Game.key(Game.SOFT_LEFT);
    }

    @Test
    public void a_theLanguageChosenAtStartGivesEveryLaterTextAndItsAccents() throws Exception
    {
        assertEquals(1, Game.get("TextBundleLoader.loadedLanguage"));
        assertEquals(1, Game.get("OptionsMenu.languageIndex"));
        // é is glyph 201: a byte of 128 and up must not come out sign-extended.
        assertEquals(Game.encode("Vibreur : désactivé"), text("OPTIONS_VIBRATION_OFF"));
        assertTrue(rows().contains(Game.encode("Quitter")));
        assertTrue(((String) ((Vector<?>) Game.get("Hud.startHint")).elementAt(0)).startsWith(Game.encode("Appuyez")));
    }

    @Test
    public void b_optionsToggleSoundAndVibrationAndBackSavesThem() throws Exception
    {
        assertEquals("OK at the sound prompt", true, Game.get("Application.musicEnabled"));
        // On MainMenu, row 3 is Options. Opened from there it has three rows, one more than inside
        // a race.
        choose(3);
        Game.waitScreen("OptionsMenu");
        assertEquals(3, rows().size());
        assertTrue("the music plays", Game.get("Application.midiPlayer") != null);
        // SOFT_LEFT on the first row switches music off, and the MIDI player is dropped to null.
        Game.key(Game.SOFT_LEFT);
        assertEquals(false, Game.get("Application.musicEnabled"));
        assertEquals(null, Game.get("Application.midiPlayer"));
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        assertEquals(true, Game.get("OptionsMenu.vibrationOn"));
        assertEquals(Game.encode("Vibreur : activé"), rows().get(1));

        // The code set before Back must come through the save. The three values overwritten
        // afterwards are reloaded by selectPrevious, so each assertion below reads a saved value
        // rather than the one just written.
        Game.set("OptionsMenu.languageCode", "Zed");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("MainMenu");
        Game.set("OptionsMenu.vibrationOn", false);
        Game.set("OptionsMenu.languageCode", "");
        Game.set("OptionsMenu.languageIndex", 0);
        Game.call(Game.type("OptionsMenu"), "selectPrevious");
        assertEquals(true, Game.get("OptionsMenu.vibrationOn"));
        assertEquals("Zed", Game.get("OptionsMenu.languageCode"));
        assertEquals(1, Game.get("OptionsMenu.languageIndex"));
    }

    @Test
    public void c_resetFromOptionsClearsTheUnlocksOnlyOnYes() throws Exception
    {
        // The array is the store's own, so writes here change game state directly.
        boolean[] unlocked = (boolean[]) Game.get("UnlockStore.unlocked");
        unlocked[3] = true;
        choose(3);
        Game.waitScreen("OptionsMenu");
        choose(2);
        Game.waitScreen("ResetDataMenu");
        // SOFT_RIGHT declines the reset and leaves the flag set. SOFT_LEFT below confirms it,
        // clearing every flag except the first.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("OptionsMenu");
        assertTrue(unlocked[3]);

        choose(2);
        Game.waitScreen("ResetDataMenu");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("OptionsMenu");
        assertTrue(unlocked[0]);
        assertFalse(unlocked[3]);
        // and the cleared flags are what the store holds now
        unlocked[3] = true;
        Game.call(Game.get("Application.saveManager"), "loadResults");
        assertFalse(unlocked[3]);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("MainMenu");
    }

    @Test
    public void d_helpPagesReturnToTheHelpMenuAndItToWhereItWasOpened() throws Exception
    {
        // A second key queued in the same frame is dropped when the first opens a screen.
        Object application = Game.get("Application.instance");
        // Four DOWNs reach Help. Pausing and sleeping 100 ms lets both SOFT_LEFT presses land
        // before the next frame, and after 300 ms the screen must still be HelpMenu rather than
        // its first page.
        for (int i = 0; i < 4; i++)
        {
            Game.key(Game.DOWN);
        }
        Game.set(application, "paused", true);
        Thread.sleep(100);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        Game.set(application, "paused", false);
        Game.waitScreen("HelpMenu");
        Thread.sleep(300);
        assertEquals("HelpMenu", Game.screen());
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TextScreen");
        assertTrue(lines().startsWith(Game.encode("Le kart acc")));
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("HelpMenu");
        // In HelpMenu, row 1 opens the game modes page and row 2 the credits. SOFT_RIGHT on each
        // page returns to HelpMenu.
        choose(1);
        Game.waitScreen("GameModesScreen");
        assertTrue(lines().startsWith(Game.encode("Course rapide")));
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("HelpMenu");
        choose(2);
        Game.waitScreen("CreditsScreen");
        assertTrue(lines().startsWith(Game.encode("Raldeno+Version " + Game.get("Application.version") + "+Créé")));
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("HelpMenu");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("MainMenu");

        // From a paused race, Help and Options lead back to the pause menu.
        Game.key(Game.FIRE);
        // FIRE on MainMenu starts a quick race. Past the hint, SOFT_LEFT picks the first track,
        // and SOFT_RIGHT in the race opens PauseMenu.
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        // In PauseMenu, row 2 is Help, row 3 Options and row 4 abort. SOFT_LEFT confirms the abort
        // and ends on MainMenu.
        choose(2);
        Game.waitScreen("HelpMenu");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        choose(3);
        Game.waitScreen("OptionsMenu");
        assertEquals("no reset during a race", 2, rows().size());
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        choose(4);
        Game.waitScreen("AbortGameScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    /** Last: it ends the MIDlet. */
    @Test
    public void z_quitAsksThenEndsTheGameSavingSettingsAndUnlocks() throws Exception
    {
        // Row 5 is Quit, and SOFT_RIGHT declines the dialog, keeping the game running.
        choose(5);
        Game.waitScreen("QuitDialog");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("MainMenu");

        Game.set("OptionsMenu.vibrationOn", false);
        boolean[] unlocked = (boolean[]) Game.get("UnlockStore.unlocked");
        unlocked[5] = true;
        choose(5);
        Game.waitScreen("QuitDialog");
        Game.key(Game.SOFT_LEFT);
        // SOFT_LEFT confirms the quit. The wait allows up to 5000 ms for the application instance
        // to be cleared.
        Game.waitFor("the MIDlet's end", 5000, () -> Game.get("Application.instance") == null);

        // The opposite values are written and then replaced by the reloads, so the assertions see
        // only what quitting stored.
        Game.set("OptionsMenu.vibrationOn", true);
        unlocked[5] = false;
        Game.call(Game.type("OptionsMenu"), "selectPrevious");
        Game.call(Game.get("Application.saveManager"), "loadResults");
        assertEquals(false, Game.get("OptionsMenu.vibrationOn"));
        assertTrue(unlocked[5]);
    }
}
