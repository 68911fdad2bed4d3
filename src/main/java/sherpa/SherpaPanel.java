/*
 * Base for the views shown in the trace window, holding the list of focal objects a view displays
 * and the link back to its TraceView. Subclasses supply cloning, the title, resetting to new focal
 * objects and view requests. The base class builds on these to float a copy of the view in a
 * SecondaryFrame, and to fall back to an inspect when a view request is refused. A panel is
 * primary unless spawnPanel marks its copy secondary, and the copy's frame is registered as a
 * groupie of the trace view.
 */
package sherpa;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

public abstract class SherpaPanel extends JPanel { 

   public TraceView traceView = null;

   private boolean secondary = false;           // only true if in a SecondaryFrame
   private SecondaryFrame secondaryFrame = null; 

   private JButton spawnButton = null;
   private Vector focalObjects = null;
   private String toolTip = "";

   public SherpaPanel(TraceView traceView) {
      this.traceView = traceView;
   }

   public SherpaPanel(TraceView traceView, Vector focalObjects) {
      this(traceView);
      this.focalObjects = focalObjects;
   }

   public SherpaPanel(TraceView traceView, FocalObject focalObject) { 
      this(traceView);
      focalObjects = new Vector();
      focalObjects.add(focalObject);
   }

   public TraceView getTraceView() {
      return traceView;
   }

   protected void setSecondaryFrame(SecondaryFrame secondaryFrame) {
      this.secondaryFrame = secondaryFrame;
   }

   protected SecondaryFrame getSecondaryFrame() {
      return this.secondaryFrame;
   }

   public Sherpa getSherpa() {
      Sherpa sherpa = null;
      if (traceView != null) {
         // Casts whatever the trace view's root is to Sherpa, so the trace view must sit inside a
         // Sherpa window when this is called.
         sherpa = (Sherpa)SwingUtilities.getRoot(traceView);
      }

      return sherpa;
   }

   public void copyFocalObjects(SherpaPanel that) {

      // make a new copy so two different panels
      // can evolve separately ...

      this.setFocalObjects((Vector) that.focalObjects.clone());
   }

   public String getToolTip() { return toolTip; }

   public void setToolTip(String newVal) {
      toolTip = newVal;
   }

   // ??? NEED TO GENERALIZE FOR MULTIPLE OBJECTS ???

   public FocalObject getFocalObject() { 

      // Requires the list to be set, and only the first entry is returned.
      if (focalObjects.size() > 0) {
         return (FocalObject) focalObjects.elementAt(0);
      }

      return null;
   }

   public Vector getFocalObjects() { return focalObjects; }

   public String getFocalObjectID() {
      FocalObject focalObject = getFocalObject();
      if (focalObject != null) return focalObject.getID();
      // An empty list gives an empty string rather than null.
      return "";
   }

   public void setFocalObjects(Vector objs) {
      focalObjects = objs;
   }

   public String getFocalObjectsFullString() {
      if (focalObjects != null && focalObjects.size() > 0) {
         // Paths are joined by single spaces, so paths a/x and b/y give "a/x b/y". A null or empty
         // list gives an empty string.
         return( getFocalObjectsFullString( focalObjects ));
      }
      return( "" );
   }

   public static String getFocalObjectsIdString( Vector focal ) {
      StringBuffer buf = new StringBuffer();
      Enumeration e = focal.elements();
      while( e.hasMoreElements() ) {
         // Every element must be a FocalObject, or the cast throws.
         FocalObject fo = (FocalObject) e.nextElement();
         buf.append( fo.getID() );
         if( e.hasMoreElements() ) {
            buf.append( " " );
         }
      }
      return( buf.toString() );
   }

   public static String getFocalObjectsFullString( Vector focal ) {
      StringBuffer buf = new StringBuffer();
      Enumeration e = focal.elements();
      while( e.hasMoreElements() ) {
         FocalObject fo = (FocalObject) e.nextElement();
         buf.append( fo.getFullPath() );
         if( e.hasMoreElements() ) {
            buf.append( " " );
         }
      }
      return( buf.toString() );
   }

   public boolean isPrimary() { return !secondary; }

   public boolean isSecondary() { return secondary; }

   public void setSecondary(boolean secondary) {
      this.secondary = secondary;
   }

   public void refresh() {
      String primaryObjectsString = getFocalObjectsFullString();

      // Points the trace view's focus location at this panel's objects, using the space-joined
      // full-path string.
      traceView.setFocusLocation(primaryObjectsString);

   }


   public abstract boolean resetFocalObjects(Vector focalObjects);

   protected JButton createSpawnButton() {
      AbstractAction spawn = new AbstractAction("Float",
						Sherpa.LoadImage("images/spawn.gif")) {    
	    public void actionPerformed(ActionEvent e) {
	      spawnPanel();
	    }
	 };
      spawn.putValue(Action.SHORT_DESCRIPTION, "float secondary window");
      spawnButton = new JButton(spawn);
      return spawnButton;
   }


   final void spawnPanel() {

      SherpaPanel newPanel = clone(traceView);

      if (newPanel != null) { 
         newPanel.setSecondary(true);
         // Assumes the clone built its own spawn button through createSpawnButton, since otherwise
         // this field is null. Hiding the button stops a floating copy from spawning again.
         newPanel.spawnButton.setVisible(false); // can't select secondary
         SecondaryFrame secondaryFrame = new SecondaryFrame(newPanel);
         // This registration pairs with the frame's close listener, which removes the frame again.
         traceView.addGroupie(secondaryFrame);
      }
   }

   public abstract SherpaPanel clone(TraceView newTrace);

   protected DefaultStyledDocument createStyledDocument() {
      DefaultStyledDocument doc = new DefaultStyledDocument();
      // Fixes the line separator to a single newline regardless of platform.
      doc.putProperty(DefaultEditorKit.EndOfLineStringProperty,"\n");
      return doc;
   }

   public static String getMultipleObjectDesc(Vector focal) {

      StringBuffer buf = new StringBuffer();
      Enumeration e = focal.elements();
      while (e.hasMoreElements()) {
         FocalObject fo = (FocalObject) e.nextElement();
         String id = fo.getID();
         // Builds the same space-joined ID list as getFocalObjectsIdString.
         buf.append(id + (e.hasMoreElements() ? " " : ""));
      }
      return buf.toString();
   }

   public abstract String getTitle();
   public JComponent getFindFocusComponent() {
      return null;
   }

   public void findOnPage() {

      // Subclasses opt into find by returning a component. The base returns null, so the dialog is
      // skipped and a message is shown instead.
      if (getFindFocusComponent() == null) {
         JOptionPane.showMessageDialog(SwingUtilities.getRoot(traceView), 
                                       "Find on page not implemented for current view type.");
      } else {
         FindDialog fd = new FindDialog(this.traceView, false);
         fd.show();
      }

   }

   public abstract void updateWithWrapper(Vector focalObjects, String wrapper);

   public void requestView(String value) {
      // A false result means the subclass cannot show the value as a view, so the value is
      // inspected instead.
      if (!requestNewView(value)) {
         traceView.RequestInspect(value);
      }
   }


   public boolean SAMPLEresetFocalObjects(Vector f) {
      System.out.println("SherpaPanel.resetFocalObjects");
      return false;
   }

   public SherpaPanel SAMPLEclone(TraceView oldTrace) {
      return null;
   }

   public abstract boolean requestNewView(String value);

   public JTextComponent SAMPLEgetTextComponent() {
      return null;
   }
}
