/*
 * Options menu that toggles music and vibration, with a reset-data entry when the game canvas is
 * in state 3. Settings are stored as one record in the Configuration record store. selectPrevious
 * reads that record and falls back to application properties, and selectNext writes it; leaving
 * the menu saves before returning to the pause or main menu. Each selection rebuilds the item
 * list, reloading the text bundle when the language index no longer matches the loaded one.
 */
package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsMenu extends ItemListScreen
{
    public static String languageCode = new String();
    private static boolean gfxEnabled = true;
    public static boolean vibrationOn = false;
    public static int languageIndex = 1;

    /**
     * Rereads preferences and reloads the texts and HUD hints only when the language index
     * changed. It then clears the championship, storing the cleared state if a race object exists.
     * Finally it sets languageCode and the player name to the localized default player name.
     */
    public static void applyLanguage()
    {
        int previousLanguage = languageIndex;
        readPreferences();

        if (previousLanguage != languageIndex)
        {
            Application.texts = TextBundleLoader.load("/gameTexts.EEE", languageIndex);
            Hud.updateHints();
        }

        Championship.reset();

        if (Application.race != null)
        {
            Championship.saveState();
        }

        languageCode = NameEntryScreen.playerName = Application.texts.lookup("EDIT_PLAYERS_DEFAULT_PLAYER");
    }

    /**
     * Takes the graphics and vibration flags from application properties, both off when absent;
     * the language fields are left as they are.
     */
    public static void readPreferences()
    {
        gfxEnabled = Application.getInstance().getBooleanProperty("Options_GFXOnOff", false);
        vibrationOn = Application.getInstance().getBooleanProperty("Options_Vibration", false);
        Application.getInstance().getStringProperty("netResultsURL", "http://results.example:8080/");
    }

    /**
     * Reads the record in the order selectNext writes it: two booleans, an int and a UTF string. A
     * missing store or a short record falls back to readPreferences, and any fields read before
     * the failure keep their new values. Returns false only when closing the store fails.
     */
    public static boolean selectPrevious()
    {
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore("Configuration", false);
            store.enumerateRecords(null, null, true);
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream input = new DataInputStream(bytes);
            gfxEnabled = input.readBoolean();
            vibrationOn = input.readBoolean();
            languageIndex = input.readInt();
            languageCode = input.readUTF();
        }
        catch (Exception e)
        {
            readPreferences();
        }

        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Writes the graphics flag, vibration flag, language index and language code. Any error, in
     * the byte stream or in the store, is dropped silently. Record 1 is overwritten when present,
     * otherwise it is added.
     */
    public static void selectNext()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);

        try
        {
            output.writeBoolean(gfxEnabled);
            output.writeBoolean(vibrationOn);
            output.writeInt(languageIndex);
            output.writeUTF(languageCode);
        }
        catch (IOException e)
        {
        }

        byte[] data = bytes.toByteArray();

        try
        {
            RecordStore store = RecordStore.openRecordStore("Configuration", true);
            if (store.getNumRecords() != 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
        }
    }

    public OptionsMenu()
    {
        this.columns = new Vector<>();
        this.columns.addElement(new ScrollColumn(4096L, 1));

        if (Application.gameCanvas.state == 3)
        {
            this.setHeader(new MessageBar(Application.texts.lookup("ID_OPTIONS")));
        }
        else
        {
            this.setHeader(new MessageBar(Application.texts.lookup("ID_OPTIONS")));
        }

        this.rebuildMenu();
        this.setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
        this.setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"), Application.texts.lookup("SOFT_BUTTON_BACK"));
    }

    private void addLabel(String text)
    {
        this.addItem(new TextCell(text), 0);
    }

    /**
     * Item order must match onSelect: 0 sound, 1 vibration, 2 reset data. The reset item is
     * present only in canvas state 3.
     */
    private void rebuildMenu()
    {
        this.updateColumns();

        // A language change reloads the bundle and refreshes every text taken from it: header,
        // soft-button titles, HUD hints and default player name.
        if (languageIndex != TextBundleLoader.loadedLanguage)
        {
            Application.texts = TextBundleLoader.load("/gameTexts.EEE", languageIndex);
            this.setHeader(new MessageBar(Application.texts.lookup("ID_OPTIONS")));
            this.setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
            this.setTitles(Application.texts.lookup("SOFT_BUTTON_SELECT"), Application.texts.lookup("SOFT_BUTTON_BACK"));
            Hud.updateHints();
            NameEntryScreen.playerName = Application.texts.lookup("EDIT_PLAYERS_DEFAULT_PLAYER");
        }

        if (Application.musicEnabled)
        {
            this.addLabel(Application.texts.lookup("OPTIONS_SOUND_ON"));
        }
        else
        {
            this.addLabel(Application.texts.lookup("OPTIONS_SOUND_OFF"));
        }

        if (vibrationOn)
        {
            this.addLabel(Application.texts.lookup("OPTIONS_VIBRATION_ON"));
        }
        else
        {
            this.addLabel(Application.texts.lookup("OPTIONS_VIBRATION_OFF"));
        }

        if (Application.gameCanvas.state == 3)
        {
            this.addLabel(Application.texts.lookup("OPTIONS_RESETAPP_DATA"));
        }
    }

    /**
     * Each branch flips its flag inside the if test and acts on the new value. Turning music on
     * plays the theme and turning it off stops it; turning vibration on gives a 400 vibration as
     * feedback. Index 2 opens the reset menu, yet this menu is still rebuilt below.
     */
    public final void onSelect(int index)
    {
        if (index == 0)
        {
            if (Application.musicEnabled = !Application.musicEnabled)
            {
                Application.playMusic("/skiJump.mid");
            }
            else
            {
                Application.stopMusic();
            }
        }
        else if (index == 1)
        {
            if (vibrationOn = !vibrationOn)
            {
                Application.vibrate(400);
            }
        }
        else if (index == 2)
        {
            Application.getScreenManager().setScreen(new ResetDataMenu(0));
        }

        // Wraps the language index into range: with a count of 7, -1 becomes 6 and 7 becomes 0.
        if (languageIndex < 0)
        {
            languageIndex = Application.texts.getLanguageCount() - 1;
        }

        if (languageIndex >= Application.texts.getLanguageCount())
        {
            languageIndex = 0;
        }

        this.rebuildMenu();
    }

    protected final void confirm()
    {
        this.onSelect(this.selectedIndex);
    }

    /**
     * Saves the settings, then returns to the main menu when the canvas is in state 3 and to the
     * pause menu otherwise.
     */
    protected final void leftAction()
    {
        selectNext();

        if (Application.gameCanvas.state != 3)
        {
            Application.getScreenManager().setScreen(new PauseMenu());
        }
        else
        {
            Application.getScreenManager().setScreen(new MainMenu());
        }
    }

    static
    {
        new String();
        String[] languageNames =
        {
            "ID_LANGUAGE_ENGLISH", "ID_LANGUAGE_FRENCH", "ID_LANGUAGE_GERMAN", "ID_LANGUAGE_ITALIAN", "ID_LANGUAGE_SPANISH", "ID_LANGUAGE_PORTUGUESE", "ID_LANGUAGE_BRASIL"
        };
    }
}
