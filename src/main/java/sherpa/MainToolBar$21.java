package sherpa;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

class MainToolBar$21 extends MainToolBar.RightSideMouseAdapter {

    private final MainToolBar toolBar;

    MainToolBar$21( final MainToolBar toolBar, JButton me, JButton primaryAction, JPanel buttonPanel ) {
	toolBar.super( me, primaryAction, buttonPanel );
	this.toolBar = toolBar;
    }


    /**
     * Opens the forward-page history popup at the mouse position, relative to the component that
     * got the event.
     */
    void maybeShowPopup( MouseEvent e ) {
	SherpaToolBar.getTraceView(e).showForwardPageHistory(
	    e.getComponent(), e.getX(), e.getY() );
    }
}
