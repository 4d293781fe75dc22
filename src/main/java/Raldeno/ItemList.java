/*
 * Wraps a Vector of items that the constructor creates empty.
 */
package Raldeno;

import java.util.Vector;

final class ItemList
{
    private Vector items = null;

    public ItemList()
    {
	this.items = new Vector();
    }
}
