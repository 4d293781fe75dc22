/*
 * Lists round results in three columns: a rank, a nick, and a value whose column label is the text
 * for the key passed as title. The header and soft-button titles come from the text table. confirm
 * and leftAction do nothing here.
 */
package Raldeno;

import java.util.Vector;

public final class RoundTimesList extends ScrollMenu {
    private boolean done = false;

    public RoundTimesList(String title) {
        columns = new Vector();
        columns.addElement(new ScrollColumn(614L, 4));
        columns.addElement(new ScrollColumn(1638L, 4));
        columns.addElement(new ScrollColumn(1843L, 1));
        // The first label is an encoded empty string, so the rank column has no heading.
        labels.addElement(Application.fontRegular.encode(""));
        labels.addElement(Application.texts.lookup("ID_RESULTS_NICK"));
        labels.addElement(Application.texts.lookup(title));
        showLabels = true;
        showArrows = false;
        String header = Application.texts.lookup("ID_ROUND_OF_COMPETITION")
                + Application.fontRegular.encode(" ")
                + Application.texts.lookup("ID_ROUND_RESULTS");
        setHeader(new MessageBar(header));
        setIcons(MenuImages.softButtonOk, MenuImages.softButtonBack);
        setTitles(Application.texts.lookup("SOFT_BUTTON_EXIT"),
                Application.texts.lookup("SOFT_BUTTON_NEXT"));
    }

    public final void addRows(Vector names, Vector values) {
        // Existing cells are cleared first, so each call replaces the whole table.
        clearColumns();
        for (int i = 0; i < names.size(); ++i) {
            // Ranks count from 1 and are padded with spaces. values needs at least as many entries
            // as names, or elementAt throws.
            addCell(new TextCell(Application.fontRegular.encode(" " + (i + 1) + ". ")), 0);
            addCell(new TextCell((String) names.elementAt(i)), 1);
            addCell(new TextCell((String) values.elementAt(i)), 2);
        }
    }

    @Override
    protected final void confirm() {
    }

    @Override
    protected final void leftAction() {
    }
}
