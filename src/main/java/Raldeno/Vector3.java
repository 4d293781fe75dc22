package Raldeno;

// a vector with x, y and z components
public final class Vector3
{
  /**
   * Fixed point with 12 fraction bits, so 4096 stands for 1.0.
   */
  public long xPart, yPart, zPart = 0; // the vector components in fixed point with 12 fraction bits
	
	
	
  public Vector3()
	{
		yPart = xPart = 0;
  }
	
	/**
	 * Scales to unit length and returns the old length; lengths of 1 unit in 4096 or less leave it
	 * unchanged and return 0.
	 */
	public final long normalize()
	{
		long x2 = (xPart * xPart) / 4096;
		long y2 = (yPart * yPart) / 4096;
		long z2 = (zPart * zPart) / 4096;
		
		long length = x2 + y2 + z2;
		
		if (length > 1)
		{
			length = MathUtil.sqrt(length);
			xPart = xPart << 12;
			xPart /= length;
			yPart = yPart << 12;
			yPart /= length;
			zPart = zPart << 12;
			zPart /= length;
			
			return length;
		}
		
		return 0;
	}
}
