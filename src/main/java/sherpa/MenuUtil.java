package sherpa;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class MenuUtil {    
	
	/**
	 * Delegates using the panel's trace view.
	 */
	public static void showObjectPopupMenu(SherpaPanel panel, Component component, final String objectID, int x, int y) {
		showObjectPopupMenu(panel.getTraceView(), component, objectID, x, y);
	}
    
    /**
     * Picks one of three menus: monitor, agent or descendant, or other. Only then does it show the
     * menu at x, y within the component.
     */
    public static void showObjectPopupMenu(final TraceView view, Component component, final String objectID, int x, int y) {
		JPopupMenu contextMenu;
		
		// If we find that it is a monitor, show a monitor menu
		if (view.RequestObjectType(objectID).equalsIgnoreCase("monitor")) {
			contextMenu = constructMonitorMenu(view,objectID);
		}
			
		// Not a monitor, so we assume a normal Agent-type object
		else {			
			// If we are at a point where we can ask about tasks
			if (view.isAgentOrDescendant(objectID)) {
				contextMenu = constructAgentMenu(view,objectID);
			}
			// If we are at a non-agent point, we need to show a limited menu:
			else {
				contextMenu = constructNonAgentMenu(view,objectID);
			}
		}

		contextMenu.show(component, x, y);
    }    
    
    
    /**
     * Agent menu order is Inspect, Diagram, Pert, Agenda, PDL, State Variables, then a separator
     * and the trace items.
     */
    public static JPopupMenu constructAgentMenu(final TraceView view, final String agentID) {
		JPopupMenu contextMenu = new JPopupMenu();
		
    	addInspectMenuItem(view,contextMenu,agentID);
    	addDiagramMenuItem(view,contextMenu,agentID);
		
		AbstractAction actionPert = new AbstractAction("Pert") {
		    public void actionPerformed(ActionEvent evt) {
		    	view.RequestPert(agentID);
		    }
		};
		contextMenu.add(new JMenuItem(actionPert));
		
		
		// This uses the single-argument agenda request, unlike the toolbar, which passes the focal
		// object and false.
		AbstractAction actionAgenda = new AbstractAction("Agenda") {
			public void actionPerformed(ActionEvent evt) {
				view.RequestAgenda(agentID);
			}
		};
		contextMenu.add(new JMenuItem(actionAgenda));
		
		AbstractAction actionPDL = new AbstractAction("PDL") {
			public void actionPerformed(ActionEvent evt) {
				view.RequestPdl(agentID);
			}
		};
		contextMenu.add(new JMenuItem(actionPDL));
		
		AbstractAction actionSVs = new AbstractAction("State Variables") {
		    public void actionPerformed(ActionEvent evt) {
		    	// Whether task state variables are included depends on a shared static flag that
		    	// is read at click time, not when the menu is built.
		    	view.RequestStateVariables(agentID,StateVariablePanel.GLOBAL_includeTaskSvs);
		    }
		};
		contextMenu.add(new JMenuItem(actionSVs));
		
		// This adds "Trace Object" and "Trace Object Subtree" to the menu currently under construction
		addTraceMenuItems(view, contextMenu, agentID);

		return contextMenu;
    }

    private static void addInspectMenuItem(final TraceView view, JPopupMenu contextMenu, final String objectID) {
	    // This is contained in an Agent menu, but we pull it out so that monitors can use it
  	    AbstractAction actionInspect = new AbstractAction("Inspect") {
  	    	public void actionPerformed(ActionEvent evt) {
  	    		view.RequestInspect(objectID);
  	    	}
  	    };
      	contextMenu.add(new JMenuItem(actionInspect));
    }
 
    private static void addDiagramMenuItem(final TraceView view, JPopupMenu contextMenu, final String objectID) {
		// This is contained in an Agent menu, but we pull it out so that monitors can use it
		AbstractAction actionDiagram = new AbstractAction("Diagram") {
			public void actionPerformed(ActionEvent evt) {
				view.RequestDiagram(objectID);
			}
		};
		contextMenu.add(new JMenuItem(actionDiagram));
	}

    /**
     * Always adds a separator first, so these items must come last in every menu that uses them.
     */
    private static void addTraceMenuItems(final TraceView view, JPopupMenu contextMenu, final String objectID) {
		contextMenu.add(new JSeparator());
		
		AbstractAction actionTraceObject = new AbstractAction("Trace Object") {
			public void actionPerformed(ActionEvent evt) {			 
				view.RequestTraceFocus(objectID);
			}
		};
		contextMenu.add(new JMenuItem(actionTraceObject));
		
		AbstractAction actionTraceObjectSubtree = new AbstractAction("Trace Object Subtree") {
			public void actionPerformed(ActionEvent evt) {
				view.RequestTraceFocusRecursive(objectID);
			}
		};
		contextMenu.add(new JMenuItem(actionTraceObjectSubtree));

		// This adds "Trace Hightlight" to the menu currently under construction
		// Only add the Trace Highlight option when there is a current trace panel
		if (view.getCurrentTracePanel() != null) {
			AbstractAction actionTraceHighlight = new AbstractAction("Trace Highlight") {
				public void actionPerformed(ActionEvent evt) {
					view.RequestTraceHighlight(objectID);
				}
			};
			contextMenu.add(new JMenuItem(actionTraceHighlight));
		}
    }

    /**
     * Adds only the monitor diagram item; the monitor menu pairs it with the generic inspect and
     * diagram items.
     */
    private static void addMonitorMenuItems(final TraceView view, JPopupMenu contextMenu, final String objectID) {
   		AbstractAction actionDisplayMonitor = new AbstractAction("Monitor Diagram") {
   			public void actionPerformed(ActionEvent evt) {
   				view.RequestMonitor(objectID);
   			}
   		};
   		contextMenu.add(new JMenuItem(actionDisplayMonitor));
    }

   /**
    * Non-agent objects get no Pert, Agenda, PDL or State Variables entries, only inspect, diagram
    * and trace.
    */
   public static JPopupMenu constructNonAgentMenu(final TraceView view, final String objectID) {
		JPopupMenu contextMenu = new JPopupMenu();

		addInspectMenuItem(view,contextMenu,objectID);
    	addDiagramMenuItem(view,contextMenu,objectID);
    	addTraceMenuItems(view,contextMenu,objectID);
   		
    	return contextMenu;
    }
 
    /**
     * Shows the items in a popup menu just below the button, each item wired to the listener at
     * the same index.
     */
    public static void showButtonMenu(JButton button, JMenuItem[] items, ActionListener[] listeners) {
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < items.length; i++) {
			items[i].addActionListener(listeners[i]);
			menu.add(items[i]);
		}
		menu.show(button, 0, button.getHeight());
    }

   /**
    * A monitor gets both a generic diagram and a monitor diagram entry, followed by the trace
    * items.
    */
   public static JPopupMenu constructMonitorMenu(final TraceView view, final String monitorID) {
		JPopupMenu contextMenu = new JPopupMenu();
		
		//***** Inspect Option *******
		addInspectMenuItem(view,contextMenu,monitorID);
		
		//***** Diagram Option *******    			
		addDiagramMenuItem(view,contextMenu,monitorID);

		//******* Display Monitor *******/
		addMonitorMenuItems(view,contextMenu,monitorID);
		
		addTraceMenuItems(view,contextMenu,monitorID);

		return contextMenu;
    }   
}
