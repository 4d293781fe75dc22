/*
 * Loads track files straight into TrackGenerator through reflection, outside any race, and checks
 * the linked node ring they build. One test walks a half-circle track and compares its length and
 * span with geometry. The other loads each championship track together with its checkpoint table,
 * read from the same stream. Node coordinates and trackLength are held times 4096, so each is
 * divided by 4096 before being compared in units.
 */
package Raldeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrackTest
{
    @BeforeClass
    public static void toMainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    /**
     * halfCircle.tk: an arc of 3600 units turning 180 degrees, then a closing curve of 100 samples.
     */
    @Test
    public void aTrackFileBecomesAClosedLoopOfItsLength() throws Exception
    {
        java.lang.reflect.Constructor<?> make = Game.type("TrackGenerator").getConstructor();
        make.setAccessible(true);
        Object track = make.newInstance();
        Game.call(track, "load", new DataInputStream(getClass().getResourceAsStream("/halfCircle.tk")));

        Object first = Game.get(track, "firstNode");
        Object node = first;
        double walked = 0, widest = 0;
        int count = 0;
        // Each step adds the segment to next, tracks the node farthest from the first, and checks
        // that prev links back. The test fails if 10000 nodes pass without the ring closing.
        do
        {
            Object next = Game.get(node, "next");
            walked += Math.hypot((Long) Game.get(next, "x") - (Long) Game.get(node, "x"), (Long) Game.get(next, "z") - (Long) Game.get(node, "z")) / 4096;
            widest = Math.max(widest, Math.hypot((Long) Game.get(next, "x") - (Long) Game.get(first, "x"), (Long) Game.get(next, "z") - (Long) Game.get(first, "z")) / 4096);
            assertEquals(node, Game.get(next, "prev"));
            node = next;
            assertTrue("the path closes", ++count < 10000);
        }
        while (node != first);

        double length = (Long) Game.get(track, "trackLength") / 4096.0;
        System.err.println("length " + length + " walked " + walked + " widest " + widest + " nodes " + count);
        // The walked length must match trackLength within 1%. The farthest point must lie 2 * 3600
        // / pi, about 2292 units, away within 2%. The loop must exceed the 3600 arc plus that
        // span, about 5892.
        assertEquals(walked, length, length / 100);
        // A half circle of 3600 ends a diameter, 2 * 3600 / pi, away from where it began.
        assertEquals(2 * 3600 / Math.PI, widest, 2 * 3600 / Math.PI / 50);
        assertTrue(length > 3600 + 2 * 3600 / Math.PI);
    }

    /**
     * Each championship place loads its file as each of Championship's race starts does (odd places mirrored):
     * a closed loop whose checkpoints, five at least for the place's own times, lie in order
     * inside it.
     */
    @Test
    public void everyPlaceLoadsItsTrackWithTheCheckpointsInOrder() throws Exception
    {
        String[] files = (String[]) Game.get("Championship.trackFiles");
        java.lang.reflect.Constructor<?> make = Game.type("TrackGenerator").getConstructor();
        make.setAccessible(true);
        for (int place = 0; place < files.length; place++)
        {
            Game.set("Championship.trackIndex", place);
            // Odd places run with verbose on, and it is reset to false after the loop.
            Game.set("TrackGenerator.verbose", place % 2 > 0);
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(files[place]));
            Object track = make.newInstance();
            // load, readEntries and loadCheckpoints read one stream in turn, so each file's
            // checkpoint table must follow its track data.
            Game.call(track, "load", in);
            Object table = Game.type("TextTable").getConstructor().newInstance();
            Game.call(table, "readEntries", in);
            Game.call(track, "loadCheckpoints", table);

            // Checkpoint distances must rise strictly, and the last must lie below trackLength
            // measured in units.
            int[] distances = (int[]) Game.get(track, "checkpointDistances");
            assertTrue(files[place] + " has " + distances.length + " checkpoints", distances.length >= 5);
            for (int k = 1; k < distances.length; k++)
            {
                assertTrue(files[place] + " checkpoint " + k, distances[k] > distances[k - 1]);
            }
            assertTrue(files[place] + " finishes inside the loop", distances[distances.length - 1] < (Long) Game.get(track, "trackLength") / 4096);
        }
        Game.set("TrackGenerator.verbose", false);
    }
}
