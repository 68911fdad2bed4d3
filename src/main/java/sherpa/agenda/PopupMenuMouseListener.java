/*
 * Shows a fixed popup menu under the component that received the event, on both mouse press and
 * release, for any button.
 */
package sherpa.agenda;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * This class listens to mouse events and invokes the
 * popup menu display logic.
 */
class PopupMenuMouseListener extends MouseAdapter
{
    private final JPopupMenu menu;
    private final AgendaPanel panel;

    /**
     * Constructor
     */
    PopupMenuMouseListener(AgendaPanel panel, JPopupMenu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    public void mousePressed(MouseEvent e)
    {
        showMenu(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        showMenu(e);
    }

    public void showMenu(MouseEvent event)
    {
        Component component = event.getComponent();
        // A y equal to the component's height puts the menu's top-left corner at the component's
        // bottom-left corner.
        menu.show(component, 0, component.getHeight());
    }
}
