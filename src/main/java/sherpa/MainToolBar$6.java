package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainToolBar$6 extends SherpaToolBar.ToolBarAction {

    private final MainToolBar toolBar;

    MainToolBar$6( final MainToolBar toolBar, String arg0, String arg1, Icon arg2 ) {
	toolBar.super( arg0, arg1, arg2 );
	this.toolBar = toolBar;
    }


    /**
     * Swaps play for pause before starting, so only one of the two buttons is visible while
     * playing.
     */
    public void actionPerformed( ActionEvent event ) {
	toolBar.playButton.setVisible( false );
	toolBar.pauseButton.setVisible( true );
	SherpaToolBar.getTraceView(event).Play();
    }


    /**
     * Enabling always restores play as the visible button; disabling leaves visibility as it is.
     */
    public void setEnabled( boolean enable ) {
	super.setEnabled(enable);
	if ( enable ) {
	    toolBar.playButton.setVisible( enable );
	    toolBar.pauseButton.setVisible( false );
	}
    }
}
