package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$15 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$15( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Only looks up the trace view and takes no other action, so the button has no visible effect.
     */
    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event);
    }
}
