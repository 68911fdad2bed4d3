package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar action that requests a Pert display for every focal object in the trace view, not just
 * one.
 */
class MainToolBar$11 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$11( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	traceView.RequestPert( traceView.getFocalObjects() );
    }
}
