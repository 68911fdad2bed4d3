/*
 * A Swing action bound to one page history: firing it makes the stored page, which may be any
 * object, the focal page of that history with the stored tooltip.
 */
package sherpa;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PageHistoryAction
    extends AbstractAction
{
    private final Object page;
    private final String toolTip;
    private final TraceView.PageHistory history;
    
    PageHistoryAction(TraceView.PageHistory theHistory,
                      String linkText,
                      Object thePage,
                      String theToolTip)
    {
        super(linkText);
        history = theHistory;
        page = thePage;
        toolTip = theToolTip;
    }
    
    public void actionPerformed(ActionEvent e) {
        history.setFocalPage(page, toolTip, true);
    }
}
