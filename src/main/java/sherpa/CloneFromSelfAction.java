package sherpa;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

class CloneFromSelfAction
    extends AbstractAction
{
    private final TraceView traceView;
    
    CloneFromSelfAction(TraceView theTraceView, String actionLabel)
    {
        super(actionLabel);
        traceView = theTraceView;
    }
    
    public void actionPerformed(ActionEvent e) {
        // The event source must sit inside a Sherpa window, because its top-level ancestor is cast
        // to Sherpa here.
        Sherpa sherpa = (Sherpa) SwingUtilities.getRoot((Component) e.getSource());
        sherpa.cloneFromSelf();
    }    
}
