/*
 * Starts the game afresh and follows the first-run path. FIRE picks the first of seven languages,
 * and SOFT_RIGHT at the sound prompt leaves music off, leading through SplashScreen3 to a
 * six-entry MainMenu. trackLength is held times 4096, so the last check asks for more than 3500
 * units.
 */
package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsThroughLanguageSoundPromptAndSplashesToTheMainMenu() throws Exception
    {
        Game.start();
        Game.waitScreen("LanguageMenu");
        assertEquals(7, Game.call(Game.get("Application.texts"), "getLanguageCount"));
        Game.key(Game.FIRE);
        Game.waitScreen("SplashScreen");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("SplashScreen3");
        Game.waitScreen("MainMenu");
        assertEquals(false, Game.get("Application.musicEnabled"));
        Object menu = Game.shown();
        Object column = ((java.util.Vector) Game.get(menu, "columns")).elementAt(0);
        assertEquals(6, ((java.util.Vector) Game.get(column, "cells")).size());
        Object track = Game.call(Game.world(), "getTrackData");
        assertTrue((Long) Game.get(track, "trackLength") > 3500L * 4096);
    }
}
