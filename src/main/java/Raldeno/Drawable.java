/*
 * Something that paints itself onto a Graphics and reports its height.
 */
package Raldeno;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

    public void paint(Graphics g);

    public int getHeight();
}
