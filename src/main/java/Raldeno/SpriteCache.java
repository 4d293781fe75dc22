/*
 * Keeps a shared list of named images cut from sprite sheets. load reads a text list of
 * rectangles, appends one entry per line, then loads the sheet and crops each new rectangle from
 * its pixels; get and remove search entries by name in list order. The only state is the static
 * sprites vector, which constructing an instance resets to null.
 */
package Raldeno;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SpriteCache {
  private static Vector sprites = null;

  SpriteCache() {
    sprites = null;
  }

  public static void load(String listPath, String imagePath) {
    // Entries already present are skipped when cropping, so each load crops only its own entries
    // from its own sheet.
    int firstNew = 0;
    if (sprites != null) {
      firstNew = sprites.size();
    }

    StringBuffer content = new StringBuffer();
    InputStream in = content.getClass().getResourceAsStream(listPath);

    try {
      int read;
      while ((read = in.read()) != -1) {
        // Each byte becomes one char with no charset decoding.
        content.append((char)read);
      }
    } catch (IOException e) {}
    try {
      in.close();
    } catch (IOException e) {}

    Vector lines = new Vector();
    StringBuffer token = new StringBuffer();
    int length = content.length();
    for (int i = 0; i < length; ++i) {
      char ch = content.charAt(i);
      if (ch != '\r' && ch != '\n') {
        token.append(ch);
      } else {
        lines.addElement(token.toString());
        token.delete(0, content.length());
        // line breaks are expected as two characters
        ++i;
      }
    }

    if (token.length() > 0) {
      lines.addElement(token.toString());
      token.delete(0, content.length());
    }

    if (sprites == null) {
      sprites = new Vector();
    }

    // each line: name, a separator, then left, top, width and height separated by spaces
    for (int lineIndex = 0; lineIndex < lines.size(); ++lineIndex) {
      String line = (String)lines.elementAt(lineIndex);
      int lineLength = line.length();
      LabelEntry entry = new LabelEntry();
      int pos = 0;

      for (int i = 0; i < lineLength; ++i) {
        char ch = line.charAt(i);
        if (ch == ' ') {
          // The name runs to the first space and becomes a key, e.g. foo becomes "/foo.png";
          // number parsing resumes three characters after that space.
          entry.text = (new StringBuffer()).append(new String("/")).append(token.toString()).append(new String(".png")).toString();
          pos = i + 3;
          token.delete(0, token.length());
          break;
        }

        token.append(ch);
      }

      // Left, top and width each end at the next space; height takes the rest of the line. A
      // missing or non-numeric field makes parseInt throw out of load.
      for (int i = pos; i < lineLength; ++i) {
        char ch = line.charAt(i);
        if (ch != ' ') {
          token.append(ch);
        } else {
          String value = token.toString();
          pos = i + 1;
          entry.left = Integer.parseInt(value);
          token.delete(0, token.length());
          break;
        }
      }

      for (int i = pos; i < lineLength; ++i) {
        char ch = line.charAt(i);
        if (ch != ' ') {
          token.append(ch);
        } else {
          String value = token.toString();
          pos = i + 1;
          entry.top = Integer.parseInt(value);
          token.delete(0, token.length());
          break;
        }
      }

      for (int i = pos; i < lineLength; ++i) {
        char ch = line.charAt(i);
        if (ch != ' ') {
          token.append(ch);
        } else {
          String value = token.toString();
          pos = i + 1;
          entry.width = Integer.parseInt(value);
          token.delete(0, token.length());
          break;
        }
      }

      for (int i = pos; i < lineLength; ++i) {
        token.append(line.charAt(i));
      }

      entry.height = Integer.parseInt(token.toString());
      token.delete(0, token.length());
      sprites.addElement(entry);
    }

    Image image = null;
    try {
      image = Image.createImage(imagePath);
      System.out.println("111111");
    } catch (Exception e) {}

    int width = image.getWidth();
    int height = image.getHeight();
    int[] pixels = new int[width * height];
    // The whole sheet is copied once into an ARGB array that every crop reads from.
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    int size = sprites.size();

    for (int i = firstNew; i < size; ++i) {
      LabelEntry entry = (LabelEntry)sprites.elementAt(i);
      entry.image = crop(pixels, width, entry.left, entry.top, entry.width, entry.height);
    }

  }

  private static Image crop(int[] pixels, int scanWidth, int left, int top, int width, int height) {
    // Copies row by row; e.g. scanWidth 100, left 10, top 5, width 2: region[3] (row 1, col 1)
    // reads pixels[6 * 100 + 11]. The rectangle must lie inside the sheet; true keeps per-pixel
    // alpha.
    int[] region = new int[width * height];

    for (int row = 0; row < height; ++row) {
      for (int col = 0; col < width; ++col) {
        region[row * width + col] = pixels[(top + row) * scanWidth + (left + col)];
      }
    }

    return Image.createRGBImage(region, width, height, true);
  }

  /**
   * Removes only the first matching entry and returns 1, or 0 when none matches or nothing was
   * loaded.
   */
  public static int remove(String name) {
    if (sprites == null) {
      return 0;
    } else {
      int size = sprites.size();
      for (int i = 0; i < size; ++i) {
        if (name.equals(((LabelEntry)sprites.elementAt(i)).text)) {
          sprites.removeElementAt(i);
          return 1;
        }
      }

      return 0;
    }
  }

  /**
   * Linear search by full key; with duplicate names the earliest entry wins.
   */
  public static Image get(String name) {
    if (sprites == null) {
      return null;
    } else {
      int size = sprites.size();
      for (int i = 0; i < size; ++i) {
        LabelEntry entry = (LabelEntry)sprites.elementAt(i);
        if (name.equals(entry.text)) {
          return entry.image;
        }
      }

      return null;
    }
  }
}
