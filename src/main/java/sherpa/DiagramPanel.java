/*
 * Gives the diagram panels their shared handling of diagram types and view types. Static helpers
 * turn a target-plane string into a numeric diagram type and a display view name, and the instance
 * predicates apply them to this panel's diagramType. createDiagramTypesDropDown builds a combo of
 * the views allowed for a type. When the user picks a different view, updateDiagramPanel asks the
 * TraceView for that view of the focal object and then sets the combo back to this panel's
 * viewType with its listeners detached. Subclasses supply painting and clearing, and the request
 * methods send diagramType and viewType, translated by lispViewType.
 */
package sherpa;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

public abstract class DiagramPanel extends SherpaPanel {
    /**
     * Diagram type codes returned by getDiagramType; codes 0 to 3 are the set isObjectDiagram
     * accepts, and 1 to 3 the set is3dObjectDiagram accepts.
     */
    public static int OBJECT_2D_DIAGRAM = 0;
    public static int OBJECT_3D_XY_DIAGRAM = 1;
    public static int OBJECT_3D_XZ_DIAGRAM = 2;
    public static int OBJECT_3D_YZ_DIAGRAM = 3;
    public static int FILE_SVG_DIAGRAM = 4;
    public static int TREE_DIAGRAM = 5;
    /**
     * Display names used as drop-down items; setViewTypeDropDown matches caller strings against
     * these ignoring case, while updateDiagramPanel and lispViewType need exact matches.
     */
    final static String XY_VIEW_TYPE = "XY";
    final static String XZ_VIEW_TYPE = "XZ";
    final static String YZ_VIEW_TYPE = "YZ";
    final static String FILE_SVG_VIEW_TYPE = "SVG Diagram";
    final static String TREE_VIEW_TYPE = "Tree Diagram";
    /**
     * Stays null until createDiagramTypesDropDown builds a combo for a non-tree type;
     * setViewTypeDropDown dereferences it.
     */
    JComboBox viewTypesDropDown = null;
    /**
     * Defaults to 0, the 2D object code, unless a subclass assigns it.
     */
    int diagramType;
    /**
     * Sent, through lispViewType, by resetFocalObjects, requestNewView and updateWithWrapper.
     */
    String viewType = TREE_VIEW_TYPE;

    public DiagramPanel(TraceView traceView) {
	super(traceView);
    }

    public DiagramPanel(TraceView traceView, Vector focalObjects) {
	super(traceView, focalObjects);
    }

    public DiagramPanel(TraceView traceView, FocalObject focalObject) {
	super(traceView, focalObject);
    }

    // Public static getters for tree/2D/3D type...
    public static int getDiagramType(String targetPlane) {
	// Matching is by prefix after lowercasing, so targetPlane must be non-null; for example
	// "Object-3D-XZ" becomes "object-3d-xz" and yields OBJECT_3D_XZ_DIAGRAM.
	String lcTargetPlane = targetPlane.toLowerCase();
	if (lcTargetPlane.startsWith("file")) {
	    return FILE_SVG_DIAGRAM;
	} else if (lcTargetPlane.startsWith("object-2d")) {
	    return OBJECT_2D_DIAGRAM;
	} else if (lcTargetPlane.startsWith("object-3d")) {
	    // "object-3d" with no plane suffix, or an unknown one such as "object-3d-ab", falls
	    // through to XY.
	    if (lcTargetPlane.startsWith("object-3d-xy")) {
		return OBJECT_3D_XY_DIAGRAM;
	    } else if (lcTargetPlane.startsWith("object-3d-xz")) {
		return OBJECT_3D_XZ_DIAGRAM;
	    } else if (lcTargetPlane.startsWith("object-3d-yz")) {
		return OBJECT_3D_YZ_DIAGRAM;
	    } else {
		// Default to XY
		return OBJECT_3D_XY_DIAGRAM;
	    }
	} else {
	    // Anything else is a tree, including a bare "object" or "object-4d".
	    return TREE_DIAGRAM;
	}
    }

