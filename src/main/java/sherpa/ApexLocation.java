/*
 * Dialog that lets the user choose the host of the Apex server and stores the choice in
 * SherpaUIDefaults under LAST_HOST. show() fills the field from that setting, or from the local
 * host name when the setting is empty, and centers the dialog on its parent. OK, or Enter in the
 * field, resolves the typed name, saves the setting and hides the dialog; Cancel hides it without
 * saving. Closing the window through ApexCloseListener disposes it, and ApexShownListener moves
 * keyboard focus to the field when it appears.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import lantatix.LantaTix;

public class ApexLocation extends JDialog {

  public ApexLocation (Frame parent, boolean modal) {
    super (parent, modal);
    initComponents ();
  }
  
  private void initComponents () {
    outer = new JPanel (); // Outer holds the inner panel
    inner = new JPanel (); // Inner contains the address field and buttons
    address = new JTextField (); // IP Address or host name
    ok = new JButton ();
    cancel = new JButton ();
    local = new JButton ();
    
    setTitle ("Apex Sever Address");
    // Closing the window disposes the dialog, while OK and Cancel only hide it.
    addWindowListener (new ApexCloseListener (this));

    outer.setLayout (new BorderLayout ());
    outer.setBorder (new EmptyBorder (new Insets (10, 10, 10, 10)));
    inner.setLayout (new GridBagLayout ());

    address.setToolTipText ("IP address of Apex server");
    address.setColumns (30);
    address.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        addressActionPerformed (evt);
      }
    }
    );
    // The listener sits on the field itself, so the focus request runs when the field becomes
    // visible.
    address.addComponentListener (new ApexShownListener (this));
    // Row 0 holds the field alone; it spans all three columns of row 1, stretches horizontally and
    // keeps 5 pixels below it.
    GridBagConstraints gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets (0, 0, 5, 0);
    inner.add (address, gridBagConstraints);

    ok.setToolTipText ("change Apex location");
    ok.setText ("OK");
    ok.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        okActionPerformed (evt);
      }
    }
    );
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 20;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    // weightx 1 gives this column all spare width, and EAST pins OK next to Cancel, leaving This
    // Computer at the far left.
    gridBagConstraints.weightx = 1.0;
    inner.add (ok, gridBagConstraints);

    cancel.setToolTipText ("cancel change");
    cancel.setText ("Cancel");
    cancel.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        cancelActionPerformed (evt);
      }
    }
    );
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets (0, 5, 0, 0);
    inner.add (cancel, gridBagConstraints);

    local.setText ("This Computer");
    local.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        localActionPerformed (evt);
      }
    }
    );
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    inner.add (local, gridBagConstraints);
    outer.add (inner, BorderLayout.CENTER);
    getContentPane ().add (outer, BorderLayout.CENTER);
    pack ();
  }
  
  private void localActionPerformed (ActionEvent evt) {
    try {
      // If the lookup fails, the field keeps its current text and the message goes to LantaTix.Mark.
      address.setText (java.net.InetAddress.getLocalHost ().getHostName ());
    } catch (Exception e) {
      LantaTix.Mark (e.getMessage ());
    }
  }
  private void addressActionPerformed (ActionEvent evt) {
    // Enter in the field runs the same path as OK; the event argument is not read there.
    okActionPerformed (null);
  }
  
  private void cancelActionPerformed (ActionEvent evt) {
    // Nothing is saved, and the field keeps its text until the next show refills it.
    hide ();
  }
    
  private void okActionPerformed (ActionEvent evt) {
    try {
      // An empty field, or one holding the local host name, is stored as the empty string, which
      // show turns back into the local host name.
      if (!address.getText ().equals ("") &&
          !address.getText ().equals 
          (java.net.InetAddress.getLocalHost ().getHostName ()))
        SherpaUIDefaults.put (SherpaUIDefaults.LAST_HOST,
                              java.net.InetAddress.getByName 
                              (address.getText ()).getHostName ());
      else
        SherpaUIDefaults.put (SherpaUIDefaults.LAST_HOST, "");
      
      // Reached only when every lookup succeeded, so a failed name never reaches the saved
      // settings.
      SherpaUIDefaults.save ();
    } catch (java.net.UnknownHostException e) {
      JOptionPane.showMessageDialog (this, "Unknow host: " + e.getMessage (),
                                     "Network Error",
                                     JOptionPane.ERROR_MESSAGE);
      // The lookup throws before put runs, so nothing is stored, and returning keeps the dialog
      // open for the user to correct the name.
      return;
    }
    hide ();
  }

  final void addressComponentShown (ComponentEvent evt) {
    address.requestFocus ();
  }
  
  /** Closes the dialog */
  final void closeDialog (WindowEvent evt) {
    setVisible (false);
    dispose ();
  }
  
  public static void main (String args[]) {
    // Standalone entry point with a throwaway parent frame; show() reads the last host from the
    // settings, so they are loaded first, as Sherpa.main does.
    new SherpaUIDefaults ();
    new ApexLocation (new JFrame (), true).show ();
  }
  
  /**
   * Fills the field, then centers the dialog over its parent. If any step throws, the message goes
   * to LantaTix.Mark and the dialog is not shown.
   */
  public void show () {
    try {
      String lastHost = (String)SherpaUIDefaults.get (SherpaUIDefaults.LAST_HOST);
      if (lastHost.length () == 0)
        address.setText (java.net.InetAddress.getLocalHost ().getHostName ());
      else
        address.setText (lastHost);
      pack ();
      setResizable (false);
      // For example, a parent at (100, 100) sized 800 by 600 and a dialog of 400 by 100 give a
      // shift of (200, 250) and a location of (300, 350).
      Point p = new Point (getParent ().getLocation ());
      p.translate ((getParent ().getSize ().width - getSize ().width) / 2,
                   (getParent ().getSize ().height - getSize ().height) / 2);
      setLocation (p);
      super.show ();
    } catch (Exception e) {
      LantaTix.Mark (e.getMessage ());
    }
  }
  
  // Variables declaration - do not modify
  private JPanel outer;
  private JPanel inner;
  private JTextField address;
  private JButton ok;
  private JButton cancel;
  private JButton local;    
  // End of variables declaration
  
}
