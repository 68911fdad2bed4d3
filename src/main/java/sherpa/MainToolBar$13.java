package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar action that requests an inspect display for every focal object in the trace view.
 */
class MainToolBar$13 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$13( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	traceView.RequestInspect( traceView.getFocalObjects() );
    }
}
