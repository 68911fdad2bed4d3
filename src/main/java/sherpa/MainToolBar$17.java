package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$17 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$17( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	FocalObject focal = traceView.getFocalObject();

	// With no focal object, the click does nothing, as with the diagram action.
	if (focal != null) {
	    traceView.RequestStateVariables( 
		focal.getID(),
		StateVariablePanel.GLOBAL_includeTaskSvs );
	}
    }
}
