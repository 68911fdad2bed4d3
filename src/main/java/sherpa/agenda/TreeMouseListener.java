/*
 * On a mouse press over a tree row, acts on that row's TaskNode. A left click with Shift or Ctrl
 * toggles the task's id in the panel's trace view. A right click opens the panel's popup menu for
 * that id at the pointer.
 */
package sherpa.agenda;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Class to gather mouse clicks on the tree
 */
class TreeMouseListener extends MouseAdapter
{
    private final JTree tree;
    private final AgendaPanel panel;

    /**
     * Constructor
     */
    TreeMouseListener(AgendaPanel panel, JTree tree)
    {
        this.panel = panel;
        this.tree = tree;
    }

    public void mousePressed(MouseEvent e)
    {
        // The path is null when the press is not on any row; then only the logging and consuming
        // below happen.
        TreePath p = tree.getPathForLocation(e.getX(), e.getY());
        // clicked in some row
        if (p != null)
        {
            TaskNode taskNode = (TaskNode) p.getLastPathComponent();
            if (taskNode != null)
            {
                if ((SwingUtilities.isLeftMouseButton(e) && (e.isShiftDown() || e.isControlDown())))
                {
                    panel.traceView.toggleFromFocusLocation(taskNode.getTaskId().getId());
                }
                else if (SwingUtilities.isRightMouseButton(e))
                {
                    panel.showPopupMenu((JComponent) e.getComponent(), taskNode.getTaskId().getId(), e.getX(), e.getY());
                }
            }
        }
        // Logging and consuming run for every press, whether or not it hit a row.
        panel.debugSelections("after tree mouse listener");

        // Consume the event
        e.consume();
    }
}
