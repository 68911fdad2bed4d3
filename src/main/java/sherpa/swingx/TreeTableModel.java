package sherpa.swingx;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have values in columns, so the tree can be shown as a table.
 * The first column holds the tree itself, and its class is TreeTableModel.class.
 *
 * @see sherpa.swingx.JTreeTable
 */
public interface TreeTableModel extends TreeModel
{
    /**
     * Returns the number of columns.
     */
    public int getColumnCount();

    /**
     * Returns the name shown in the header of the column.
     */
    public String getColumnName(int column);

    /**
     * Returns the class of the values in the column; the tree column answers TreeTableModel.class.
     */
    public Class getColumnClass(int column);

    /**
     * Returns the value of the node in the column.
     */
    public Object getValueAt(Object node, int column);
}
