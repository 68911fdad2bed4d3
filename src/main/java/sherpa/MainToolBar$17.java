package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$17 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$17( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * The focal object is dereferenced without a check, unlike the diagram action, so a focal
     * object must be present.
     */
    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	traceView.RequestStateVariables( 
	    traceView.getFocalObject().getID(),
	    StateVariablePanel.GLOBAL_includeTaskSvs );
    }
}
