package Raldeno;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text typed on the keypad as on a phone: a digit key pressed again within a second
 * steps through its letters, '*' deletes the last character. The text is kept as glyph indices.
 */
public abstract class TextInputScreen extends ScreenBase
{
    /**
     * Indexed by digit. Each string ends with the digit itself, so taps run through the letters,
     * then the digit, then wrap.
     */
    private static final String[] KEY_LETTERS = {" 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    /**
     * A new character past this is dropped, but the last one can still be cycled.
     */
    private static final int MAX_LENGTH = 10;
    protected String text;
    private int lastKey = -1;
    private int tapCount = 0;
    private long lastTapTime = 0L;

    public TextInputScreen(String initial)
    {
        // null starts the line empty.
        this.text = initial == null ? "" : initial;
    }

    protected abstract void onConfirm();

    protected abstract void onLeftKey();

    protected abstract void onKeyPress(int key);

    protected final void confirm()
    {
        onConfirm();
    }

    protected final void leftAction()
    {
        onLeftKey();
    }

    protected final void keyReleased(int keyCode)
    {
    }

    protected final void keyPressed(int keyCode)
    {
        long now = System.currentTimeMillis();

        if (keyCode == '*')
        {
            if (this.text.length() > 0)
            {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
            // Clears lastKey so a digit right after a delete starts a new character.
            keyCode = -1;
        }
        else if (keyCode >= '0' && keyCode <= '9')
        {
            String letters = KEY_LETTERS[keyCode - '0'];

            // The same key again within a second replaces the last character with the next letter.
            if (keyCode == this.lastKey && now - this.lastTapTime < 1000L && this.text.length() > 0)
            {
                // Wraps round: the fifth tap on "ABC2" is back to A.
                this.tapCount = (this.tapCount + 1) % letters.length();
                this.text = this.text.substring(0, this.text.length() - 1);
            }
            else if (this.text.length() < MAX_LENGTH)
            {
                this.tapCount = 0;
            }
            else
            {
                // Full text and not a repeat: the key is ignored, with lastKey, the time and
                // onKeyPress left untouched.
                return;
            }

            // Appended as glyph-index text, the form the text is kept in.
            this.text += Application.fontRegular.encode(letters.substring(this.tapCount, this.tapCount + 1));
        }

        // Every key reaching here resets the run, so a non-digit also ends cycling.
        this.lastKey = keyCode;
        this.lastTapTime = now;
        onKeyPress(keyCode);
    }

    public final void update()
    {
        this.contentX = 0;
        this.contentWidth = this.width;
        this.contentY = 0;
        this.contentHeight = this.height;
    }

    public void paint(Graphics g)
    {
        g.setClip(0, this.top, this.width, this.height);
        // The trailing underscore is the cursor.
        drawText(g, this.text + Application.fontRegular.encode("_"), this.width / 2, this.top + this.contentY + this.contentHeight / 2, Graphics.HCENTER | Graphics.VCENTER, 0);
    }
}
