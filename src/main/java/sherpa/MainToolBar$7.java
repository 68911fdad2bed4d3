package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$7 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$7( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).Pause();
    }


    /**
     * Overridden without extra behaviour, unlike play and step, so pause visibility is left to
     * play.
     */
    public void setEnabled( boolean toEnable ) {
	super.setEnabled( toEnable );
    }
}
