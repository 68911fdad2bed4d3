/*
 * Turns on text antialiasing on the Graphics for each paint of the tree table, then paints it as
 * usual.
 */
package sherpa.agenda;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import sherpa.swingx.JTreeTable;
import sherpa.swingx.TreeTableModel;

class AntialiasedTreeTable extends JTreeTable
{
    private final AgendaPanel panel;

    AntialiasedTreeTable(AgendaPanel panel, TreeTableModel model)
    {
        super(model);
        this.panel = panel;
    }

    /**
     * Paints the tree table with text antialiasing turned on.
     */
    public void paint(Graphics graphics)
    {
        // The hint is set before super.paint so that the text drawn by the table and its renderers
        // in this pass uses it.
        Graphics2D graphics2D = (Graphics2D) graphics;
        graphics2D.setRenderingHint(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON
        );

        super.paint(graphics);
    }
}
