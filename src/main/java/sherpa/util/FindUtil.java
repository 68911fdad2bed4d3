package sherpa.util;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JTable;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
   Find-next over the text of a text component or the cells of a table, as the find dialog
   asks for it. The direction is 1 for down (forward) and 2 for up (backward).
**/
public class FindUtil {
    /**
     * Only 2 means up. Any other direction value searches down.
     */
    private static final int UP = 2;

    /** Paints the found text; only highlights with this painter are removed again. **/
    private static final Highlighter.HighlightPainter FIND_PAINTER =
        new DefaultHighlighter.DefaultHighlightPainter (Color.yellow);

    /**
       Finds the next match after the selection (or before it, going up), then highlights and
       selects it and scrolls it into view. Beeps and returns false when there is none.
    **/
    public static boolean findNext (JTextComponent comp, String word, boolean matchCase,
                                    boolean wholeWord, int dir) {
        // Old find highlights go first, even when the word is empty.
        removeHighlights (comp);
        if (word == null || word.length () == 0) {
            return false;
        }

        // The document text, not getText, so offsets match the model even for styled text.
        Document doc = comp.getDocument ();
        String text;
        try {
            text = doc.getText (0, doc.getLength ());
        } catch (BadLocationException e) {
            return false;
        }

        // For a selection from 10 to 15, down searches from 15 and up from 9, so the current match
        // is not found again.
        int from = (dir == UP) ? comp.getSelectionStart () - 1 : comp.getSelectionEnd ();
        // There is no wrap-around. The search stops at the end or start of the text.
        int at = indexOf (text, word, from, matchCase, wholeWord, dir);
        if (at == -1) {
            Toolkit.getDefaultToolkit ().beep ();
            return false;
        }

        int end = at + word.length ();
        try {
            Highlighter highlighter = comp.getHighlighter ();
            if (highlighter != null) {
                highlighter.addHighlight (at, end, FIND_PAINTER);
            }
            // Selecting the match makes the next search start from it.
            comp.setCaretPosition (at);
            comp.moveCaretPosition (end);
            // modelToView gives null when the text is not laid out; then nothing is scrolled.
            Rectangle view = comp.modelToView (at);
            Rectangle endView = comp.modelToView (end);
            if (view != null) {
                if (endView != null) {
                    view = view.union (endView);
                }
                comp.scrollRectToVisible (view);
            }
        } catch (BadLocationException e) {
            return false;
        }
        return true;
    }

    /**
       Selects the next cell, in row order, whose text holds the word, starting after the
       selected cell (or before it, going up; from the first or last cell when none is
       selected), and scrolls to it. Beeps and returns false when there is none.
    **/
    public static boolean findNext (JTable table, String word, boolean matchCase,
                                    boolean wholeWord, int dir) {
        int cols = table.getColumnCount ();
        int cells = table.getRowCount () * cols;
        if (word == null || word.length () == 0 || cells == 0) {
            return false;
        }

        int row = table.getSelectedRow ();
        int col = table.getSelectedColumn ();
        int step = (dir == UP) ? -1 : 1;
        // Cells are numbered row by row; start is the cell before the first to look at.
        int start;
        if (row == -1 || col == -1) {
            // These values sit one past either end, so up starts at the last cell and down at the
            // first.
            start = (dir == UP) ? cells : -1;
        } else {
            // With 4 columns, row 2 column 1 is cell 9, so down looks from cell 10.
            start = row * cols + col;
        }

        for (int n = start + step; n >= 0 && n < cells; n += step) {
            int r = n / cols;
            int c = n % cols;
            Object value = table.getValueAt (r, c);
            if (value != null &&
                indexOf (value.toString (), word, 0, matchCase, wholeWord, 1) != -1) {
                table.changeSelection (r, c, false, false);
                table.scrollRectToVisible (table.getCellRect (r, c, true));
                return true;
            }
        }
        Toolkit.getDefaultToolkit ().beep ();
        return false;
    }

    /**
       Removes the highlights that findNext made, leaving any others.
    **/
    public static void removeHighlights (JTextComponent comp) {
        Highlighter highlighter = comp.getHighlighter ();
        if (highlighter == null) {
            return;
        }
        Highlighter.Highlight[] highlights = highlighter.getHighlights ();
        for (int i = 0; i < highlights.length; i++) {
            // Painters are compared by identity, so highlights made by other code stay.
            if (highlights[i].getPainter () == FIND_PAINTER) {
                highlighter.removeHighlight (highlights[i]);
            }
        }
    }

    /**
       Position of the first match at or after from (going down) or at or before it (going up),
       else -1.
    **/
    private static int indexOf (String text, String word, int from, boolean matchCase,
                                boolean wholeWord, int dir) {
        // This is the last start at which the word still fits. It is negative when the word is
        // longer than the text, and then the loop never runs.
        int last = text.length () - word.length ();
        int step = (dir == UP) ? -1 : 1;
        // A start outside 0 to last ends the loop at once, so an up search from -1 finds nothing.
        int i = (dir == UP) ? Math.min (from, last) : Math.max (from, 0);
        for (; i >= 0 && i <= last; i += step) {
            if (text.regionMatches (!matchCase, i, word, 0, word.length ()) &&
                (!wholeWord || isWholeWord (text, i, i + word.length ()))) {
                return i;
            }
        }
        return -1;
    }

    /**
       True when the text from start to end is not part of a longer word.
    **/
    private static boolean isWholeWord (String text, int start, int end) {
        // The start and end of the text count as word boundaries. Letters, digits and underscore
        // count as word characters.
        return (start == 0 || !isWordChar (text.charAt (start - 1))) &&
            (end == text.length () || !isWordChar (text.charAt (end)));
    }

    private static boolean isWordChar (char c) {
        return Character.isLetterOrDigit (c) || c == '_';
    }
}
