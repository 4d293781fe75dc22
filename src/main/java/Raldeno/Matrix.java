/*
 * Fixed-point 2x2 matrix with 4096 as 1.0. It rotates FixedVector values by whole degrees taken
 * from lookup tables, or builds the matrix that turns a given direction onto the imaginary axis.
 */
package Raldeno;

final class Matrix
{
    private long m00;
    private long m01;
    private long m10;
    private long m11;
    private static FixedVector scratch = new FixedVector();

    /**
     * Multiplies source as a row vector by the matrix, then scales back by 4096. Source and target
     * must be different objects, since target.real is written before source.real is read again for
     * imag.
     */
    public final void transform(FixedVector source, FixedVector target)
    {
        target.real = (source.real * this.m00 + source.imag * this.m10) / 4096L;
        target.imag = (source.real * this.m01 + source.imag * this.m11) / 4096L;
    }

    /**
     * Truncates the angle to whole degrees and wraps only once, so the angle must lie from -360 to
     * 719 degrees. For example, -90 degrees becomes table index 270.
     */
    public final void setRotation(long angle)
    {
        int degrees = (int) (angle / 4096L);

        if (degrees >= 360)
        {
            degrees -= 360;
        }

        if (degrees < 0)
        {
            degrees += 360;
        }

        this.m00 = MathUtil.cosTable[degrees];
        this.m10 = -MathUtil.sinTable[degrees];
        this.m01 = MathUtil.sinTable[degrees];
        this.m11 = MathUtil.cosTable[degrees];
    }

    /**
     * Normalizes a copy in the shared scratch vector and builds the matrix that sends that copy to
     * (0, 4096). The direction must be nonzero, because a zero vector divides by zero.
     */
    public static void invert(FixedVector direction, Matrix result)
    {
        scratch.real = direction.real;
        scratch.imag = direction.imag;
        scratch.normalize();

        if (scratch.real == 0L)
        {
            result.m00 = 16777216L / scratch.imag;
            result.m10 = 0L;
            result.m01 = 0L;
            result.m11 = 16777216L / scratch.imag;
        }
        else
        {
            long lengthSquared = (scratch.real * scratch.real + scratch.imag * scratch.imag) / 4096L;

            result.m00 = 4096L * scratch.imag / lengthSquared;
            result.m10 = 4096L * -scratch.real / lengthSquared;
            result.m01 = 4096L * scratch.real / lengthSquared;
            result.m11 = 4096L * scratch.imag / lengthSquared;
        }
    }
}
