/*
 * Picks the concrete panel class: SVG-based diagram types get an SvgDiagramPanel, and every other
 * type gets a TreeDiagramPanel.
 */
package sherpa;

public class DiagramPanelFactory {

    private DiagramPanelFactory() {
    }

    public static DiagramPanel createDiagramPanel(TraceView traceView,
						  FocalObject focalObj,
						  int diagType, int viewType) {
	if (DiagramPanel.isSvgDiagram(diagType)) {
	    return new SvgDiagramPanel(traceView, focalObj, diagType);
	} else {
	    return new TreeDiagramPanel(traceView, focalObj, viewType);
	}
    }

}
