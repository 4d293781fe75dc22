/*
 * Per-slice data for ShadeSprite: scaled width, one-line frame images, or a flat colour.
 */
package Raldeno;

import javax.microedition.lcdui.Image;

final class SpriteFrames
{
	public int width;
	public Image[] frames;
	public int solidColor;

	public SpriteFrames()
	{
	}
}
