/*
 * Switches the tree table's cursor to a hand while the pointer is over a coloured range of a
 * MultiColoredObject cell, and back to the default elsewhere. To find the character under the
 * pointer, it builds a throwaway text field editor for the cell, sizes it to the cell, and asks it
 * which text offset lies at the pointer. That offset is then looked up among the object's colour
 * ranges.
 */
package sherpa.agenda;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import sherpa.swingx.JTreeTable;
import sherpa.trace.MultiColorTableCellRenderer;

class TableMouseMotionListener extends MouseMotionAdapter
{
    private final JTreeTable treeTable;
    private final AgendaPanel panel;

    /**
     * Constructor
     */
    TableMouseMotionListener(AgendaPanel panel, JTreeTable treeTable)
    {
        this.panel = panel;
        this.treeTable = treeTable;
    }

    /**
     * If the mouse is moved over a link, change the cursor to a hand, like a web browser's cursor.
     */
    public void mouseMoved(MouseEvent event)
    {
        // Compute the location of the event in the coordinate system of the cell.
        Point point = event.getPoint();
        int row = treeTable.rowAtPoint(point);
        int col = treeTable.columnAtPoint(point);
        // A pointer outside every row or column leaves the cursor as it was.
        if ((row == -1) || (col == -1))
            return;

        int modelCol = panel.toModel(treeTable, col);
        Object value = treeTable.getModel().getValueAt(row, modelCol);
        if (value instanceof MultiColorTableCellRenderer.MultiColoredObject)
        {
            MultiColorTableCellRenderer.MultiColoredObject mo = (MultiColorTableCellRenderer.MultiColoredObject) value;
            // With no colour ranges the cursor is left unchanged.
            if (mo.getColorRanges().size() > 0)
            {
                Rectangle rect = treeTable.getCellRect(row, col, true);
                // Makes the point relative to the cell: an event at (130, 45) in a cell starting
                // at (100, 32) gives (30, 13).
                Point cellPoint = new Point((int) (point.getX() - rect.getX()), (int) (point.getY() - rect.getY()));

                // Locate the mouse location inside of the text field in the cell.
                DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
                Component component = editor.getTableCellEditorComponent(treeTable, value, false, row, col);
                if ((component != null) && (component instanceof JTextField))
                {
                    // Giving the field the cell's size lets it lay out the text across the cell's
                    // width before the offset is taken.
                    component.setBounds(rect);
                    JTextField textField = (JTextField) component;
                    int index = textField.viewToModel(cellPoint);

                    // An index of -1 means the offset lies in no colour range.
                    if (mo.getColorRangeIndex(index) != -1)
                    {
                        treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    else
                    {
                        treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        }
        else
        {
            treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
