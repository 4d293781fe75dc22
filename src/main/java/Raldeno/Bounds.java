/*
 * Tests whether point (px, py) lies inside the axis-aligned box spanned by two corners given in
 * either order, edges included.
 */
package Raldeno;

final class Bounds
{
    public static boolean contains(long x1, long y1, long x2, long y2, long px, long py)
    {
        return px >= min(x1, x2) && px <= max(x1, x2) && py >= min(y1, y2) && py <= max(y1, y2);
    }

    private static long min(long first, long second)
    {
        return first < second ? first : second;
    }
    private static long max(long first, long second)
    {
        return first > second ? first : second;
    }
}
