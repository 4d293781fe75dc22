/*
 * Plays quick races through the Game helper and checks the scenery scaler, a full race to the
 * results, a missed checkpoint and the pause menu. No method order is fixed, so each race test
 * starts from MainMenu and ends back there through the results or the abort dialog. startQuickRace
 * is the shared way in and stops at the start prompt. car reads the first rider, whose times sit
 * in slot 0 of the world's arrays.
 */
package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickRaceTest
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    /** From MainMenu to a race on the first track, which stops at "press a key to start". */
    private static void startQuickRace() throws Exception
    {
        Game.waitScreen("MainMenu");
        Game.key(Game.FIRE);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        // The second track is locked: choosing it does nothing.
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        assertEquals("TrackSelectScreen", Game.screen());
        // UP returns to the first track, which SOFT_LEFT then starts.
        Game.key(Game.UP);
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
    }

    private static Object car() throws Exception
    {
        return Game.call(Game.world(), "getFirstRider");
    }

    /** Scenery frames are scaled by blending neighbouring pixels, whatever the source's size. */
    @Test
    public void scalingBlendsNeighbouringPixelsAtAnySize() throws Exception
    {
        // Image is loaded through Sprite's class loader, so the object passed to scaleImage is of
        // the class the game uses.
        Class<?> image = Class.forName("javax.microedition.lcdui.Image", true, Game.type("Sprite").getClassLoader());
        // A 2x1 source, black then white, is stretched to 4x1. The second output pixel must have a
        // low byte of 0x80 within 2, showing it was blended rather than copied from one neighbour.
        Object pair = Game.call(image, "createRGBImage", new int[] {0xFF000000, 0xFFFFFFFF}, 2, 1, true);
        int[] row = new int[4];
        Game.call(Game.call(Game.type("Sprite"), "scaleImage", pair, 4, 1), "getRGB", row, 0, 4, 0, 0, 4, 1);
        assertEquals("halfway between black and white", 0x80, row[1] & 0xFF, 2);

        // A uniform 1024x1024 source scaled to 3x3 must keep its colour exactly, checked at the
        // last pixel.
        int[] large = new int[1024 * 1024];
        java.util.Arrays.fill(large, 0xFF336699);
        Object scaled = Game.call(Game.type("Sprite"), "scaleImage", Game.call(image, "createRGBImage", large, 1024, 1024, true), 3, 3);
        int[] pixels = new int[9];
        Game.call(scaled, "getRGB", pixels, 0, 3, 0, 0, 3, 3);
        assertEquals(0xFF336699, pixels[8]);
    }

    @Test
    public void quickRaceFromTheMenuThroughTheRaceToTheResults() throws Exception
    {
        startQuickRace();
        // The countdown value is sampled every 20 ms while it lasts and must include 3, 2, 1 and
        // 0. The scene that follows is TimeFormat, where one second of racing must put more than
        // 500 on the HUD clock.
        Game.key(Game.FIRE);
        Game.waitScene("CountdownScreen");
        Set<Object> shown = new HashSet<>();
        while (Game.scene().equals("CountdownScreen"))
        {
            shown.add(Game.get("Hud.countdown"));
            Thread.sleep(20);
        }
        assertTrue("3, 2, 1 and GO are shown: " + shown, shown.containsAll(java.util.Arrays.asList(0, 1, 2, 3)));
        assertEquals("TimeFormat", Game.scene());
        Thread.sleep(1000);
        assertTrue("the HUD clock runs", (Long) Game.get("Hud.raceTime") > 500);

        // After drive brings the kart to the results, slot 0 of slotPos holds the player's last
        // lap time, and sortOrder lists all twelve slots by ascending time.
        Game.drive();
        Game.waitScene("RaceResultsScreen");
        int[] times = (int[]) Game.get(Game.world(), "slotPos");
        long playerTime = (Long) Game.call(car(), "getLastLapTime");
        assertTrue(playerTime > 5000);
        assertEquals(playerTime, times[0]);
        int[] order = (int[]) Game.get(Game.world(), "sortOrder");
        assertEquals("all twelve riders are placed", 12, order.length);
        for (int i = 1; i < order.length; i++)
        {
            assertTrue("sorted by time", times[order[i - 1]] <= times[order[i]]);
        }
        // The track takes as long as the computer riders' times: the steered kart beats some, not all.
        assertTrue("placed among the riders: " + java.util.Arrays.toString(order), order[0] != 0 && order[order.length - 1] != 0);

        // Round times, race results, the winner's congratulation, then the main menu.
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        assertTrue(Game.get(Game.get(Game.get("Application.race"), "scene"), "resultsScreen") != null);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    @Test
    public void aMissedCheckpointCutsTheThrottleThenOffersARetryOrGivingUp() throws Exception
    {
        startQuickRace();
        Object track = Game.call(Game.world(), "getTrackData");
        ((int[]) Game.get(track, "checkpointTimes"))[0] = 1;
        Game.key(Game.FIRE);
        Game.waitScene("TimeFormat");
        Game.waitFor("the throttle cut", 5000, () -> (Boolean) Game.get(car(), "started"));
        assertEquals(0L, Game.get(car(), "targetSpeed"));
        assertEquals("", Game.screen());
        Game.waitScreen("FailedCheckpointScreen");
        assertTrue((Boolean) Game.call(Game.get("Application.race"), "isPaused"));

        // OK races again from "press a key to start".
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        assertEquals("", Game.screen());
        assertFalse((Boolean) Game.call(Game.get("Application.race"), "isPaused"));
        // After the retry, stuckTime is back at 0 and the race is no longer paused.
        assertEquals(0L, Game.get(car(), "stuckTime"));

        // Back gives up: the player gets 999999 and the results, where that comes last.
        Game.key(Game.FIRE);
        Game.waitScreen("FailedCheckpointScreen");
        Game.key(Game.SOFT_RIGHT);
        Game.waitScene("RaceResultsScreen");
        int[] times = (int[]) Game.get(Game.world(), "slotPos");
        int[] order = (int[]) Game.get(Game.world(), "sortOrder");
        assertEquals(999999, times[0]);
        // 999999 sorts after every real time, putting slot 0 last in sortOrder.
        assertEquals(0, order[order.length - 1]);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }

    @Test
    public void thePauseMenuStopsTheRaceResumesRestartsAndQuits() throws Exception
    {
        startQuickRace();
        Game.key(Game.FIRE);
        Game.waitScene("TimeFormat");
        Thread.sleep(1000);
        Object race = Game.get("Application.race");

        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        assertTrue((Boolean) Game.call(race, "isPaused"));
        // The distance is read twice, 500 ms apart. It stays equal while paused and grows after
        // resume.
        long distance = (Long) Game.call(car(), "getDistance");
        Thread.sleep(500);
        assertEquals("the kart stands while paused", distance, Game.call(car(), "getDistance"));

        Game.key(Game.SOFT_LEFT);
        Game.waitFor("resume", 5000, () -> Game.screen().isEmpty());
        assertFalse((Boolean) Game.call(race, "isPaused"));
        Thread.sleep(500);
        assertTrue("the kart moves again", (Long) Game.call(car(), "getDistance") > distance);

        // Hiding the canvas pauses too.
        Game.call(Game.get("Application.gameCanvas"), "hideNotify");
        Game.waitScreen("PauseMenu");
        Game.call(Game.get("Application.gameCanvas"), "showNotify");

        // Row 1 of PauseMenu restarts the race at the start prompt, with no screen shown and speed
        // 0.
        Game.key(Game.DOWN);
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        assertEquals("", Game.screen());
        assertEquals(0L, Game.get(car(), "speed"));

        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen("PauseMenu");
        // Four DOWNs reach the abort row. SOFT_LEFT there and in AbortGameScreen returns to
        // MainMenu.
        for (int i = 0; i < 4; i++)
        {
            Game.key(Game.DOWN);
        }
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("AbortGameScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("MainMenu");
    }
}
