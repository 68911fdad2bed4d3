package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$8 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$8( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).Step();
    }


    /**
     * The step dialog button is kept enabled exactly when step is, which the step popup relies on.
     */
    public void setEnabled( boolean toEnable ) {
	super.setEnabled( toEnable );
	toolBar.stepDialogButton.setEnabled( toEnable );
    }
}
