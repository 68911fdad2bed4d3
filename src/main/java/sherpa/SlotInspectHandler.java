/*
 * Writes the reply to a single-object or slot inspect request from SlotInspectThread into an
 * inspect panel. It uses the thread's panel if there is one, otherwise one from ensureInspectPage,
 * and remembers whether that panel must be added as a new page. Slot lines go into the table under
 * the thread's object ID, and all other lines are appended as text. When the reply ends, the panel
 * is shown, or a dialog reports that no lines came back.
 */
package sherpa;

import javax.swing.JOptionPane;

class SlotInspectHandler
    extends ApexLink.EventHandler
{
    int lineCount;
    String myObjectID;
    boolean lastWasSlotValue;
    InspectPanel myInspectPanel;
    boolean isNewInspectPanel;
    private final SlotInspectThread thread;
    
    SlotInspectHandler(SlotInspectThread theThread)
    {
        thread = theThread;
        
        lineCount = 0;
        myObjectID = thread.objectID;
        lastWasSlotValue = false;
        myInspectPanel = ((thread.inspectPanel == null) ?
                          thread.traceView.ensureInspectPage(thread.focalObject) :
                          thread.inspectPanel);
        isNewInspectPanel = (thread.inspectPanel == null);
    }
    
    public void EventStarted(long when)
    {
        myInspectPanel.openInspectTable();
        // A non-null slot marks the panel as a slot inspect, while a null slot leaves the panel's
        // flag untouched.
        if (thread.slot != null) {
            myInspectPanel.setIsSlotInspect(true);
        }
    }
    
    public void HandleApexEvent(long when, String line)
    {
        int colon = line.indexOf(':');
        int space = line.indexOf(' ');
        
        if ((colon != -1) && ((space == -1) || (colon < space)))
        {
            String slotName = line.substring(0, colon+1);
            String slotValue = line.substring(colon+1);
            myInspectPanel.addSlotValue(myObjectID, slotName, slotValue);
            lastWasSlotValue = true;
        }
        else {
            // The flag passed says whether the previous line was a slot row; it is then reset so
            // that any further text lines pass false.
            myInspectPanel.appendTextMsg(line, lastWasSlotValue);
            lastWasSlotValue = false;
        }
        lineCount += 1;
    }
    
    public void EventEnded(long when)
    {
        if (lineCount > 0) {
            if (isNewInspectPanel) {
                thread.traceView.addPage(myInspectPanel, thread.objectID);
            }
            thread.traceView.setInspectPage(myInspectPanel);
            myInspectPanel.getTextPane().setCaretPosition(0);
            // If it's a secondary panel, change the frame title.
            if (myInspectPanel.isSecondary()) {
                myInspectPanel.getSecondaryFrame().setTitle(thread.objectID);
            }
        } else {
            JOptionPane.showMessageDialog(thread.traceView.sherpa,
                                          "No data available for object "+ thread.objectID);
        }
    }
    
    public void EventError(long when, int errCode)
    {
        // Only an ERR_APEX error prompts the user; when showApexErrorDialog returns false, the
        // trace is paused.
        if (errCode == ERR_APEX) {
            if (!showApexErrorDialog(thread.traceView.sherpa)) {
                thread.traceView.Pause();
            }
        }
    }
}
