/*
 * Frame that shows everything the program writes to System.out and System.err and copies it to a
 * log file. The constructor fills the debug-level box, then replaces both streams with one
 * PrintStream over DualOutputStream. That stream writes each chunk to the log and hands it to
 * Append, which normalizes line endings and scrolls to the end. The supress flag stays true until
 * the constructor finishes, so selection events fired while the box is filled do not reach Sherpa.
 * After that, choosing a level calls sherpa.SetDebug with the selected index.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import sherpa.util.StringUtil;

/**
* A debug window to hold the output from the program
*
* @see JFrame
*/
public class DebugWindow extends JFrame {

  String lineSeparator = null;
  Sherpa sherpa = null;
  boolean supress = true; // supress selection changes till the debug list is filled

  public DebugWindow (Sherpa sherpa) {
    // Must be set before initComponents, which builds two toolbar buttons from this object's
    // actions.
    this.sherpa = sherpa;
    initComponents ();

    // add the items in the debug list
    for (int i = 0; i < Sherpa.DEBUG_LEVLES.length; i++) {
      // Items are added in DEBUG_LEVLES order, so an index in the box is the same index passed to
      // SetDebug.
      debugCb.addItem (Sherpa.DEBUG_LEVLES [i]);
    }

    // Both selections fire events that are ignored while supress is true; the second leaves the
    // box showing sherpa's current level.
    debugCb.setSelectedIndex (Sherpa.DebugFeatures);
    debugCb.setSelectedIndex (sherpa.GetDebug ());

    debugArea.addKeyListener (new GcKeyListener (this, sherpa));

    // On Mac OS give the debug window its own menu bar
    String osName = System.getProperty ("os.name");
    if (osName.equalsIgnoreCase ("Mac OS")) {
      MenuBar menuBar = new MenuBar ();
      menuBar.add (new Menu (""));
      this.setMenuBar (menuBar);
    }

    debugArea.setFont (new Font ("Monospaced",Font.PLAIN,12));

    // Redirect System.out and System.err so that they put
    // something in both debug window and the log file
    lineSeparator = System.getProperty ("line.separator");
    // The log path is read before the streams are replaced; if the file cannot be opened, output
    // still reaches the window.
    String logFilename = getLogFilename ();
    DualOutputStream stream = new DualOutputStream (this, logFilename);
    PrintStream newOut = new PrintStream (stream);
    System.setErr (newOut);
    // Both streams share one PrintStream, so output and errors interleave in the order they are
    // written.
    System.setOut (newOut);

    // From here on, selections in the box change the debug level.
    supress = false;
  }

  /** Append the line of text to the end of the output window.
   */
  public void Append (String line) {
    // Translate \n\r \r\n \r into just \n
    String newline = "\n";
    // Order matters: replacing "\r" first would turn "x\r\n" into "x\n\n" and add a blank line,
    // while this order gives "x\n".
    line = ReplaceAll (line, "\n\r", newline);
    line = ReplaceAll (line, "\r\n", newline);
    line = ReplaceAll (line, "\r", newline);

    debugArea.append (line);

    // now scroll to the bottom
    debugArea.setCaretPosition (debugArea.getText ().length ());
  }

  /**
   * Each pass rescans from the start and replaces the first match, so from must not be empty and
   * to must not contain from, or the loop never ends; ReplaceAll("a\r\rb", "\r", "\n") takes two
   * passes and returns "a\n\nb".
   */
  static public String ReplaceAll (String str, String from, String to) {
    while (true) {
      int i = str.indexOf (from);
      if (i != -1) {
        str = str.substring (0, i) + to + str.substring (i + from.length ());
      }
      else
        break;
    }
    return str;
  }

  /** Clears the debug area. */
  final void clearDebugArea () {
    try {
      Document doc = debugArea.getDocument ();
      // Removing from offset 0 over the document's full length empties the area.
      doc.remove (0, doc.getLength ());
    } catch (BadLocationException e) {
    }
  }