    public static boolean isObjectDiagram(int diagramType) {
	return (diagramType == OBJECT_2D_DIAGRAM
		|| diagramType == OBJECT_3D_XY_DIAGRAM
		|| diagramType == OBJECT_3D_XZ_DIAGRAM
		|| diagramType == OBJECT_3D_YZ_DIAGRAM);
    }
    public static boolean is3dObjectDiagram(int diagramType) {
	return (diagramType == OBJECT_3D_XY_DIAGRAM
		|| diagramType == OBJECT_3D_XZ_DIAGRAM
		|| diagramType == OBJECT_3D_YZ_DIAGRAM);
    }
    public static boolean isFileSvgDiagram(int diagramType) {
	return (diagramType == FILE_SVG_DIAGRAM);
    }
    public static boolean isSvgDiagram(int diagramType) {
	// Only TREE_DIAGRAM and unrecognised codes give false; DiagramPanelFactory uses this to choose
	// between the SVG and tree panels.
	return (isObjectDiagram(diagramType) || diagramType == FILE_SVG_DIAGRAM);
    }

    // Protected instance getters for tree/2D/3D type...
    protected boolean isObjectDiagram() {
	return isObjectDiagram(diagramType);
    }
    protected boolean is3dObjectDiagram() {
	return is3dObjectDiagram(diagramType);
    }
    protected boolean isFileSvgDiagram() {
	return isFileSvgDiagram(diagramType);
    }
    protected boolean isSvgDiagram() {
	return isSvgDiagram(diagramType);
    }

    // Public static getters for view type...
    public static String getViewType(String targetPlane) {
	// Unlike getDiagramType, this matches the plane by suffix: "object-2d" gives XY, and
	// "object-foo-yz" gives YZ even though getDiagramType calls that a tree.
	String lcTargetPlane = targetPlane.toLowerCase();
	if (lcTargetPlane.startsWith("file")) {  // SVG
	    return FILE_SVG_VIEW_TYPE;
	} else if (lcTargetPlane.startsWith("object")) { // Object Diagram
	    if (lcTargetPlane.endsWith("-xy")) {
		return XY_VIEW_TYPE;
	    } else if (lcTargetPlane.endsWith("-xz")) {
		return XZ_VIEW_TYPE;
	    } else if (lcTargetPlane.endsWith("-yz")) {
		return YZ_VIEW_TYPE;
	    } else {  // Default to XY
		return XY_VIEW_TYPE;
	    }
	} else { // Default is tree 
	    return TREE_VIEW_TYPE;
	}
    }

    /**
     * Offers the tree view plus the views of the given type: file SVG adds "SVG Diagram", 3D
     * objects add XY, XZ and YZ, and 2D objects add only XY.
     */
    protected JComboBox createDiagramTypesDropDown(
	    int diagramType, final String viewType) {
	String displayTypes[];
	if (DiagramPanel.isFileSvgDiagram(diagramType)) {
	    displayTypes = new String[] {
			DiagramPanel.TREE_VIEW_TYPE,
			DiagramPanel.FILE_SVG_VIEW_TYPE
		    };
	} else if (DiagramPanel.is3dObjectDiagram(diagramType)) {
	    displayTypes = new String[] {
			DiagramPanel.TREE_VIEW_TYPE,
			DiagramPanel.XY_VIEW_TYPE,
			DiagramPanel.XZ_VIEW_TYPE,
			DiagramPanel.YZ_VIEW_TYPE
		    };
	} else if (DiagramPanel.isObjectDiagram(diagramType)) {
	    displayTypes = new String[] {
			DiagramPanel.TREE_VIEW_TYPE,
			DiagramPanel.XY_VIEW_TYPE
		    };
	} else {
	    // Tree diagrams get no drop-down
	    displayTypes = new String[] {
		DiagramPanel.TREE_VIEW_TYPE,
		    };
	    // Returns before the field assignment below, so viewTypesDropDown keeps whatever it held.
	    return null;
	}
	JComboBox combo = new JComboBox(displayTypes);
	viewTypesDropDown = combo;
	combo.setBackground(Color.white);
	// Selecting before the listener is attached means the initial selection sends no diagram
	// request.
	combo.setSelectedItem(viewType);
        // Fixing preferred and maximum size to the minimum stops a stretching layout from widening
        // the combo.
        combo.setPreferredSize(combo.getMinimumSize());
        combo.setMaximumSize(combo.getMinimumSize());
	combo.addActionListener(new ActionListener() {
		// The listener requests a diagram only when the selection differs from the shown one,
		// because re-picking the same item also fires an action event.
		Object oldItem = viewType;
		public void actionPerformed(ActionEvent event) {
		    Object newItem = ((JComboBox)event.getSource()).getSelectedItem();
		    boolean nochange = newItem.equals(oldItem);
		    oldItem = newItem;
		    if (!nochange) {
			updateDiagramPanel((String)newItem);
			// the request set the drop-down back to this panel's view
			oldItem = ((JComboBox)event.getSource()).getSelectedItem();
		    }
		}
	    });
	return combo;
    }

