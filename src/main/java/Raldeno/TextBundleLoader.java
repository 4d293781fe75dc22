package Raldeno;

import java.io.DataInputStream;

/**
 * The texts of one language. The bundle holds the language count, then one TextTable block per
 * language in LanguageMenu's order.
 */
public final class TextBundleLoader
{
    /**
     * -1 until a bundle is read to the end; after that, the last language asked for.
     */
    public static int loadedLanguage = -1;
    private TextTable table = new TextTable();
    private int languageCount = 0;

    /**
     * Never returns null: a bundle that can't be read gives an empty table.
     */
    public static TextBundleLoader load(String path, int language)
    {
        TextBundleLoader bundle = new TextBundleLoader();

        try
        {
            // A missing resource gives null here, and the first read then throws into the catch.
            DataInputStream input = new DataInputStream(Application.getInstance().getClass().getResourceAsStream(path));
            bundle.languageCount = input.readInt();

            // Each block read replaces the table, so the one of the wanted language is kept.
            for (int i = 0; i <= language && i < bundle.languageCount; ++i)
            {
                // If language is at or past languageCount, the last block in the bundle is kept.
                bundle.table.readEntries(input);
            }

            input.close();
            // Reached only when every read went through.
            loadedLanguage = language;
        }
        catch (Exception e)
        {
        }

        // After a failure, languageCount and the table keep whatever was read before it.
        return bundle;
    }

    public final String lookup(String key)
    {
        return this.table.lookup(key);
    }

    public final String getText(String key)
    {
        return lookup(key);
    }

    public final String getString(String key)
    {
        return lookup(key);
    }

    public final int getLanguageCount()
    {
        return this.languageCount;
    }
}