  /** Get the log file from sherpa defaults. */
  private String getLogFilename () {
    String filename = (String) SherpaUIDefaults.get (SherpaUIDefaults.LOG_FILE);
    // When StringUtil.isEmptyString accepts the setting, the path falls back to sherpa.log in the
    // user's home directory, joined with the platform file separator.
    if (StringUtil.isEmptyString (filename))
      filename = 
        System.getProperty ("user.home") +
        System.getProperty ("file.separator") +
        "sherpa.log";
    return filename;
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents () {
    outer = new JPanel ();
    debugScrollPane = new JScrollPane ();
    debugArea = new JTextArea ();
    toolBar = new JToolBar ();
    gc = new JButton (sherpa.actionGc);
    sysProps = new JButton (sherpa.actionSysProps);
    debugLbl = new JLabel ();
    debugCb = new JComboBox ();
    ClearAction action = new ClearAction (this, "Clear Output");
    clearAll = new JButton (action);
    
    setTitle ("Debug Window");
    addWindowListener (new DebugCloseListener (this));

    outer.setLayout (new BorderLayout ());

    debugArea.setEditable (false);
    debugScrollPane.setViewportView (debugArea);
    outer.add (debugScrollPane, BorderLayout.CENTER);
    getContentPane ().add (outer, BorderLayout.CENTER);

    toolBar.setFloatable (false);
    toolBar.add (gc);
    toolBar.add (sysProps);
    debugLbl.setText ("Debug Level: ");
    toolBar.add (debugLbl);
    debugCb.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        debugCbActionPerformed (evt);
      }
    }
    );
    // Both listeners only print to System.out, which after construction lands in this window and
    // the log.
    debugCb.addMouseListener (new DebugMouseEnteredListener (this));
    debugCb.addMouseMotionListener (new DebugMouseMovedListener (this));
    toolBar.add (debugCb);
    
    toolBar.add (clearAll);
    getContentPane ().add (toolBar, BorderLayout.NORTH);
    Dimension screenSize = Toolkit.getDefaultToolkit ().getScreenSize ();
    // Centers a 500 by 300 window; on a 1920 by 1080 screen it is placed at (710, 390).
    setBounds (
      (screenSize.width - 500) / 2,
               (screenSize.height - 300) / 2, 500, 300);
  }

  final void debugCbMouseMoved (MouseEvent evt) {
     System.out.println ("mouse moved!");
  }

  final void debugCbMouseEntered (MouseEvent evt) {
     System.out.println ("mouse entered!");
  }

  private void debugCbActionPerformed (ActionEvent evt) {
    // Ignores events during construction and when no Sherpa object was given.
    if (!supress && sherpa != null) {
      // This line goes through the redirected System.out, so it appears in this window and in the
      // log.
      System.out.println ("Debug Level: " + debugCb.getSelectedItem ());
      sherpa.SetDebug (debugCb.getSelectedIndex ());
      this.toFront ();
    }
  }

  /** Closes the window */
  final void closeDialog (WindowEvent evt) {
    setVisible (false);
    this.dispose ();
  }
  
  // Variables declaration - do not modify
  private JTextArea debugArea;
  private JComboBox debugCb;
  private JLabel debugLbl;
  private JScrollPane debugScrollPane;
  private JButton gc;
  private JButton clearAll;
  private JPanel outer;
  private JButton sysProps;
  private JToolBar toolBar;
  // End of variables declaration
  
  static class DualOutputStream extends OutputStream {
    /**
     * Stays null when the file cannot be opened; every write checks it and still appends to the
     * window.
     */
    FileOutputStream logStream;
    private final DebugWindow owner;

    public DualOutputStream (DebugWindow owner, String filename) {
      this.owner = owner;
      try {
        // Opening truncates any existing file of that name, so each DebugWindow starts a fresh
        // log.
        logStream = new FileOutputStream (filename);
      }
      catch (FileNotFoundException e) { }
    }

    public void write (byte b []) throws IOException {
      if (logStream != null)
        logStream.write (b);
      // Bytes are decoded with the platform default charset before reaching Append.
      owner.Append ((new String (b)));
    }

    public void write (byte b[], int off, int len) throws IOException {
      if (logStream != null)
        logStream.write (b, off, len);
      owner.Append (new String (b, off, len));
    }

    /**
     * Only the low 8 bits of b are kept, and each byte is appended as its own string.
     */
    public void write (int b) throws IOException {
      if (logStream != null)
        logStream.write (b);
      byte[] temp = new byte[1];
      temp[0] = (byte) b;

      owner.Append (new String (temp));
    }
  };
}
