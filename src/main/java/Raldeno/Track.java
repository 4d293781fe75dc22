package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Track
{
    public static int KIND_STRAIGHT = 0;
    public static int KIND_ARC = 1;
    public static int KIND_CLOSING = 2;

    public Track()
    {
        items = new Vector();
    }

    public final void clear()
    {
        items.removeAllElements();
    }

    public final int getCount()
    {
        return items.size();
    }

    public final TrackInfo getItem(int i)
    {
        return (TrackInfo)items.elementAt(i);
    }

    /**
     * Keeps items ascending by scale; an item equal to existing ones goes after them, so insertion
     * order is kept among ties.
     */
    public final void insertSorted(TrackInfo item)
    {
        int c = items.size();
        for (int i = 0; i < c; i++)
        {
            if (getItem(i).scale > item.scale)
            {
                items.insertElementAt(item, i);
                return;
            }
        }

        items.addElement(item);
    }

    /**
     * Reads fields in stream order: kind byte, length int, turn byte scaled by -5, rise int, steps
     * byte scaled by 10, then a signed count of TrackInfo records. A count of 0 or a negative count
     * reads none.
     */
    public final void load(DataInputStream dis) throws IOException
    {
        kind = dis.readByte();
        length = dis.readInt();
        // A stored byte of 4 gives turn = -20, unless verbose negates it back to 20.
        turn = -dis.readByte() * 5;
        rise = dis.readInt();
        if (TrackGenerator.verbose)
        {
            turn = -turn;
            rise = -rise;
        }
        steps = dis.readByte();
        // A stored byte of 7 gives 70 steps.
        steps *= 10;

        int n = dis.readByte();
        if (n > 0)
            for (int i = 0; i < n; i++)
            {

                TrackInfo item = new TrackInfo();
                item.load(dis);
                // Items are appended in file order, not through insertSorted, and existing items
                // are kept unless clear is called.
                items.addElement(item);
            }
    }

    private Vector items;
    public int kind;
    public int length;
    public int turn;
    public int rise;
    public int steps;
}
