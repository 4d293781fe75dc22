package Raldeno;

/**
 * One key and its text in a TextTable.
 */
final class TextEntry
{
    public String key;
    public String value;

    /**
     * Both fields are public and may be set after construction.
     */
    public TextEntry(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
