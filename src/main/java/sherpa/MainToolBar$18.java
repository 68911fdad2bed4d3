package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$18 extends SherpaToolBar.ToolBarAction {
    private final MainToolBar toolBar;

    MainToolBar$18( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Hides the object tree, then takes the hide button off the toolbar. This skips silently when
     * no trace view is found.
     */
    public void actionPerformed( ActionEvent event ) {		
	TraceView traceView = SherpaToolBar.getTraceView(event);
	if (traceView != null) {
	    traceView.hideObjectTree();
	    toolBar.removeHideTreeButton();
	}
    }
}
