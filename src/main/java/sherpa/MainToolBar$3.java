package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Plain action, not a toolbar action, so it has no tooltip or icon; it searches the focal view.
 */
class MainToolBar$3 extends AbstractAction {

    MainToolBar$3( String arg0 ) {
	super( arg0 );
    }


    public void actionPerformed( ActionEvent event ) {
	SherpaToolBar.getTraceView(event).findInFocalView();
    }
}
