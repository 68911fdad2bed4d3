package sherpa.swingx;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table that shows a tree in its tree column (the column whose class is TreeTableModel.class,
 * normally the first). Each table row is one visible row of the tree, so the table grows and
 * shrinks as nodes are expanded and collapsed.
 */
public class JTreeTable extends JTable
{
    /**
     * The tree, which paints the tree column one row at a time.
     */
    private final TreeTableCellRenderer tree;

    /**
     * The table model, which answers through the tree's visible rows.
     */
    private final TreeTableModelAdapter adapter;

    /**
     * Constructor
     */
    public JTreeTable(TreeTableModel treeTableModel)
    {
        super();
        // The adapter reads its row count from the tree, so the tree has to exist before the
        // adapter is built and set as the model.
        tree = new TreeTableCellRenderer(treeTableModel);
        adapter = new TreeTableModelAdapter(treeTableModel, tree);
        setModel(adapter);
        // JTable's constructor set the row height while the tree was still null, so the tree takes
        // the table's height here.
        tree.setRowHeight(getRowHeight());
        // JTable picks a renderer by column class, so every column whose class is
        // TreeTableModel.class is painted by the tree.
        setDefaultRenderer(TreeTableModel.class, tree);

        // The tree's selection follows the table's rows, so selected nodes are drawn selected.
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent event)
            {
                // Table row r shows tree row r, so the selected table rows can be given to the
                // tree unchanged.
                tree.setSelectionRows(getSelectedRows());
            }
        });

        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                refreshRows();
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                refreshRows();
            }
        });

        // Presses and clicks in the tree column go on to the tree, which expands and collapses
        // nodes on its handles and tells its own mouse listeners.
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                forwardToTree(event);
            }

            public void mouseReleased(MouseEvent event)
            {
                forwardToTree(event);
            }

            public void mouseClicked(MouseEvent event)
            {
                forwardToTree(event);
            }
        });
    }

    /**
     * Returns the tree shown in the tree column.
     */
    public JTree getTree()
    {
        return tree;
    }

    /**
     * Keeps the tree's rows as high as the table's, so the two stay lined up.
     */
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // JTable's constructor sets the height before the tree exists.
        if (tree != null)
            tree.setRowHeight(rowHeight);
    }

    /**
     * The tree updates its rows in its own expansion listener, which may run after ours, so the
     * table is told later; the selected nodes are selected again in their new rows.
     */
    private void refreshRows()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The paths are read first because fireTableDataChanged clears the table's
                // selection, and the listener above then clears the tree's selection too.
                TreePath[] selected = tree.getSelectionPaths();
                adapter.fireTableDataChanged();
                if (selected != null)
                {
                    for (int i = 0; i < selected.length; i++)
                    {
                        // Nodes below an expanded or collapsed node change rows. A selected node
                        // now hidden under a collapsed parent has no row and gives -1.
                        int row = tree.getRowForPath(selected[i]);
                        if (row != -1)
                            addRowSelectionInterval(row, row);
                    }
                }
            }
        });
    }

    /**
     * Passes a mouse event over the tree column to the tree, moved into the tree's coordinates.
     * The tree is as tall as the table, so only x needs moving.
     */
    private void forwardToTree(MouseEvent event)
    {
        int column = columnAtPoint(event.getPoint());
        // A point right of the last column gives -1. Only the tree column is forwarded.
        if ((column == -1) || (getColumnClass(column) != TreeTableModel.class))
            return;

        // Every row of a column has the same x, so row 0 is enough to find the column's left edge.
        Rectangle cell = getCellRect(0, column, true);
        // Only x is moved. The tree's bounds always start at y 0, so table and tree y agree while
        // both keep the same row height.
        MouseEvent treeEvent = new MouseEvent(tree, event.getID(), event.getWhen(), event.getModifiersEx(),
                event.getX() - cell.x, event.getY(), event.getClickCount(), event.isPopupTrigger(),
                event.getButton());
        tree.dispatchEvent(treeEvent);
    }

    /**
     * The tree as the renderer of the tree column. It is laid out as tall as the whole table and
     * painted shifted up, so that only the row being rendered shows in the cell.
     */
    private class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        /**
         * The tree row the next paint shows.
         */
        private int visibleRow;

        TreeTableCellRenderer(TreeTableModel model)
        {
            super(model);
        }

        public void setBounds(int x, int y, int width, int height)
        {
            // The renderer pane asks for one cell's bounds. The tree instead keeps y 0 and the
            // whole table's height, so every row is laid out and row r sits at r times the row
            // height.
            super.setBounds(x, 0, width, JTreeTable.this.getHeight());
        }

        public void paint(Graphics graphics)
        {
            // For row 3 at height 16 the shift is 48. The tree is drawn 48 pixels up, so row 3
            // lands at the cell's top.
            int shift = visibleRow * getRowHeight();
            graphics.translate(0, -shift);
            super.paint(graphics);
            // The translation is undone because the caller goes on using the same Graphics.
            graphics.translate(0, shift);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // One tree renders every row, so the row is stored on each call and paint reads it.
            visibleRow = row;
            return this;
        }
    }

    /**
     * Table model over the tree's visible rows: row r is the node in row r of the tree.
     */
    private static class TreeTableModelAdapter extends AbstractTableModel
    {
        private final TreeTableModel model;
        private final JTree tree;

        TreeTableModelAdapter(TreeTableModel model, JTree tree)
        {
            this.model = model;
            this.tree = tree;
        }

        public int getRowCount()
        {
            // Only visible rows are counted; children of collapsed nodes have no table row.
            return tree.getRowCount();
        }

        public int getColumnCount()
        {
            return model.getColumnCount();
        }

        public String getColumnName(int column)
        {
            return model.getColumnName(column);
        }

        public Class getColumnClass(int column)
        {
            return model.getColumnClass(column);
        }

        /**
         * A row outside the tree's rows, such as -1 for a point below the last row, gives null.
         */
        public Object getValueAt(int row, int column)
        {
            // Rows outside the tree's rows give a null path.
            TreePath path = tree.getPathForRow(row);
            if (path == null)
                return null;
            return model.getValueAt(path.getLastPathComponent(), column);
        }
    }
}
