package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$9 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$9( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Toolbar action that asks the trace view to request a trace.
     */
    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).RequestTrace();
    }
}
