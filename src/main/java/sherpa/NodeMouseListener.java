/*
 * Turns mouse presses on a tree diagram into actions on the object that a node stands for. A press
 * is ignored unless it lands on a graph cell whose user object is a TreeDiagramPanel.DiagramNode.
 * In that case a right-button press opens that object's popup menu at the press point, and a press
 * with any other button asks the panel for a new view of the object.
 */
package sherpa;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;

class NodeMouseListener
    extends MouseAdapter
{
    private final JGraph graph;
    private final TreeDiagramPanel panel;
    
    NodeMouseListener(TreeDiagramPanel thePanel, JGraph theGraph) {
	panel = thePanel;
        graph = theGraph;
    }
    
    public void mousePressed(final MouseEvent e) {
        Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
        if (cell != null) {
            if (cell instanceof DefaultGraphCell) {
                DefaultGraphCell dgc = (DefaultGraphCell)cell;
                Object curObj = dgc.getUserObject();
                if ((curObj != null) && (curObj instanceof TreeDiagramPanel.DiagramNode)) {
                    TreeDiagramPanel.DiagramNode curDN = (TreeDiagramPanel.DiagramNode)curObj;
                    String objectID = curDN.id;
                    
                    if (SwingUtilities.isRightMouseButton(e)) {
			panel.showPopupMenu
			    ((JComponent) e.getComponent(), objectID, e.getX(), e.getY());
                    } else {
			panel.newViewForObject(objectID);
                    }
                }
            }
        }
    }
}
