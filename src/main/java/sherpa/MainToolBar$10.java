package sherpa;

import java.awt.event.ActionEvent;

/**
 * Toolbar action that asks the trace view to write a trace to a file.
 */
class MainToolBar$10 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$10( final MainToolBar toolBar, String arg0, String arg1 ) {
	toolBar.super( arg0, arg1 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).RequestTraceToFile();
    }
}
