/*
 * A small working replacement of the jgraph add-on class org.jgraph.cellview.JGraphMultilineView,
 * with only the members this program calls, written against jgraph 5.13's VertexView.
 */
package org.jgraph.cellview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * A vertex view whose label may span several lines, drawn by a text area.
 */
public class JGraphMultilineView extends VertexView
{
    /**
     * One renderer serves every view, as with jgraph's own vertex views.
     */
    private static final MultilineRenderer renderer = new MultilineRenderer();

    /**
     * Constructor
     */
    public JGraphMultilineView(Object cell)
    {
        super(cell);
    }

    /**
     * Returns the renderer, a JTextArea.
     */
    public CellViewRenderer getRenderer()
    {
        return renderer;
    }

    /**
     * Draws the cell's label, line by line, with the cell's font, colours, opacity and border.
     * A selected cell gets a frame in the graph's highlight colour.
     */
    static class MultilineRenderer extends JTextArea implements CellViewRenderer
    {
        private boolean selected;
        private Color highlight;

        public Component getRendererComponent(JGraph graph, CellView view, boolean sel, boolean focus, boolean preview)
        {
            Map attributes = view.getAllAttributes();
            setText(graph.convertValueToString(view));

            Font font = GraphConstants.getFont(attributes);
            setFont((font != null) ? font : graph.getFont());
            Color foreground = GraphConstants.getForeground(attributes);
            setForeground((foreground != null) ? foreground : graph.getForeground());
            Color background = GraphConstants.getBackground(attributes);
            setBackground((background != null) ? background : graph.getBackground());
            setOpaque(GraphConstants.isOpaque(attributes));

            Border border = GraphConstants.getBorder(attributes);
            Color borderColor = GraphConstants.getBorderColor(attributes);
            if ((border == null) && (borderColor != null))
                border = BorderFactory.createLineBorder(borderColor);
            setBorder(border);

            selected = sel;
            highlight = graph.getHighlightColor();
            return this;
        }

        public void paint(Graphics graphics)
        {
            super.paint(graphics);
            if (selected)
            {
                graphics.setColor(highlight);
                graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        }
    }
}
