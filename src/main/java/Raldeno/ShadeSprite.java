package Raldeno;

import javax.microedition.lcdui.Image;

/**
 * One-pixel-high sprite line, scaled and faded per depth slice; mode 0 animates frames, 1 picks
 * one of two, 2 and above draws a flat line.
 */
public final class ShadeSprite
{
	public int red, green, blue;
	public int tintRed, tintGreen, tintBlue;
	public int lastFrame = -1;
	private int[] pixels;
	private int length, sourceWidth = 256, frameCount = 2;
	private SpriteFrames[] frames;

	public int offsetX, mode = 0;
	
	// precomputes one set of frames per depth slice, faded towards the world colors by depth
	public final void initFrames(int i1, long[] slices, int i3)
		{
			// i1 is the full-size width; each slice scales it by its fixed-point factor, e.g. 200
			// * 2048 / 4096 = 100.
			length = i1;
			long l;

			frames = new SpriteFrames[i3];
			for (int s = 0; s < i3; s++) {
				int width = (int) (i1 * slices[s]) / 4096;

				frames[s] = new SpriteFrames();

				if (mode < 2)
				{
					SpriteFrames f = frames[s];
					int frames = frameCount;
					int sourceWidth = ShadeSprite.this.sourceWidth;
					int[] pixels = ShadeSprite.this.pixels;

					f.width = width;
					int[] source = new int[f.width];
					f.frames = new Image[frames];
					// Fade weight grows with the square of slice depth: slice 2 of 4 gives l1 =
					// 2048 and l = 1024, a quarter of the light colour.
					long l1 = (s << 12) / i3;
					l = (l1 * l1) / 4096;
					// Source step per output pixel in 12-bit fixed point; the clamp below keeps
					// rounding inside the source row.
					long step = (sourceWidth << 12) / f.width;
					for (int s2 = 0; s2 < frames; s2++) {
						for (int x = 0; x < f.width; x++) {
							source[x] = (int) (x * step) / 4096;
							if (source[x] >= sourceWidth) {
								source[x] = sourceWidth - 1;
							}

							// Each source image row is one animation frame, sourceWidth pixels
							// wide.
							source[x] = pixels[s2 * sourceWidth + source[x]];

							int r = (source[x] >> 16) & 0xff;
							int g = (source[x] >> 8) & 0xff;
							int b = source[x] & 0xff;

							r = (int) (((l * red) + ((4096 - l) * r)) / 4096);
							g = (int) (((l * green) + ((4096 - l) * g)) / 4096);
							b = (int) (((l * blue) + ((4096 - l) * b)) / 4096);

							source[x] = (r << 16) | (g << 8) | b;
						}

						f.frames[s2] = Image
								.createRGBImage(source, f.width, 1, false);
					}
				}
				else
				{
					SpriteFrames f = frames[s];
					
					f.width = width;
					
					int r, g, b;
					long l1 = (s << 12) / i3;
					l = (l1 * l1) / 4096;
					// Flat colours use 90% of the world's light and dark colours, blended by the
					// same squared depth weight.
					int r_light = red * 90 / 100;
					int g_light = green * 90 / 100;
					int b_light = blue * 90 / 100;
					int r_dark = tintRed * 90 / 100;
					int g_dark = tintGreen * 90 / 100;
					int b_dark = tintBlue * 90 / 100;

					r = (int) (((l * r_light) + ((4096 - l) * r_dark)) / 4096);
					g = (int) (((l * g_light) + ((4096 - l) * g_dark)) / 4096);
					b = (int) (((l * b_light) + ((4096 - l) * b_dark)) / 4096);

					f.solidColor = (r << 16) | (g << 8) | b;
				}
			}

			// Source pixels are released after use, so loadSource must run again before a new
			// initFrames.
			pixels = null;
		}

	/**
	 * Only modes below 2 need source pixels; the image width sets the frame width and its height
	 * the frame count.
	 */
	public final void loadSource(Image image)
		{
			if (mode < 2)
			{
				int imageWidth = image.getWidth();
				int imageHeight = image.getWidth();
				int imageBlocks = image.getHeight();

				pixels = new int[imageHeight * imageBlocks];
				image.getRGB(pixels, 0, imageWidth, 0, 0, imageHeight,
						imageBlocks);
				sourceWidth = imageHeight;
				frameCount = imageBlocks;
			}
		}

	// draws one horizontal line of the sprite, scaled by its depth
	final void drawFrame(int i, long fireLeft, int x, int y, long shadeTime)
		{
			// Frame index comes from the fractional part of shadeTime, spread across sourceWidth.
			int index = (int) (sourceWidth * (shadeTime - ((shadeTime/4096)*4096)) / 4096);
			// Line is centred on x using the camera scale at this depth.
			int width = (int) (length * Application.world.profile.toWorldScale(fireLeft) / 4096);
			if (mode == 0)
			{
				Application.gameCanvas.drawImage(frames[i].frames[index % frameCount],
						(x - width / 2), y);
			} else if (mode == 1)
			{
				if (shadeTime > 128)
				{
					Application.gameCanvas.drawImage(frames[i].frames[0], (x - width / 2), y);
				} else
				{
					Application.gameCanvas.drawImage(frames[i].frames[1], (x - width / 2), y);
				}
			} else
			{
				Application.gameCanvas.drawLine(frames[i].solidColor,
						(x - width / 2), y, (x + width / 2), y);
			}
		}
}
