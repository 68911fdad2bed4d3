package sherpa.trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that draws a MultiColoredObject's text with each of its colour ranges in
 * the range's colour, and the characters outside every range in the cell's foreground. Other
 * values are drawn as plain text.
 */
public class MultiColorTableCellRenderer extends DefaultTableCellRenderer
{
    /**
     * The value being rendered when it is multicoloured, else null.
     */
    private MultiColoredObject multiColored;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        // The superclass sets the text from toString, along with the colours and font for the
        // selection state.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The renderer is shared by all cells, so a value that is not multicoloured must clear the
        // field. Otherwise the last multicoloured value would be drawn again.
        multiColored = (value instanceof MultiColoredObject) ? (MultiColoredObject) value : null;
        return this;
    }

    /**
     * Draws the text one run of same-coloured characters at a time, left aligned and centred
     * vertically.
     */
    protected void paintComponent(Graphics graphics)
    {
        if (multiColored == null)
        {
            super.paintComponent(graphics);
            return;
        }

        if (isOpaque())
        {
            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, getWidth(), getHeight());
        }

        String text = getText();
        if (text == null)
            return;

        graphics.setFont(getFont());
        FontMetrics metrics = graphics.getFontMetrics();
        Insets insets = getInsets();
        int x = insets.left;
        // This centres the font's height in the space inside the insets, then adds the ascent to
        // get the baseline. For height 20, insets 1 and 1, font height 14 and ascent 11: 1 + 2 +
        // 11 = 14.
        int y = insets.top + (getHeight() - insets.top - insets.bottom - metrics.getHeight()) / 2 + metrics.getAscent();
        Vector ranges = multiColored.getColorRanges();

        int start = 0;
        while (start < text.length())
        {
            // A run grows while its characters fall in the same range. Where ranges overlap, the
            // first range wins.
            int rangeIndex = multiColored.getColorRangeIndex(start);
            int end = start + 1;
            while ((end < text.length()) && (multiColored.getColorRangeIndex(end) == rangeIndex))
                end++;

            // Index -1 marks characters outside every range.
            graphics.setColor((rangeIndex == -1) ? getForeground() : ((ColorRange) ranges.get(rangeIndex)).color);
            String run = text.substring(start, end);
            graphics.drawString(run, x, y);
            x += metrics.stringWidth(run);
            start = end;
        }
    }

    /**
     * A value whose text is drawn in several colours; its toString gives the text.
     */
    public abstract static class MultiColoredObject
    {
        /**
         * Returns the ColorRanges of the text.
         */
        public abstract Vector getColorRanges();

        /**
         * Returns the index in getColorRanges of the first range that holds the character at
         * position pos (both ends of a range count), or -1 when no range holds it.
         */
        public int getColorRangeIndex(int pos)
        {
            Vector ranges = getColorRanges();
            for (int i = 0; i < ranges.size(); i++)
            {
                ColorRange range = (ColorRange) ranges.get(i);
                // Both ends are included, so a range from 2 to 4 covers three characters.
                if ((pos >= range.start) && (pos <= range.end))
                    return i;
            }
            return -1;
        }
    }

    /**
     * The characters from start to end, both included, drawn in one colour.
     */
    public static class ColorRange
    {
        private final int start;
        private final int end;
        private final Color color;

        /**
         * Constructor
         */
        public ColorRange(int start, int end, Color color)
        {
            this.start = start;
            this.end = end;
            this.color = color;
        }
    }
}
