package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$5 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$5( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Toolbar action that calls Reset on the trace view found from the event source.
     */
    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).Reset();
    }
}
