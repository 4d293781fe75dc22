package Raldeno;

/**
 * Fixed point helpers with 12 fraction bits (4096 = 1.0); angles are degrees scaled by 4096.
 */
final class MathUtil
{
    /**
     * One entry per whole degree, 0..359, filled by init(); cosTable[0] and sinTable[90] are 4096.
     */
    public static long[] cosTable = new long[360];
    public static long[] sinTable = new long[360];

    public static void init()
    {
        for (int degree = 0; degree < 360; degree++)
        {
            double radians = Math.toRadians(degree);
            // Rounds to nearest: cos 60 degrees is 0.5, giving 2048.
            cosTable[degree] = (long) Math.floor(Math.cos(radians) * 4096.0 + 0.5);
            sinTable[degree] = (long) Math.floor(Math.sin(radians) * 4096.0 + 0.5);
        }
    }

    /**
     * Square root in fixed point, so sqrt(25 * 4096) gives 5 * 4096; 0 for values of 0 or less.
     */
    public static long sqrt(long value)
    {
        if (value <= 0L)
        {
            return 0L;
        }

        // Past 2^51 the shift by 12 would overflow, so the root is taken first and scaled by 64.
        if (value >= (1L << 51))
        {
            return isqrt(value) << 6;
        }

        // sqrt(v * 4096) keeps 12 fraction bits: 4096 (1.0) gives 4096.
        return isqrt(value << 12);
    }

    /**
     * Angle in degrees x 4096 (0..737280) whose cosine is value, clamped to -4096..4096. Both
     * halves are read off the steep part of the sine table (0..45 degrees), which keeps the result
     * well under a tenth of a degree from the true one.
     */
    public static long acos(long value)
    {
        if (value > 4096L)
        {
            value = 4096L;
        }
        else if (value < -4096L)
        {
            value = -4096L;
        }

        // Works on the size only; the sign is put back at the end.
        long cosine = abs(value);
        long angle;

        // A cosine above sin 45 means an angle under 45 degrees. 1.0 squared on 24 bits is
        // 16777216, and the root brings it back to 12. A cosine of 4096 gives isqrt(0), so
        // acos(1.0) is 0.
        if (cosine > sinTable[45])
        {
            // Below 45 degrees: acos(c) = asin(sqrt(1 - c * c)), the root taken on 24 bits.
            angle = asinSmall(isqrt(16777216L - cosine * cosine));
        }
        else
        {
            // From 45 to 90 degrees: acos(c) = 90 - asin(c).
            angle = 90L * 4096L - asinSmall(cosine);
        }

        // acos(-c) = 180 - acos(c), so -4096 gives 180 * 4096 = 737280.
        return value < 0L ? 180L * 4096L - angle : angle;
    }

    public static long abs(long value)
    {
        return value < 0L ? -value : value;
    }

    public static int abs(int value)
    {
        return value < 0 ? -value : value;
    }

    /**
     * Inverts the sine table over 0..45 degrees with linear interpolation between whole degrees;
     * sine must lie in 0..sinTable[45].
     */
    private static long asinSmall(long sine)
    {
        int degree = 0;

        // Finds the last whole degree whose sine is at most sine. The cap at 44 keeps degree + 1
        // at 45 at most, and the divisor is above zero because the table rises there.
        while (degree < 44 && sinTable[degree + 1] <= sine)
        {
            degree++;
        }

        // A sine halfway between the entries for 10 and 11 gives 10.5 * 4096 = 43008.
        return ((long) degree << 12) + ((sine - sinTable[degree]) << 12) / (sinTable[degree + 1] - sinTable[degree]);
    }

    /**
     * Integer square root, rounded down, bit by bit.
     */
    private static long isqrt(long value)
    {
        long root = 0L;
        // Starts at the highest power of four a long holds and lowers it to the largest not above
        // value.
        long bit = 1L << 62;

        while (bit > value)
        {
            bit >>= 2;
        }

        // Each pass settles one bit of the root. At the end root is floor(sqrt(value)).
        while (bit != 0L)
        {
            if (value >= root + bit)
            {
                value -= root + bit;
                root = (root >> 1) + bit;
            }
            else
            {
                root >>= 1;
            }

            bit >>= 2;
        }

        return root;
    }
}
