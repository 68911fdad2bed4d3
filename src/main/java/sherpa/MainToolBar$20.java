package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

class MainToolBar$20 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$20( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * The dialog is parented on the trace view, so it centres over it. Freeze performs no action
     * yet.
     */
    public void actionPerformed( ActionEvent event ) {
	JOptionPane.showMessageDialog( SherpaToolBar.getTraceView(event),
	    "Freeze is not available yet." );
    }
}
