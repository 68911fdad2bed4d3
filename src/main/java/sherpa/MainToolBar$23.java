package sherpa;

import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

class MainToolBar$23 extends MainToolBar.RightSideMouseAdapter {

    private final MainToolBar toolBar;

    MainToolBar$23( final MainToolBar toolBar, JButton me, JButton primaryAction, JPanel buttonPanel ) {
	toolBar.super( me, primaryAction, buttonPanel );
	this.toolBar = toolBar;
    }


    /**
     * The step dialog opens only while its button is enabled; the step action keeps that button's
     * enabled state in step.
     */
    void maybeShowPopup( MouseEvent e ) {
	if ( toolBar.stepDialogButton.isEnabled() ) toolBar.showStepDialog(e);
    }
}
