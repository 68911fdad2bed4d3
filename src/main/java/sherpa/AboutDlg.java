/*
 * Shows a modal about box listing product and runtime versions and the current JVM memory figures.
 * initComponents builds a two-column GridBagLayout of labels inside a padded outer panel and fills
 * the value labels with placeholders. The overridden show() then writes the real versions and
 * memory numbers, packs, centres the dialog over its parent, and only then makes it visible. The
 * OK button and the window close box both route to closeDialog, which hides and disposes the
 * dialog. Because the dialog is modal, the show() call returns only after it has been closed.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AboutDlg extends JDialog {

    /** Creates new form AboutDlg */
    public AboutDlg(Frame parent) {
        // Passing true makes the dialog modal, so showing it blocks the caller until closeDialog
        // hides it.
        super(parent, true);
        initComponents();
    }
    
    // ----------------------------------------------------
    // initComponents()
    //
    // This method is called from within the constructor to
    // initialize the form.
    // ----------------------------------------------------

    private void initComponents()//GEN-BEGIN:initComponents
    {
      // A fresh GridBagConstraints is made for each component, so no setting such as an inset or
      // anchor leaks from one cell into the next.
      java.awt.GridBagConstraints gridBagConstraints;

      outer = new JPanel();
      inner = new JPanel();
      sherpaLogo = new JLabel();
      apex = new JLabel();
      name = new JLabel();
      component = new JLabel();
      versions = new JLabel();
      sherpaVer = new JLabel();
      sherpaVerLbl = new JLabel();
      apexVerLbl = new JLabel();
      apexVer = new JLabel();
      jreVerLbl = new JLabel();
      jreVer = new JLabel();
      memory = new JLabel();
      usedLbl = new JLabel();
      freeLbl = new JLabel();
      totalLbl = new JLabel();
      memUsed = new JLabel();
      memFree = new JLabel();
      memTotal = new JLabel();
      legal1 = new JLabel();
      legal2 = new JLabel();
      ok = new JButton();
      lispLbl = new JLabel();
      lispImp = new JLabel();
      setTitle("About");
      setName("About Box");
      addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent evt) {
          closeDialog(evt);
        }
      });

      outer.setLayout(new BorderLayout());

      // The 10-pixel empty border pads the whole grid away from the dialog edge.
      outer.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
      inner.setLayout(new GridBagLayout());

      // As the first component added with RELATIVE gridx and gridy, the logo lands in column 0 at
      // the top and spans 3 rows; getResource looks the image up from the classpath root.
      sherpaLogo.setIcon(new ImageIcon(getClass().getResource("/images/sherpa-trans.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        inner.add(sherpaLogo, gridBagConstraints);

      // Column 1, row 2, right-aligned: the apex image sits under the "Component of" text placed
      // at row 1.
      apex.setIcon(new ImageIcon(getClass().getResource("/images/apex.gif")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(apex, gridBagConstraints);

      // name keeps RELATIVE placement, so its cell follows from the order of the add calls above;
      // reordering these blocks can move it.
      name.setFont(new Font("Dialog", Font.BOLD, 24));
        name.setForeground(Color.blue);
        name.setText("Sherpa");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        inner.add(name, gridBagConstraints);

      component.setText("Component of");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        inner.add(component, gridBagConstraints);

      // Section headings sit in column 0 with 5 pixels above and 15 to the right, which separates
      // them from the previous section and widens column 0.
      versions.setFont(new Font("Dialog", Font.BOLD, 14));
        versions.setText("Versions");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 15);
        inner.add(versions, gridBagConstraints);

      // Value cells in column 1 use a monospaced font and right alignment so digits line up; "-"
      // is a placeholder that show() replaces.
      sherpaVer.setFont(new Font("Monospaced", Font.PLAIN, 12));
        sherpaVer.setText("-");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(sherpaVer, gridBagConstraints);

      // Captions in column 0 are right-aligned with a 5-pixel right inset, leaving a gap before
      // the value in the same row. Rows run Versions 3, Sherpa 4, Apex 5, JRE 6, Lisp 7, Memory 8,
      // Used 9, Free 10, Total 11.
      sherpaVerLbl.setText("Sherpa:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(sherpaVerLbl, gridBagConstraints);

      apexVerLbl.setText("Apex:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(apexVerLbl, gridBagConstraints);

      apexVer.setFont(new Font("Monospaced", Font.PLAIN, 12));
        apexVer.setText("-");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(apexVer, gridBagConstraints);

      jreVerLbl.setText("JRE:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(jreVerLbl, gridBagConstraints);

      jreVer.setFont(new Font("Monospaced", Font.PLAIN, 12));
        jreVer.setText("-");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(jreVer, gridBagConstraints);

      memory.setFont(new Font("Dialog", Font.BOLD, 14));
        memory.setText("Memory");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 15);
        inner.add(memory, gridBagConstraints);

      usedLbl.setText("Used:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(usedLbl, gridBagConstraints);

      freeLbl.setText("Free:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(freeLbl, gridBagConstraints);

      totalLbl.setText("Total:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(totalLbl, gridBagConstraints);

      // Memory values start at "0" and are overwritten with byte counts each time show() runs.
      memUsed.setFont(new Font("Monospaced", Font.PLAIN, 12));
        memUsed.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(memUsed, gridBagConstraints);

      memFree.setFont(new Font("Monospaced", Font.PLAIN, 12));
        memFree.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(memFree, gridBagConstraints);

      memTotal.setFont(new Font("Monospaced", Font.PLAIN, 12));
        memTotal.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(memTotal, gridBagConstraints);

      // gridwidth 2 makes the legal lines and the OK button span both columns and centre under the
      // table.
      legal1.setText("Copyright \u00a9 2001/2005  Example Org");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        inner.add(legal1, gridBagConstraints);

      legal2.setText("Sample Lab Campus");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 2;
        inner.add(legal2, gridBagConstraints);

      ok.setText("OK");
        // Clicking OK takes the same path as the window close box.
        ok.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            okActionPerformed(evt);
          }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 2;
        // The 10-pixel top inset separates the button from the legal text.
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        inner.add(ok, gridBagConstraints);

      // Although added last, the Lisp row is placed by gridy 7, between JRE at row 6 and the
      // Memory heading at row 8; add order does not matter for cells with explicit gridx and
      // gridy.
      lispLbl.setText("Lisp:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        inner.add(lispLbl, gridBagConstraints);

      lispImp.setFont(new Font("Monospaced", Font.PLAIN, 12));
        lispImp.setText("-");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        inner.add(lispImp, gridBagConstraints);

      outer.add(inner, BorderLayout.CENTER);

      getContentPane().add(outer, BorderLayout.CENTER);

      // This pack sizes the dialog to the placeholders; show() packs again after the real texts
      // are in.
      pack();
    }//GEN-END:initComponents
  
  // ----------------------------------------------------
  // okActionPerformed(evt)
  //
  // Callback invoked when the user clicks ok.
  // ----------------------------------------------------
  
  private void okActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okActionPerformed
  {
    // closeDialog ignores its event argument, so null is passed.
    closeDialog(null);
  }//GEN-LAST:event_okActionPerformed
  
  // ----------------------------------------------------
  // closeDialog(evt)
  //
  // The callback that closes the dialog
  // ----------------------------------------------------
  
  final void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
  {
    // Hiding ends the modal show() call; dispose then releases the dialog's native window
    // resources.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog
  
  
  /**
   * Runs the dialog on its own, owned by a new JFrame that is never made visible.
   */
  public static void main(String[] args)
  {
    (new AboutDlg(new JFrame())).show();
  }
  
  
  /**
   * Overrides show so that every opening refreshes the values first. The steps must stay in this
   * order, because centring reads getSize, which is only right after pack has fitted the new
   * texts.
   */
  public void show ()
  {
    // apexVer and lispImp take their text from Sherpa's static fields; jreVer comes from the
    // running JVM's java.version property.
    sherpaVer.setText("2.5");
    apexVer.setText(Sherpa.ApexVer);
    jreVer.setText(System.getProperty("java.version"));
    lispImp.setText(Sherpa.LispImplemenation);
    
    Runtime rt = Runtime.getRuntime();
    // Runtime reports bytes; used is total minus free, so a total of 64000000 and free of 24000000
    // give 40000000.
    memUsed.setText("" + (rt.totalMemory()-rt.freeMemory()));
    memFree.setText("" + rt.freeMemory());
    memTotal.setText("" + rt.totalMemory());
    
    pack();
    
    // Resizing is turned off after pack, so the dialog stays at the packed size.
    setResizable(false);
    
    Point pt = new Point(getParent().getLocation());
    // Moves the parent's top-left corner by half the size difference: a parent at (100, 100) sized
    // 800x600 and a 300x400 dialog give (350, 200).
    pt.translate((getParent().getSize().width-getSize().width)/2, (getParent().getSize().height-getSize().height)/2);
    setLocation(pt);
    
    
    // Called last so the dialog appears already filled, sized and placed; being modal, it returns
    // once the dialog is closed.
    super.show();
  }
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel memUsed;
  /**
   * Every component field is assigned in initComponents, so all are non-null after the
   * constructor; show() rewrites the seven value labels.
   */
  private javax.swing.JLabel memFree;
  private javax.swing.JLabel memTotal;
  private javax.swing.JLabel freeLbl;
  private javax.swing.JLabel jreVerLbl;
  private javax.swing.JLabel lispLbl;
  private javax.swing.JLabel lispImp;
  private javax.swing.JLabel sherpaVer;
  private javax.swing.JLabel sherpaVerLbl;
  private javax.swing.JLabel memory;
  private javax.swing.JLabel usedLbl;
  private javax.swing.JLabel totalLbl;
  private javax.swing.JButton ok;
  private javax.swing.JLabel versions;
  private javax.swing.JLabel legal1;
  private javax.swing.JLabel legal2;
  private javax.swing.JLabel component;
  private javax.swing.JLabel name;
  private javax.swing.JLabel jreVer;
  private javax.swing.JLabel apexVer;
  private javax.swing.JLabel apex;
  private javax.swing.JLabel apexVerLbl;
  private javax.swing.JLabel sherpaLogo;
  private javax.swing.JPanel inner;
  private javax.swing.JPanel outer;
  // End of variables declaration//GEN-END:variables
  
}
