/*
 * Writes the reply to a multi-object inspect request into an inspect panel, one object after
 * another. MultiInspectThread builds this handler and passes it to SendMsgWithWrapper, and the
 * handler reads that thread's focal objects, panel and description directly. Each reply line is
 * routed by its shape: slot lines go into the table under the current object's ID, separator lines
 * move on to the next object, and anything else is appended as text. When the reply ends, the
 * panel is added or shown, or a dialog reports that no lines came back.
 */
package sherpa;

import javax.swing.JOptionPane;

class MultiInspectHandler
    extends ApexLink.EventHandler
{
    // Counts of how much data has been displayed.
    int lineCount;
    int objCount;
    String currObjectID;
    boolean lastWasSlotValue;
    InspectPanel myInspectPanel;
    boolean isNewInspectPanel;
    private final MultiInspectThread thread;
    
    MultiInspectHandler(MultiInspectThread theThread)
    {
        thread = theThread;
        
        lineCount = 0;
        objCount = 0;
        currObjectID = ((FocalObject) thread.focalObjects.elementAt(0)).getID();
        lastWasSlotValue = false;
        myInspectPanel = ((thread.inspectPanel == null) ?
                          thread.traceView.ensureInspectPage(thread.focalObjects) :
                          thread.inspectPanel);
        isNewInspectPanel = (thread.inspectPanel == null);
    }
    
    public void EventStarted(long when)
    {
        myInspectPanel.openInspectTable();
    }
    
    public void HandleApexEvent(long when, String line)
    {
        int colon = line.indexOf(':');
        int space = line.indexOf(' ');
        
        // A line counts as a slot only when a colon comes before any space: "name:foo bar" gives
        // slot "name:" and value "foo bar", while "a b:c" is treated as text because its space
        // comes first.
        if ((colon != -1) && ((space == -1) || (colon < space)))
        {
            String slotName = line.substring(0, colon+1);
            String slotValue = line.substring(colon+1);
            myInspectPanel.addSlotValue(currObjectID, slotName, slotValue);
            lastWasSlotValue = true;
        }
        else if ((line != null) && line.startsWith("-----------"))
        {
            objCount += 1;
            // The bound check keeps a separator after the last object from indexing past the end
            // of focalObjects; currObjectID then keeps the last object's ID.
            if (objCount < thread.focalObjects.size()) {
                currObjectID =
                    ((FocalObject) thread.focalObjects.elementAt(objCount)).getID();
            }
            myInspectPanel.addHR();
            lastWasSlotValue = true;
        }
        else
        {
            myInspectPanel.appendTextMsg(line, lastWasSlotValue);
            lastWasSlotValue = false;
        }
        lineCount += 1;
    }
    
    public void EventEnded(long when)
    {
        if (lineCount > 0) {
            if (isNewInspectPanel) {
                thread.traceView.addPage(myInspectPanel, thread.objDesc);
            }
            thread.traceView.setInspectPage(myInspectPanel);
            myInspectPanel.getTextPane().setCaretPosition(0);
            // If it's a secondary panel, change the frame title.
            if (myInspectPanel.isSecondary()) {
                myInspectPanel.getSecondaryFrame().setTitle(thread.objDesc);
            }
        } else {
            JOptionPane.showMessageDialog(thread.traceView.sherpa,
                                          "No data available for objects "+ thread.objDesc);
        }
    }
    
    public void EventError(long when, int errCode)
    {
        // Only an ERR_APEX error is handled here; a false dialog result pauses the trace.
        if (errCode == ERR_APEX) {
            if (!showApexErrorDialog(thread.traceView.sherpa)) {
                thread.traceView.Pause();
            }
        }
    }
}
