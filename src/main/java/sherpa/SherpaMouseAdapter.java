package sherpa;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import parser.Parser;

import lantatix.LantaTix;

public class SherpaMouseAdapter extends MouseAdapter 
{
   private TraceView traceView = null;
   private long lastClickTime = 0;

  public SherpaMouseAdapter(TraceView trace) {
      this.traceView = trace;
  }

  public void mouseClicked(MouseEvent e) {
     this.HandleTextMouseEvents(e);
  }

   public static final char ObjectStart = '{';   
   public static final char ObjectEnd1 = '}';
   public static final char ObjectEnd2 = ' ';
   public static final char SlotStart = '\n';
   public static final char SlotEnd = ':';
   public static final int SearchRange = 30;


   /* Looks for leading/trailing curlies or leading/trailing \n :
    * Not terribly robust implementation!
    * This is called to look around the click point in a view 
    * to find something of interest. A left click on an object
    * requests a new view of it, on a slot it requests an inspect.
    * A right click shows the object popup menu.
    * A left click with shift or control toggles the object in the
    * current focus location.
    */


  void HandleTextMouseEvents(MouseEvent e) {
      // Skips events another listener already handled. The source component must be a
      // JTextComponent.
      if(e.isConsumed()) return;
      JTextComponent tcomp = (JTextComponent)e.getComponent();
      String str = SelectIdent(tcomp, e);
      // Nothing to act on away from an identifier.
      if (str == null) return;

      // Modifier left-clicks take precedence over the plain-click cases below.
      if (SwingUtilities.isLeftMouseButton(e) && (e.isShiftDown() || e.isControlDown())) {
         this.traceView.toggleFromFocusLocation(SherpaMouseAdapter.trimIdent(str));
         return;
      } 

      if (SwingUtilities.isRightMouseButton(e)) {
         this.showPopupMenu(tcomp, SherpaMouseAdapter.trimIdent(str),
                            e.getX(), e.getY());
      } else if (str != null) {
         // Object text is delimited as "{id}" or "{id ", and slot text as "\nname:". Trimming
         // drops one character at each end.
         if (isObject(str)) this.traceView.RequestNewView(SherpaMouseAdapter.trimIdent(str));
         if (isSlot(str))   this.traceView.RequestInspect(SherpaMouseAdapter.trimIdent(str), true);
      }
      
   }

   /**
    * Needs a length of at least 2; it removes the first and last characters.
    */
   private static String trimIdent(String ident) {
      return ident.substring(1,ident.length()-1);
   }

   private static boolean isObject(String str) {
      return (str.charAt(0) == ObjectStart && 
              (str.charAt(str.length()-1) == ObjectEnd1 || 
               str.charAt(str.length()-1) == ObjectEnd2));
   }

   private boolean isSlot(String str) {
      return(str.charAt(0) == SlotStart && str.charAt(str.length()-1) == SlotEnd);
   }

   String SelectIdent(JTextComponent textComp, MouseEvent e) {
       return getIdent(textComp, e.getPoint());
   }

   public static String  getApexObjectAtPoint(JTextComponent tcomp, Point p) {

      // can project nothing but apex level
      String id = getIdent(tcomp, p);
      if (id == null || !isObject(id)) return null;

      // trim off leading { and trailing }
      return trimIdent(id);
   }

   /**
    * Reads a window of up to 61 characters, SearchRange on each side of the click. center tracks
    * the click within that window when it is clipped at either end of the document. For example,
    * offs 10 gives start 0 and center 10.
    */
   public static String getIdent(JTextComponent tcomp, Point loc) {
       String str = null;
       Document doc = tcomp.getDocument();

       int offs = tcomp.viewToModel(loc);

       int start = offs - SearchRange;
       int end = offs + SearchRange+1;

       int center = SearchRange;
       if (start < 0) { center += start; start = 0; }

       if (end > doc.getLength()) end = doc.getLength(); 
       if (center >= (end-start)) { center = end - start - 1; }

       try {
           str = doc.getText(start,(end-start));

       }  catch(Exception ex) {
           LantaTix.Mark("Document Exception: " + ex);
       }

       // Returns null when the click is not on an identifier character.
       if (center == -1 || !Parser.IsIdentChar(str.charAt(center))) return null;

       // the returned text keeps the delimiters on both sides of the identifier
       int left = center;
       // Each scan stops on the first non-identifier character. The substring therefore keeps one
       // delimiter on each side, unless the window edge is reached first.
       for (; left > 0 && Parser.IsIdentChar(str.charAt(left)); --left) ;

       int right = center;
       for (; right < str.length() - 1 && Parser.IsIdentChar(str.charAt(right)); ++right) ;

       return str.substring(left, right+1);
   }


     private void showPopupMenu(JTextComponent tcomp, String obj, int x, int y) {
         MenuUtil.showObjectPopupMenu(traceView, tcomp, obj, x, y);
    }


}