    public void setViewTypeDropDown(String viewType) {
	// Detaching every listener first keeps setSelectedItem from firing actionPerformed, which
	// would call updateDiagramPanel and send a new diagram request.
	ActionListener listeners[] = viewTypesDropDown.getActionListeners();

	// Turn off all listeners
	for (int li = 0; li < listeners.length; li++) {
	    viewTypesDropDown.removeActionListener(listeners[li]);
	}

	for (int vi = 0; vi < viewTypesDropDown.getItemCount(); vi++) {
	    String item = (String)viewTypesDropDown.getItemAt(vi);
	    // Case-insensitive, so "xy" selects "XY"; if nothing matches, the current selection is
	    // left as it is.
	    if (item.equalsIgnoreCase(viewType)) {
		viewTypesDropDown.setSelectedItem(item);
	    }
	}

	// Reset all of the listeners
	for (int i = 0; i < listeners.length; i++) {
	    // Listeners are re-added in their original order.
	    viewTypesDropDown.addActionListener(listeners[i]);
	}
    }

    /**
     * The XY, XZ, YZ and tree names map to lowercase tokens sent with diagramType, while the SVG
     * name sends only the focal object; an unrecognised name sends nothing.
     */
    private void updateDiagramPanel(String newViewType) {
	if (newViewType.equals(XY_VIEW_TYPE)) {
	    traceView.RequestDiagram(getFocalObject(), diagramType, "xy");
	} else if (newViewType.equals(XZ_VIEW_TYPE)) {
	    traceView.RequestDiagram(getFocalObject(), diagramType, "xz");
	} else if (newViewType.equals(YZ_VIEW_TYPE)) {
	    traceView.RequestDiagram(getFocalObject(), diagramType, "yz");
	} else if (newViewType.equals(TREE_VIEW_TYPE)) {
	    traceView.RequestDiagram(getFocalObject(), diagramType, "tree");
	} else if (newViewType.equals(FILE_SVG_VIEW_TYPE)) {
	    traceView.RequestDiagram(getFocalObject());
	}
	// Puts the combo back on this panel's own viewType without firing listeners, so this panel
	// keeps naming the view it shows.
	setViewTypeDropDown(viewType);
    }

    public abstract void paintDiagram();
    public abstract void clearDiagram();
    
    public String getTitle() {
	return "Diagram";
    }

    /**
     * Only an exact list of one focal object triggers a redraw of this panel and returns true;
     * empty or longer lists return false and send nothing.
     */
    public boolean resetFocalObjects(Vector focalObjects) {
	if (focalObjects.size() == 1) {
	    FocalObject focalObject = (FocalObject)focalObjects.elementAt(0);
	    traceView.RequestDiagram(this, focalObject.getID(),
				     diagramType, lispViewType(viewType));
	    return true;
	}
	return false;
    }

    /**
     * Passes no panel and no wrapper, and returns true whatever the request does.
     */
    public boolean requestNewView(String focalObjectId) {
	traceView.RequestDiagram(null, focalObjectId,
				 diagramType, lispViewType(viewType),
				 null);
	return true;
    }

    /**
     * Uses only the first focal object when there are several; an empty list sends nothing.
     */
    public void updateWithWrapper(Vector focalObjects, String wrapper) {
	if (focalObjects.size() >= 1) {
	    FocalObject focalObject = (FocalObject)focalObjects.elementAt(0);
	    traceView.RequestDiagram(this, focalObject.getID(),
				     diagramType, lispViewType(viewType),
				     wrapper);
	}
    }

    /**
     * Same mapping as updateDiagramPanel, except the SVG name becomes "file-svg" and any
     * unrecognised name falls back to "tree".
     */
    private String lispViewType(String viewType) {
	if (viewType.equals(XY_VIEW_TYPE)) {
	    return "xy";
	} else if (viewType.equals(XZ_VIEW_TYPE)) {
	    return "xz";
	} else if (viewType.equals(YZ_VIEW_TYPE)) {
	    return "yz";
	} else if (viewType.equals(TREE_VIEW_TYPE)) {
	    return "tree";
	} else if (viewType.equals(FILE_SVG_VIEW_TYPE)) {
	    return "file-svg";
	} else {
	    // Default is a tree
	    return "tree";
	}
    }
}
