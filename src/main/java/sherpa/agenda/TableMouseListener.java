/*
 * On a mouse press, finds the cell under the pointer and converts its view column to a model
 * column through the panel. It then reads that cell's value from the table model and, when it is
 * non-null, forwards it to the panel's click handler. Afterwards it logs the selections.
 */
package sherpa.agenda;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

import sherpa.swingx.JTreeTable;

class TableMouseListener extends MouseAdapter
{
    private final JTreeTable treeTable;
    private final JTree tree;
    private final AgendaPanel panel;

    /**
     * Constructor
     */
    TableMouseListener(AgendaPanel panel, JTreeTable treeTable, JTree tree)
    {
        this.panel = panel;
        this.treeTable = treeTable;
        this.tree = tree;
    }

    public void mousePressed(MouseEvent event)
    {
        // When the clicked cell holds a value, pass the click on to the panel.
        Point point = event.getPoint();
        int col = treeTable.columnAtPoint(point);
        int row = treeTable.rowAtPoint(point);
        // The value is read with the model column, but handleClick receives the view column col.
        int modelCol = panel.toModel(treeTable, col);
        Object value = treeTable.getModel().getValueAt(row, modelCol);

        if (value != null)
            panel.handleClick(value, row, col, event);

        panel.debugSelections("after table mouse listener");
    }
}
