/*
 * Key-value text table read from a stream and searched by key; unknown keys give an empty string.
 */
package Raldeno;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TextTable
{
    private Vector entries = new Vector(3, 2);

    /**
     * Format: an int entry count, then for each entry an int length and that many bytes for the
     * key, followed by the same for the value. Each byte becomes one char from 0 to 255. Old
     * entries are cleared first, so a read that fails midway leaves a partial table.
     */
    public final void readEntries(DataInputStream input) throws IOException
    {
        this.entries.removeAllElements();
        int count = input.readInt();

        for (int i = 0; i < count; ++i)
        {
            int length = input.readInt();
            char[] keyChars = new char[length];

            for (int j = 0; j < length; ++j)
            {
                keyChars[j] = (char) input.readUnsignedByte();
            }

            String key = new String(keyChars);
            length = input.readInt();
            char[] valueChars = new char[length];

            for (int j = 0; j < length; ++j)
            {
                valueChars[j] = (char) input.readUnsignedByte();
            }

            String value = new String(valueChars);
            TextEntry entry = new TextEntry(key, value);
            this.entries.addElement(entry);
        }
    }

    /**
     * Linear search; with duplicate keys, the one read first wins.
     */
    public final String lookup(String key)
    {
        int size = this.entries.size();

        for (int i = 0; i < size; ++i)
        {
            if (((TextEntry) this.entries.elementAt(i)).key.equals(key))
            {
                return ((TextEntry) this.entries.elementAt(i)).value;
            }
        }

        return new String("");
    }
}
