/*
 * Shows a SherpaPanel in its own top-level window that follows the trace view's focal objects. The
 * constructor sizes and shows the window, links the panel back to this frame and adds it to the
 * content pane. Closing the window disposes it and removes the frame from the trace view's
 * groupies. When the focal objects change, resetFocalObjects clears the content pane. It then
 * either re-adds the panel or, if the panel refuses the new objects, shows a large centered
 * message naming the view type and the objects.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import sherpa.agenda.AgendaPanel;

/**
 * The secondary window for tracking the focal location in the trace view.
 */
public class SecondaryFrame extends JFrame {

   private static final int DEFAULT_WIDTH = 800;
   private static final int DEFAULT_HEIGHT = 600;
   private SherpaPanel sherpaPanel = null;
   private JPanel unavailablePanel = null;
   
   public SecondaryFrame(SherpaPanel sherpaPanel) {
      // Opens at the screen origin with an 800 by 600 size.
      this(sherpaPanel, 0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
   }

   public SecondaryFrame(SherpaPanel sherpaPanel, int x, int y, int width, int height) {
      this.sherpaPanel = sherpaPanel;
      setLocation(x, y);
      setSize(width, height);
      // The close listener is installed before the frame becomes visible, so even a window closed
      // at once still removes itself from the trace view's groupies.
      init(sherpaPanel);
      setSherpaPanel(sherpaPanel);
      setTitle(sherpaPanel.getTitle());
      setIconImage(sherpaPanel.getSherpa().getIconImage());
      this.setVisible(true);
      this.unavailablePanel = new JPanel(new BorderLayout());
   }

   protected SherpaPanel getSherpaPanel() {
      return sherpaPanel;
   }

   public TraceView getTraceView() {
      // Reads the panel's traceView field directly and gives null only when no panel is held.
      return sherpaPanel != null ? sherpaPanel.traceView : null;
   }

   protected void setSherpaPanel(SherpaPanel sherpaPanel) {
      // The back link lets the panel find its frame. This runs again after every successful reset,
      // because the content pane was emptied first.
      sherpaPanel.setSecondaryFrame(this);
      this.getContentPane().add(sherpaPanel, BorderLayout.CENTER);
      this.getContentPane().validate();
   }

   private void init(final SherpaPanel sherpaPanel) {
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            sherpaPanel.traceView.removeGroupie(SecondaryFrame.this);
         }
      });
   }

   public void resetFocalObjects(Vector focalObjects) {
      // The pane is emptied first so the panel and any earlier message label never appear
      // together.
      getContentPane().removeAll();

      if (sherpaPanel.resetFocalObjects(focalObjects) == false) {
         displayUnavailablePanel(focalObjects);

      } else {
         setSherpaPanel(sherpaPanel);
         sherpaPanel.repaint();
      }
   }

   private void displayUnavailablePanel(Vector focalObjects) {
      String displayType = getDisplayType();
      // The objects are rendered with the Vector's own toString, which wraps the elements in
      // brackets.
      String message = displayType + " is unavailable for objects " + focalObjects.toString();
      this.getContentPane().removeAll();
      this.getContentPane().add(constructLabel(message), BorderLayout.CENTER);
      this.getContentPane().validate();
   }

   private JLabel constructLabel(String message) {
      JLabel label = new JLabel(message);
      label.setHorizontalAlignment(JLabel.CENTER);
      label.setBorder(new LineBorder(Color.black));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setAlignmentY(CENTER_ALIGNMENT);
      Font labelFont = label.getFont();
      // Keeps the default label font's family and style but enlarges it by ten points.
      Font font = new Font(labelFont.getName(), labelFont.getStyle(),
                           labelFont.getSize() + 10);
      label.setFont(font);
      label.setBackground(SherpaUIDefaults.getColor("Sherpa.inspect.background"));
      label.setOpaque(true);
      label.setForeground(SherpaUIDefaults.getColor("Sherpa.inspect.forground"));
      return label;     
   }

   private String getDisplayType() {
      String retval = "View";
      if (sherpaPanel != null) {
         // The first matching test wins, and any other panel type falls back to "View".
         if (sherpaPanel instanceof AgendaPanel) {
            retval = "Agenda Viewer";
         } else if (sherpaPanel instanceof PertPanel) {
            retval = "Pert View";
         } else if ((sherpaPanel instanceof SvgDiagramPanel) ||
                    (sherpaPanel instanceof TreeDiagramPanel)) {
            retval = "Diagram View";
         } else if (sherpaPanel instanceof TracePanel) {
            retval = "Trace View";
         } else if (sherpaPanel instanceof InspectPanel) {
            retval = "Inspect View";
         }
      }
      return retval;
   }

}
