package Raldeno;

import java.util.Random;

/**
 * The game's shared random numbers, drawn from one java.util.Random.
 */
final class RandomSource
{
    private static Random random = new Random();

    public static void init()
    {
        // A fresh unseeded Random, so a seed set before no longer applies.
        random = new Random();
    }

    public static void setSeed(long seed)
    {
        random.setSeed(seed);
    }

    /**
     * A value in 0..n-1.
     */
    public static int nextInt(int n)
    {
        // n must be positive, else java.util.Random throws.
        return random.nextInt(n);
    }

    /**
     * A value in 0..2^31-1.
     */
    public static int next()
    {
        // The unsigned shift clears the sign bit.
        return random.nextInt() >>> 1;
    }

    /**
     * A value in 0..n-1.
     */
    public static int next(int n)
    {
        return random.nextInt(n);
    }
}
