package Raldeno;

import java.util.Random;

/**
 * Random numbers for track scenery, kept apart from RandomSource so that a track seeded by
 * setSeed() is dressed the same way each time it is built.
 */
final class Navigator
{
    /**
     * Seeded with 0 until setSeed() is called.
     */
    private static Random random = new Random(0L);

    /**
     * Reseeds the scenery numbers; called before a chosen track is built.
     */
    public static void setSeed(int seed)
    {
        random.setSeed(seed);
    }

    /**
     * A value in 0..2^31-1.
     */
    public static int nextRandom()
    {
        // The unsigned shift drops the lowest bit and clears the sign.
        return random.nextInt() >>> 1;
    }
}
