package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$4 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$4( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Reloads the application through the trace view's Sherpa, passing null as the argument.
     */
    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).getSherpa().reloadApp(null);
    }
}
