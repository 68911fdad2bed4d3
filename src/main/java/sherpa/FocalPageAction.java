/*
 * A Swing action that, when fired, makes one fixed page the focal page of its trace view's page
 * history, passing the stored tooltip and true as the third argument.
 */
package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FocalPageAction
    extends AbstractAction
{
    private final SherpaPanel page;
    private final String toolTip;
    private final TraceView traceView;
    
    FocalPageAction(TraceView theTraceView,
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
