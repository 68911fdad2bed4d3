/*
 * Runs an inspect request for one object, or for one slot of it, on its own thread. run creates a
 * SlotInspectHandler, which reads this thread's object ID, panel, focal object and slot. It then
 * sends the request with its wrapper through the trace view under the label "inspect object".
 */
package sherpa;

import javax.swing.JOptionPane;

class SlotInspectThread
    extends Thread
{
    final String objectID;
    final InspectPanel inspectPanel;
    final FocalObject focalObject;
    final String slot;
    private final String request;
    private final String wrapper;
    final TraceView traceView;
    
    SlotInspectThread(TraceView theTraceView,
                      String name,
                      String theObjectID,
                      InspectPanel theInspectPanel,
                      FocalObject theFocalObject,
                      String theSlot,
                      String theRequest,
                      String theWrapper)
    {
        super(name);
        traceView = theTraceView;
        objectID = theObjectID;
        inspectPanel = theInspectPanel;
        focalObject = theFocalObject;
        slot = theSlot;
        request = theRequest;
        wrapper = theWrapper;
    }
    
    public void run() {
        SlotInspectHandler handler = new SlotInspectHandler(this);
        // A false result is reported with a dialog naming the object ID.
        if (!traceView.SendMsgWithWrapper(request, "inspect object", handler, wrapper)) {
            JOptionPane.showMessageDialog(traceView.sherpa,
                                          "No data available for object "+ objectID);
        }
    }
}
