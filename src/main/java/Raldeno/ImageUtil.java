/*
 * Image and text helpers. scaleImage resizes an Image bilinearly in 12-bit fixed point. splitText
 * cuts text at a separator and hands the pieces to wrapText, which measures lines with
 * ScreenBase.textWidth and returns them as a Vector. loadImage goes through SpriteCache and turns
 * any exception into null.
 */
package Raldeno;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    /**
     * Returns src itself when its size already matches, null when its pixels cannot be read, and
     * otherwise a new image from createRGBImage.
     */
    public static Image scaleImage(Image src, int width, int height, boolean alphaChannel) {
        int[] destPixels = new int[width * height];
        int[] srcPixels = new int[src.getWidth() * src.getHeight()];
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        try {
            src.getRGB(srcPixels, 0, src.getWidth(), 0, 0,
                    src.getWidth(), src.getHeight());
        } catch (Exception e) {
            return null;
        }
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int dstW = width;
        int dstH = height;

        // source step per destination pixel, fixed point with 12 fraction bits
        long stepX = srcW * 0x1000 / dstW;
        long stepY = srcH * 0x1000 / dstH;

        // For example, srcW 3 and dstW 2 give stepX 6144. Then x 1 has fx 6144, ix 4096 (column 1)
        // and weightX 2048, an even blend of columns 1 and 2.
        for (int x = 0; x < dstW; x++) {
            for (int y = 0; y < dstH; y++) {
                long fx = x * stepX;
                long fy = y * stepY;
                // ix and iy keep the whole source coordinate still scaled by 4096, so dividing a
                // combined offset by 4096 yields column plus row times srcW.
                long ix = (fx / 0x1000) << 12;
                long iy = (fy / 0x1000) << 12;
                long weightX = fx - ix;
                long weightY = fy - iy;
                long invWeightX = 0x1000 - weightX;
                long invWeightY = 0x1000 - weightY;

                // Neighbour one pixel on, clamped to the last row or column.
                long nextX = ix + 0x1000 >= (srcW * 0x1000) ? ix : ix + 0x1000;
                long nextY = iy + 0x1000 >= (srcH * 0x1000) ? iy : iy + 0x1000;

                // Each channel blends the upper pair of pixels by the x weights, the lower pair
                // likewise, then mixes the two rows by the y weights. The two factors of 4096 are
                // removed by the inner division and the one that follows.
                long avgB = ((srcPixels[(int) ((ix + iy * srcW) / 0x1000L)] & 0xFF) * invWeightX
                        + (srcPixels[(int) ((nextX + iy * srcW) / 0x1000L)] & 0xFF) * weightX)
                        / 0x1000L * invWeightY
                        + ((srcPixels[(int) ((ix + nextY * srcW) / 0x1000L)] & 0xFF) * invWeightX
                        + (srcPixels[(int) ((nextX + nextY * srcW) / 0x1000L)] & 0xFF) * weightX)
                        / 0x1000L * weightY;
                avgB /= 0x1000L;

                long avgG = (((srcPixels[(int) ((ix + iy * srcW) / 0x1000L)] >> 8) & 0xFF) * invWeightX
                        + ((srcPixels[(int) ((nextX + iy * srcW) / 0x1000L)] >> 8) & 0xFF) * weightX)
                        / 0x1000L * invWeightY
                        + (((srcPixels[(int) ((ix + nextY * srcW) / 0x1000L)] >> 8) & 0xFF) * invWeightX
                        + ((srcPixels[(int) ((nextX + nextY * srcW) / 0x1000L)] >> 8) & 0xFF) * weightX)
                        / 0x1000L * weightY;
                avgG /= 0x1000L;

                long avgR = (((srcPixels[(int) ((ix + iy * srcW) / 0x1000L)] >> 16) & 0xFF) * invWeightX
                        + ((srcPixels[(int) ((nextX + iy * srcW) / 0x1000L)] >> 16) & 0xFF) * weightX)
                        / 0x1000L * invWeightY
                        + (((srcPixels[(int) ((ix + nextY * srcW) / 0x1000L)] >> 16) & 0xFF) * invWeightX
                        + ((srcPixels[(int) ((nextX + nextY * srcW) / 0x1000L)] >> 16) & 0xFF) * weightX)
                        / 0x1000L * weightY;
                avgR /= 0x1000L;

                // Alpha is not blended but taken from the top-left source pixel. The signed shift
                // carries sign bits, but the later << 24 drops them again.
                long avgAlpha = srcPixels[(int) ((ix + iy * srcW) / 0x1000L)] >> 24;

                // Channels are recombined as low byte = avgB, then G and R, then alpha, which
                // follows the ARGB layout that getRGB reads.
                destPixels[x + y * dstW] = (int) avgB + ((int) avgG << 8) + ((int) avgR << 16)
                        + ((int) avgAlpha << 24);
            }
        }
        // alphaChannel decides whether createRGBImage uses the alpha byte.
        return Image.createRGBImage(destPixels, width, height, alphaChannel);
    }

    /**
     * Cuts text at each occurrence of the font-fixed separator, then word-wraps every piece so it
     * fits within maxWidth. Text with no separator gives one piece.
     */
    public static Vector splitText(String text, String separator, int maxWidth, int fontId) {
        int startIndex = 0;

        Vector pieces = new Vector();
        // The separator is run through the font's encode before the search, so matches are found
        // in encoded text.
        String matchString = Application.fontRegular.encode(separator);
        int index;
        while ((index = text.indexOf(matchString, startIndex)) != -1) {
            pieces.addElement(text.substring(startIndex, index));
            // Searching resumes one character past each match, so the separator is dropped when it
            // encodes to a single character.
            startIndex = index + 1;
        }

        // A trailing separator adds no empty piece at the end.
        if (startIndex < text.length()) {
            pieces.addElement(text.substring(startIndex, text.length()));
        }

        // Empty text yields no pieces, so the text itself is added to give a single empty piece.
        if (pieces.size() == 0) {
            pieces.addElement(text);
        }

        return wrapText(pieces, maxWidth, fontId);
    }

    /**
     * Breaks lines at spaces once the measured width reaches maxWidth. A trailing word that does
     * not fit becomes a line of its own, even if it is still too wide.
     */
    private static Vector wrapText(Vector pieces, int maxWidth, int fontId) {
        Vector result = new Vector();
        // Spaces are matched in encoded form too, and each word keeps its trailing space in the
        // line.
        String matchString = Application.fontRegular.encode(" ");

        int index;
        String piece;

        for (int i = 0; i < pieces.size(); i++) {
            piece = (String) pieces.elementAt(i);
            int startIndex = 0;
            String currentLine = new String();
            while ((index = piece.indexOf(matchString, startIndex)) != -1) {
                String line = new StringBuffer().append(currentLine).append(
                        piece.substring(startIndex, index + 1)).toString();
                // Once adding the next word reaches maxWidth, the line so far is emitted and the
                // new line starts with that word. For example, with maxWidth 50, if "ab " is 30
                // wide and adding "cd " makes it 60, "ab " goes out and "cd " begins the next
                // line.
                if (ScreenBase.textWidth(line, fontId) >= maxWidth) {
                    result.addElement(currentLine);
                    currentLine = piece.substring(startIndex, index + 1);
                } else {
                    currentLine = line;
                }
                startIndex = index + 1;
            }
            String line = new StringBuffer().append(currentLine)
                    .append(piece.substring(startIndex)).toString();
            if (ScreenBase.textWidth(line, fontId) >= maxWidth) {
                result.addElement(currentLine);
                result.addElement(piece.substring(startIndex));
            } else {
                result.addElement(line);
            }
        }
        return result;
    }

    /**
     * Any exception from SpriteCache.get becomes null, so callers must check the result.
     */
    public static Image loadImage(String path) {
        try {
            return SpriteCache.get(path);
        } catch (Exception e) {
            return null;
        }
    }

}
