/*
 * Runs a multi-object inspect request on its own thread. run builds a MultiInspectHandler, which
 * reads this thread's package-visible fields, and sends the request with its wrapper through the
 * trace view.
 */
package sherpa;

import java.util.Vector;

import javax.swing.JOptionPane;

class MultiInspectThread
    extends Thread
{
    final Vector focalObjects;
    final InspectPanel inspectPanel;
    final String objDesc;
    private final String request;
    private final String wrapper;
    final TraceView traceView;
    
    MultiInspectThread(TraceView theTraceView,
                       String name,
                       Vector theFocalObjects,
                       InspectPanel theInspectPanel,
                       String theObjDesc,
                       String theRequest,
                       String theWrapper)
    {
        super(name);
        traceView = theTraceView;
        focalObjects = theFocalObjects;
        inspectPanel = theInspectPanel;
        objDesc = theObjDesc;
        request = theRequest;
        wrapper = theWrapper;
    }
    
    public void run() {
        MultiInspectHandler handler = new MultiInspectHandler(this);
        // A false result from SendMsgWithWrapper is reported here with a dialog, while an empty
        // reply is reported by the handler's EventEnded.
        if (!traceView.SendMsgWithWrapper(request, "multi inspect object", handler, wrapper)) {
            JOptionPane.showMessageDialog(traceView.sherpa,
                                          "No data available for object "+ objDesc);
        }
    }
}
