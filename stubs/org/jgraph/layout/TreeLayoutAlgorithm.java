/*
 * A small working replacement of the jgraph add-on class org.jgraph.layout.TreeLayoutAlgorithm,
 * with only the members this program calls. The layout itself is done by jgraph 5.13's
 * com.jgraph.layout.tree.JGraphTreeLayout; this class feeds it each vertex's children in the
 * order getChildren gives, and writes the resulting bounds back to the graph.
 */
package org.jgraph.layout;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.tree.JGraphTreeLayout;

/**
 * Lays out the trees below the given roots, one level per layer.
 */
public class TreeLayoutAlgorithm
{
    /**
     * The graph being laid out; set by run, so getChildren can use it.
     */
    protected JGraph graph;

    /**
     * The jgraph layout that places the cells; the setters pass their values on to it.
     */
    private final JGraphTreeLayout layout = new JGraphTreeLayout();

    private boolean centerRoot;

    /**
     * Sets where the cells of one level line up: SwingConstants.TOP, CENTER or BOTTOM.
     */
    public void setAlignment(int alignment)
    {
        layout.setAlignment(alignment);
    }

    /**
     * Sets the side the root is on: SwingConstants.NORTH, EAST, SOUTH or WEST.
     */
    public void setOrientation(int orientation)
    {
        layout.setOrientation(orientation);
    }

    /**
     * When true, each root is moved to the middle of the whole breadth of its tree, rather than
     * staying over its first and last child.
     */
    public void setCenterRoot(boolean centerRoot)
    {
        this.centerRoot = centerRoot;
    }

    /**
     * Sets the distance between two levels.
     */
    public void setLevelDistance(int distance)
    {
        layout.setLevelDistance(distance);
    }

    /**
     * Lays out the trees below the roots and applies the new bounds to the graph. When cells is
     * not null, only those cells take part; null lays out every cell reached from the roots.
     */
    public void run(JGraph graph, Object[] roots, Object[] cells)
    {
        this.graph = graph;
        JGraphFacade facade = new ChildOrderFacade(graph, roots);
        if (cells != null)
            facade.setVerticesFilter(new HashSet(Arrays.asList(cells)));

        // A cell inserted without bounds keeps jgraph's default size until its bounds are next
        // set, so cells that size themselves to their label are measured before the layout.
        Iterator vertices = facade.getVertices().iterator();
        while (vertices.hasNext())
        {
            Object cell = vertices.next();
            CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
            if ((view != null) && GraphConstants.isAutoSize(view.getAllAttributes()))
            {
                Dimension2D size = graph.getUI().getPreferredSize(graph, view);
                facade.setSize(cell, size.getWidth(), size.getHeight());
            }
        }

        facade.run(layout, false);
        if (centerRoot)
        {
            for (int i = 0; i < roots.length; i++)
                centerRoot(facade, roots[i]);
        }

        Map nested = facade.createNestedMap(true, true);
        graph.getGraphLayoutCache().edit(nested);
    }

    /**
     * Returns the views of the children of the vertex: the vertices at the targets of the edges
     * that leave the vertex's ports, in the model's order. Subclasses may override it to choose
     * the children or their order.
     */
    protected List getChildren(CellView view)
    {
        List children = new ArrayList();
        GraphModel model = graph.getModel();
        Object vertex = view.getCell();
        for (int i = 0; i < model.getChildCount(vertex); i++)
        {
            Object port = model.getChild(vertex, i);
            Iterator edges = model.edges(port);
            while (edges.hasNext())
            {
                Object edge = edges.next();
                if (model.getSource(edge) == port)
                {
                    Object child = model.getParent(model.getTarget(edge));
                    CellView childView = graph.getGraphLayoutCache().getMapping(child, false);
                    if (childView != null)
                        children.add(childView);
                }
            }
        }
        return children;
    }

    /**
     * Moves the root across the levels' direction so it sits in the middle of the cells below it.
     */
    private void centerRoot(JGraphFacade facade, final Object root)
    {
        final List below = new ArrayList();
        facade.dfs(root, new JGraphFacade.CellVisitor()
        {
            public void visit(Object parent, Object cell, Object previousSibling, int layer, int sibling)
            {
                if (cell != root)
                    below.add(cell);
            }
        });
        if (below.isEmpty())
            return;

        Rectangle2D spread = facade.getBounds(below);
        Rectangle2D rootBounds = facade.getBounds(root);
        int orientation = layout.getOrientation();
        if ((orientation == SwingConstants.WEST) || (orientation == SwingConstants.EAST))
            facade.setLocation(root, rootBounds.getX(), spread.getCenterY() - rootBounds.getHeight() / 2);
        else
            facade.setLocation(root, spread.getCenterX() - rootBounds.getWidth() / 2, rootBounds.getY());
    }

    /**
     * A facade whose neighbours of a cell are its children from getChildren, so the tree layout
     * walks the tree in that order.
     */
    private class ChildOrderFacade extends JGraphFacade
    {
        /**
         * Unconnected cells take part too, so a root without children is sized and placed.
         */
        ChildOrderFacade(JGraph graph, Object[] roots)
        {
            super(graph, roots, true, false, false, true);
        }

        public List getNeighbours(Object cell, Set exclude, boolean ordered)
        {
            List neighbours = new ArrayList();
            CellView view = TreeLayoutAlgorithm.this.graph.getGraphLayoutCache().getMapping(cell, false);
            if (view != null)
            {
                Iterator children = getChildren(view).iterator();
                while (children.hasNext())
                {
                    CellView child = (CellView) children.next();
                    if ((child != null) && ((exclude == null) || !exclude.contains(child.getCell())))
                        neighbours.add(child.getCell());
                }
            }
            return neighbours;
        }
    }
}
