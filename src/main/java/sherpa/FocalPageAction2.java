package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This behaves like FocalPageAction: it makes the panel focal through traceView.pageHistory, with
 * its stored tooltip.
 */
class FocalPageAction2
    extends AbstractAction
{
    private final SherpaPanel page;
    private final String toolTip;
    private final TraceView traceView;
    
    FocalPageAction2(TraceView theTraceView,
                     String linkText,
                     SherpaPanel thePage,
                     String theToolTip)
    {
        super(linkText);
        traceView = theTraceView;
        page = thePage;
        toolTip = theToolTip;
    }
    
    public void actionPerformed(ActionEvent e) {
        traceView.pageHistory.setFocalPage(page, toolTip, true);
    }
}
