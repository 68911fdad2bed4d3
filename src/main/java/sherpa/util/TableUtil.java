package sherpa.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
   JTable utils.
**/
public class TableUtil {
    /**
       Compute the width of the column header for the given column.
     **/
    public static int columnHeaderWidth (JTable table, TableColumn column) {
        int width = 0;

        //Get a header renderer from the column, if one is
        //specified.  If not, use the default renderer from
        //the table header.
        TableCellRenderer headRend = column.getHeaderRenderer();
        // A renderer set on the column takes precedence over the table header's default.
        if (headRend == null) {
            headRend = table.getTableHeader().getDefaultRenderer();
        }

        //Find the preferred width of the component from the
        //renderer.
        Component comp = headRend.getTableCellRendererComponent(table,
                                                                column.getHeaderValue(),
                                                                false,
                                                                false,
                                                                0,
                                                                0);

        // Text components are measured by their text alone, leaving out borders and insets. Other
        // components report their preferred size, which includes them.
        if (comp instanceof JTextComponent) {
            JTextComponent jtc = (JTextComponent)comp;
            String s = jtc.getText();
            Font font = jtc.getFont();
            FontMetrics metrics = jtc.getFontMetrics(font);

            width = SwingUtilities.computeStringWidth(metrics,s);

        } else {
            width = comp.getPreferredSize().width;
        }
        return width;
    }

    /**
       Compute the width of the widest cell in the given column.
       @param column the TableColumn object to evaluate.
     **/
    public static int widestCellInColumn (JTable table, TableColumn column) {
        int width = 0;
        // The table's renderer and value lookups take the column's place in the view.
        int column_index = table.convertColumnIndexToView(column.getModelIndex());
        // Every row is rendered, so cost grows with the row count; an empty table gives 0.
        for (int row=0; row<table.getRowCount(); row++) {
            Component comp = table.getCellRenderer(row, column_index).
                getTableCellRendererComponent(table, table.getValueAt(row, column_index), 
                                              false, false, row, column_index);

            int cellWidth;
            if (comp instanceof JTextComponent) {
                JTextComponent jtc = (JTextComponent)comp;
                String s = jtc.getText();
                Font font = jtc.getFont();
                FontMetrics metrics = jtc.getFontMetrics(font);

                cellWidth = SwingUtilities.computeStringWidth(metrics,s);

            } else {
                cellWidth = comp.getPreferredSize().width;
            }
            width = Math.max (width, cellWidth);
        }
        return width;
    }
    /**
       Scroll the table so that its final row is visible.
     **/
    public static void scrollToEnd (JTable table) {
        // An empty table passes row -1.
        scrollToVisible (table, table.getRowCount()-1, 0);
    }
    /**
       Scroll the table so that the given cell is visible, if the table is inside a viewport.
     **/
    public static void scrollToVisible (JTable table, int row, int col) {
        // Outside a viewport there is nothing to scroll.
        if (! (table.getParent() instanceof JViewport)) {
            return;
        }
        // includeSpacing true takes in the intercell gap. The rectangle is in table coordinates;
        // JComponent.scrollRectToVisible passes it up to the viewport.
        Rectangle aRect = table.getCellRect(row, col, true);
        table.scrollRectToVisible (aRect);
        table.invalidate();
    }
    /**
       Older variant: scroll the viewport to the given cell, with the cell rectangle
       translated by the current view position.
     **/
    public static void scrollToVisibleOLD (JTable table, int row, int col) {
        if (! (table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport)table.getParent();
        Rectangle aRect = table.getCellRect(row, col, true);
        Point viewPosition = viewport.getViewPosition();
        // JViewport.scrollRectToVisible takes viewport coordinates, so the table-space rectangle
        // is shifted by the view position. A cell at y=500 with the view at y=300 becomes y=200.
        aRect.setLocation (aRect.x-viewPosition.x, aRect.y-viewPosition.y);
        viewport.scrollRectToVisible (aRect);
    }
}
