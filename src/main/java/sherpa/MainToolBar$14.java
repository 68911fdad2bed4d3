package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar action that requests the agenda of the single focal object, with false as the second
 * argument.
 */
class MainToolBar$14 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$14( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	TraceView traceView = SherpaToolBar.getTraceView(event);
	traceView.RequestAgenda( traceView.getFocalObject(), false );
    }
}
