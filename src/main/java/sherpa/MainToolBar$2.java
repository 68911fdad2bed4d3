package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Toolbar action that moves the trace view forward one page; the view is looked up from the event
 * source.
 */
class MainToolBar$2 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$2( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).forwardPage();
    }
}
