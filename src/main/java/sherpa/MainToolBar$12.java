package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$12 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$12( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Type lookup goes by the focal object's ID string. A monitor gets a monitor diagram; anything
     * else gets a regular diagram.
     */
    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	FocalObject focal = traceView.getFocalObject();
		
	// With no focal object, the click does nothing.
	if (focal != null) {
	    String id = focal.getID();

	    if (traceView.RequestObjectType(id).equalsIgnoreCase("monitor")) {
		// If we find that it is a monitor, ask for a monitor diagram
		traceView.RequestMonitor(id);
	    }

	    else {
		traceView.RequestDiagram(focal);
	    }
	}
    }
}
