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
	public final void initFrames(int fullWidth, long[] slices, int sliceCount)
		{
			// fullWidth is the full-size width; each slice scales it by its fixed-point factor, e.g.
			// 200 * 2048 / 4096 = 100.
			length = fullWidth;
			long fade;

			frames = new SpriteFrames[sliceCount];
			for (int s = 0; s < sliceCount; s++) {
				int width = (int) (fullWidth * slices[s]) / 4096;

				frames[s] = new SpriteFrames();

				if (mode < 2)
				{
					SpriteFrames f = frames[s];

					f.width = width;
					int[] linePixels = new int[f.width];
					f.frames = new Image[frameCount];
					// Fade weight grows with the square of slice depth: slice 2 of 4 gives depth
					// = 2048 and fade = 1024, a quarter of the light colour.
					long depth = (s << 12) / sliceCount;
					fade = (depth * depth) / 4096;
					// Source step per output pixel in 12-bit fixed point; the clamp below keeps
					// rounding inside the source row.
					long step = (sourceWidth << 12) / f.width;
					for (int frame = 0; frame < frameCount; frame++) {
						for (int x = 0; x < f.width; x++) {
							linePixels[x] = (int) (x * step) / 4096;
							if (linePixels[x] >= sourceWidth) {
								linePixels[x] = sourceWidth - 1;
							}

							// Each source image row is one animation frame, sourceWidth pixels
							// wide.
							linePixels[x] = pixels[frame * sourceWidth + linePixels[x]];

							int r = (linePixels[x] >> 16) & 0xff;
							int g = (linePixels[x] >> 8) & 0xff;
							int b = linePixels[x] & 0xff;

							r = (int) (((fade * red) + ((4096 - fade) * r)) / 4096);
							g = (int) (((fade * green) + ((4096 - fade) * g)) / 4096);
							b = (int) (((fade * blue) + ((4096 - fade) * b)) / 4096);

							linePixels[x] = (r << 16) | (g << 8) | b;
						}

						f.frames[frame] = Image
								.createRGBImage(linePixels, f.width, 1, false);
					}
				}
				else
				{
					SpriteFrames f = frames[s];
					
					f.width = width;
					
					int r, g, b;
					long depth = (s << 12) / sliceCount;
					fade = (depth * depth) / 4096;
					// Flat colours use 90% of the world's light and dark colours, blended by the
					// same squared depth weight.
					int r_light = red * 90 / 100;
					int g_light = green * 90 / 100;
					int b_light = blue * 90 / 100;
					int r_dark = tintRed * 90 / 100;
					int g_dark = tintGreen * 90 / 100;
					int b_dark = tintBlue * 90 / 100;

					r = (int) (((fade * r_light) + ((4096 - fade) * r_dark)) / 4096);
					g = (int) (((fade * g_light) + ((4096 - fade) * g_dark)) / 4096);
					b = (int) (((fade * b_light) + ((4096 - fade) * b_dark)) / 4096);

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
				int imageHeight = image.getHeight();

				pixels = new int[imageWidth * imageHeight];
				image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth,
						imageHeight);
				sourceWidth = imageWidth;
				frameCount = imageHeight;
			}
		}

	// draws one horizontal line of the sprite, scaled by its depth
	final void drawFrame(int i, long distance, int x, int y, long shade)
		{
			// Frame index comes from the fractional part of shade, spread across sourceWidth.
			int index = (int) (sourceWidth * (shade - ((shade/4096)*4096)) / 4096);
			// Line is centred on x using the camera scale at this depth.
			int width = (int) (length * Application.world.profile.toWorldScale(distance) / 4096);
			if (mode == 0)
			{
				Application.gameCanvas.drawImage(frames[i].frames[index % frameCount],
						(x - width / 2), y);
			} else if (mode == 1)
			{
				if (shade > 128)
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
