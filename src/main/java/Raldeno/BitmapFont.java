/*
 * Loads a bitmap font from a binary resource, then measures and draws strings whose characters are
 * glyph indexes into a square grid of square cells on one shared image. loadFont reads the header
 * and a glyph table, and encode turns ordinary text into those indexes through findGlyph.
 * measureString, drawString and drawTime then use each char as an index: glyphWidths gives the
 * advance, and drawGlyph clips the image to that cell. Every measuring and drawing call needs the
 * arrays and image that readFont fills.
 */
package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    public final int getCellHeight()
    {
        return this.cellHeight;
    }

    private short[] glyphCodes = null;
    private int[] glyphX = null;
    private int[] glyphY = null;
    private int[] glyphWidths = null;

    private int cellWidth;
    private int cellHeight;
    private int rows;
    private int columns;
    private int imageWidth;

    private Image fontImage;

    /**
     * Returns null instead of a font when opening or parsing the resource throws, so callers must
     * check for null.
     */
    public static BitmapFont loadFont(String resourceName)
    {
	BitmapFont font = new BitmapFont();

	try
	{
	    InputStream is = Application.getInstance().getClass().getResourceAsStream(resourceName);
	    DataInputStream dis = new DataInputStream(is);
	    font.readFont(dis);
	    dis.close();
	}
	catch (Exception ex)
	{
	    return null;
	}

	return font;
    }

    // font format:
    //
    // 4 bytes   - length of image filename string (int)
    // n bytes   - image filename string (byte array)
    // 4 bytes   - image size (pixels) (int)
    // 4 bytes   - font cells in row (int)
    // n records - glyphs (14 bytes each), where the fields of a glyph are: 
    // - glyph code (2 bytes) (short)
    // - x (4 bytes) (int)
    // - y (4 bytes) (int)
    // - width (4 bytes) (int)
    //
    private BitmapFont readFont(DataInputStream dis) throws IOException
    {
	int filenameLength = dis.readInt();
	byte[] filename = new byte[filenameLength];
	dis.readFully(filename, 0, filenameLength);
	String sFilename = new String(filename);
	// The image name is stored without a leading slash and is looked up in SpriteCache as an
	// absolute resource path.
	this.fontImage = SpriteCache.get("/" + sFilename);
	this.imageWidth = dis.readInt();
	// The grid is square, so one count gives both rows and columns.
	this.columns = this.rows = dis.readInt();
	// Cells are square, and their side is the image width divided by the count: a 256 pixel image
	// with 16 cells per row gives 16x16 cells and 256 glyph records.
	this.cellHeight = this.cellWidth = this.imageWidth / this.rows;
	int numGlyphs = this.columns * this.rows;
	this.glyphCodes = new short[numGlyphs];
	this.glyphX = new int[numGlyphs];
	this.glyphY = new int[numGlyphs];
	this.glyphWidths = new int[numGlyphs];
	int i = 0;

	while (i < numGlyphs)
	{
	    this.glyphCodes[i] = dis.readShort();
	    this.glyphX[i] = dis.readInt();
	    this.glyphY[i] = dis.readInt();
	    this.glyphWidths[i] = dis.readInt();
	    i++;
	}

	return null;
    }

    /**
     * Each result char is a glyph index. A character with no glyph becomes (char) -1, which is
     * 0xFFFF, and glyphWidth gives it width 0.
     */
    public final String encode(String s)
    {
	StringBuffer sb = new StringBuffer();

	for (int i = 0; i < s.length(); i++)
	{
	    char ch = s.charAt(i);
	    int glyphIdx = findGlyph((short) ch);
	    sb.append((char) glyphIdx);
	}

	return sb.toString();
    }

    // Returns the index of the glyph with the given code, or -1 if there is none.
    public final int findGlyph(short code)
    {
	for (int i = 0; i < this.glyphCodes.length; i++)
	{
	    if (code == this.glyphCodes[i])
	    {
		return i;
	    }
	}

	return -1;
    }

    /**
     * Sums glyph widths over the chars from pos up to but not including pos + len.
     */
    private int measureRange(String s, int pos, int len)
    {
	int width = 0;
	int i = pos;

	while (i < pos + len)
	{
	    char ch = s.charAt(i);
	    width += glyphWidth(ch);
	    i++;
	}

	return width;
    }

    // Width of the glyph at the given index; 0 for indexes outside the font.
    private int glyphWidth(char c)
    {
	if(c >= this.glyphWidths.length)
	{
	    return 0;
	}
	return this.glyphWidths[(int) c];
    }

    public final int measureString(String s)
    {
	return measureRange(s, 0, s.length());
    }

    private void drawGlyph(Graphics g, char ch, int x, int y, int anchor)
    {
	int origClipX = g.getClipX();
	int origClipY = g.getClipY();
	int origClipW = g.getClipWidth();
	int origClipH = g.getClipHeight();
	// Row and column of the cell come from the index: with 16 columns, index 35 is row 2, column
	// 3.
	int cellY = ch / this.columns;
	int cellX = ch - cellY * this.columns;
	// The clip is narrowed to one cell at (x, y) and intersected with the caller's clip, so only
	// that glyph shows. The whole image is then drawn shifted so the chosen cell lands at (x, y),
	// and the caller's clip is restored.
	g.setClip(x, y, this.cellWidth, this.cellHeight);
	g.clipRect(origClipX, origClipY, origClipW, origClipH);
	g.drawImage(this.fontImage, x - (cellX * this.cellWidth), y - (cellY * this.cellHeight), 20);
	g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    // Align - Options are : 1 - center; 8 - right; 2 - VCENTER; 32 - BOTTOM
    public final void drawString(Graphics g, String s, int x, int y, int align)
    {
	int length = s.length();

	// If both bits are set, right alignment takes precedence over center, and the shift uses the
	// full string width.
	if ((align & 8) != 0)  // Right aligned
	{
	    x -= measureRange(s, 0, length);
	}
	else if ((align & 1) != 0)  // Center aligned
	{
	    x -= measureRange(s, 0, length) / 2;
	}


	// Bottom takes precedence over vcenter. Both shift by the fixed cell height, not by any
	// per-glyph height.
	if ((align & 0x20) != 0)  // Bottom aligned
	{
	    y -= this.cellHeight;
	}
	else if ((align & 2) != 0)  // VCenter aligned
	{
	    y -= this.cellHeight / 2;
	}


	for (int strPos = 0; strPos < length; strPos++)
	{
	    char ch = s.charAt(strPos);
	    drawGlyph(g, ch, x, y, 20);
	    // The advance is the glyph's own width, so spacing is proportional even though each cell
	    // is drawn at full cell width.
	    x += glyphWidth(ch);
	}
    }
    /**
     * Buffer reused by drawTime and overwritten on each call.
     */
    private char[] timeChars = new char[8];

    public final void drawTime(Graphics g, long time, int x, int y, int anchor)
    {
	// Formats milliseconds as minutes, seconds and hundredths, two digits each, with each digit
	// drawn as glyph 16 plus that digit. For example, 83456 ms gives 01, 23 and 45. At 100 minutes
	// or more, the first index goes past 16 + 9.
	long sec = time / 1000L;
	long min = sec / 60L;
	sec %= 60L;
	long hun = time % 1000L / 10L;
	this.timeChars[0] = (char) (int) (16L + min / 10L);
	this.timeChars[1] = (char) (int) (16L + min % 10L);
	this.timeChars[2] = '\u001a';
	this.timeChars[3] = (char) (int) (16L + sec / 10L);
	this.timeChars[4] = (char) (int) (16L + sec % 10L);
	this.timeChars[5] = '\u001a';
	this.timeChars[6] = (char) (int) (16L + hun / 10L);
	this.timeChars[7] = (char) (int) (16L + hun % 10L);

	for (int i = 0; i < 8; i++)
	{
	    char ch = this.timeChars[i];
	    drawGlyph(g, ch, x, y, 20);
	    x += glyphWidth(ch);
	}
    }
}
