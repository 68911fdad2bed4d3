/*
 * Opens a frame holding one RangeField in a panel, and ends the whole JVM when the window's close
 * box is used.
 */
package org.ralveria;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.ralveria.gui.RangeField;

public class Test extends JFrame {

  private RangeField rangeField1;
  private JPanel jPanel1;

  public Test() {
    initComponents();
  }

  private void initComponents() {
    jPanel1 = new JPanel();
    // Starts at 20 in the range -30..40 with a step of (40 - -30) / 7 = 10.
    rangeField1 = new RangeField(20, -30, 40, 7);
    //
    // this
    //
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
	exitForm(e);
      }
    });
    jPanel1.add(rangeField1);
    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    pack();
  }

  final void exitForm(java.awt.event.WindowEvent e) {
    System.exit(0);
  }

  public static void main(String[] args) {
    new Test().show();
  }
}
