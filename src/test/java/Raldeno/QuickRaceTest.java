package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickRaceTest
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    @Test
    public void quickRaceFromTheMenuThroughTheRaceToTheResults() throws Exception
    {
        Game.key(Game.FIRE);
        Game.waitScreen("HintScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen("TrackSelectScreen");
        Game.key(Game.SOFT_LEFT);
        Game.waitScene("RaceScene");
        Game.key(Game.FIRE);
        Game.waitScene("CountdownScreen");
        Game.waitScene("TimeFormat");
        long t0 = System.currentTimeMillis();
        Game.drive();
        System.err.println("race took " + (System.currentTimeMillis() - t0));
        Game.waitScene("RaceResultsScreen");
    }
}
