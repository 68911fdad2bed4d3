/*
 * Lets a file chooser show directories and files ending in a dot plus the trace view's traceExt,
 * which is read anew on each call; the description names the same extension.
 */
package sherpa;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class TraceFileFilter
    extends FileFilter
{
    private final TraceView traceView;
    
    TraceFileFilter(TraceView theTraceView)
    {
        traceView = theTraceView;
    }
    
    public boolean accept(File f) {
	if (f.isDirectory())
	    return true;
	String filename = f.getName();
	return filename.endsWith("." + traceView.traceExt);
    }
    
    public String getDescription() { 
	return "TEXT (*." + traceView.traceExt + ")";
    }
}
