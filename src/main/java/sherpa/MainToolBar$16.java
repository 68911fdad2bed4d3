package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar action that requests the PDL display for the single focal object in the trace view.
 */
class MainToolBar$16 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$16( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	traceView.RequestPdl( traceView.getFocalObject() );
    }
}
