package sherpa;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Base of the Sherpa toolbars. Its actions find the trace view of the window they were fired in,
 * so the same toolbar works in the main frame and in a secondary frame.
 */
public class SherpaToolBar extends JToolBar {

    public SherpaToolBar() {
	setFloatable(false);
    }

    /**
     * An action with a tooltip and an optional icon.
     */
    public abstract class ToolBarAction extends AbstractAction {

	public ToolBarAction(String name, String toolTip) {
	    super(name);
	    putValue(SHORT_DESCRIPTION, toolTip);
	}

	public ToolBarAction(String name, String toolTip, Icon icon) {
	    super(name, icon);
	    putValue(SHORT_DESCRIPTION, toolTip);
	}
    }

    /**
     * Climbs from the event's source to its window, passing from a popup menu to the component
     * that opened it. Returns null when the source sits in neither a Sherpa frame nor a
     * SecondaryFrame.
     */
    public static TraceView getTraceView(EventObject event) {
	Component c = (Component) event.getSource();
	while (c != null) {
	    if (c instanceof Sherpa) {
		return ((Sherpa) c).traceView;
	    }
	    if (c instanceof SecondaryFrame) {
		return ((SecondaryFrame) c).getTraceView();
	    }
	    c = (c instanceof JPopupMenu) ? ((JPopupMenu) c).getInvoker() : c.getParent();
	}
	return null;
    }
}
