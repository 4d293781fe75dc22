/*
 * Two-component fixed-point vector with a scale of 4096. normalize and angleOf both square the
 * components, divide by 4096, take MathUtil.sqrt of the result, and divide by that root.
 */
package Raldeno;

public final class FixedVector
{
    public long real = 0L;
    public long imag = 0L;

    /**
     * Multiplies each component by 4096 and divides it by the root, then returns the root. When
     * the scaled squared length is 1 or less, it returns 0 and leaves the components unchanged, as
     * it does for a zero vector.
     */
    public final long normalize()
    {
	long ar2 = this.real * this.real / 4096L;
	long ai2 = this.imag * this.imag / 4096L;
	long lengthSquared;
	long length;
	lengthSquared = ar2 + ai2;

	if (lengthSquared > 1)
	{
	    long root = MathUtil.sqrt(lengthSquared);
	    this.real <<= 12;
	    this.real /= root;
	    this.imag <<= 12;
	    this.imag /= root;
	    length = root;
	}
	else
	{
	    length = 0;
	}

	return length;
    }

    public static long angleOf(FixedVector vec)
    {
	long angle;

	if (vec.real == 0L && vec.imag == 0L)
	{
	    // Zero and near-zero vectors both return -12288000 instead of an angle.
	    angle = -12288000L;
	}
	else
	{
	    long ar2 = vec.real * vec.real;
	    long ai2 = vec.imag * vec.imag;
	    long lengthSquared = ar2 + ai2;
	    lengthSquared /= 4096L;

	    if (lengthSquared <= 1L)
	    {
		angle = -12288000L;
	    }
	    else
	    {
		long root = MathUtil.sqrt(lengthSquared);
		long nx2 = 4096L * vec.real / root;
		long ny2 = 4096L * vec.imag / root;
		// The dot product is taken with (0, 4096), so only imag contributes and acos measures the
		// angle from the positive imag axis. A negative real part mirrors the result to 1474560
		// minus the angle.
		long dot = nx2 * 0L + 4096L * ny2;
		dot /= 4096L;
		long baseAngle = MathUtil.acos(dot);
		angle = baseAngle;

		if (baseAngle < 0L)
		{
		    angle += 1474560L;
		}

		if (vec.real < 0L)
		{
		    angle = 1474560L - angle;
		}
	    }
	}

	return angle;
    }
}
