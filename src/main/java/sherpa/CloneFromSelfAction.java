package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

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
        // The frame comes from the trace view given at creation: a menu item's popup has already
        // closed when it fires, so the event source sits in no window.
        traceView.getSherpa().cloneFromSelf();
    }    
}
