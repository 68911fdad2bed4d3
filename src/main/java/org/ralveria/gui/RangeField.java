/*
 * Builds a compact integer spinner: a label, a text field and a column of up and down image
 * buttons, laid out left to right. The constructor stores the value and bounds, derives the step,
 * builds the widgets and then writes the starting text, so initComponents must run before field
 * and label are touched. Each button press moves value by one step, and validateField clamps it
 * into low..high before showing it again.
 */
package org.ralveria.gui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class RangeField extends JPanel {
 
  int value, low, high, stepSize,columns;
  
  public RangeField(int value_, int low_, int high_, int steps_){
    value = value_;
    low = low_;
    high = high_;
    // steps_ must be nonzero; for -30..40 with 7 steps the step is 70 / 7 = 10, with integer
    // division truncating toward zero.
    stepSize = (high - low) / steps_;
    // Width in characters of the longer bound, sign included: "-30" gives 3 and "40" gives 2, so
    // the field is 3 columns wide.
    int columns = Math.max(Integer.toString(low_).length(),Integer.toString(high_).length());
    System.out.println("columns: " + columns);
    initComponents();
    // The starting value is shown as passed; clamping first happens on a button press.
    field.setText(Integer.toString(value_));
    field.setColumns(columns);
    label.setText(" foo: ");
  }
    
  private void initComponents() {
    label = new JLabel();
    field = new JTextField();
    buttons = new JPanel();
    up = new JButton();
    down = new JButton();
    //
    // this
    //
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    setBackground(new Color(204, 204, 204));
    setBorder(new LineBorder(new Color(102, 102, 102)));
    setForeground(new Color(0, 0, 0));
    add(label);
    //
    // field
    //
    field.setBorder(null);
    field.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent e) {
	// Typed text is not read back into value; this handler just prints the key character.
	fieldKeyReleased(e);
      }
    });

    add(field);
    //
    // buttons
    //
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));

    buttons.setBackground(new Color(204, 204, 204));
    //
    // up
    //
    up.setBackground(new Color(204, 204, 204));
    up.setIcon(new ImageIcon(getClass().getResource("/org/ralveria/gui/images/up.jpg")));
    up.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    up.setContentAreaFilled(false);
    up.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
	upActionPerformed(e);
      }
    });

    buttons.add(up);
    //
    // down
    //
    down.setBackground(new Color(204, 204, 204));
    // Unlike up, down keeps its content area filled.
    down.setIcon(new ImageIcon(getClass().getResource("/org/ralveria/gui/images/down.jpg")));
    down.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    down.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
	downActionPerformed(e);
      }
    });
    buttons.add(down);

    add(buttons);

  }

  private void upActionPerformed(ActionEvent e) {
    // At 40 with step 10 this gives 50, which validateField pulls back to 40.
    value += stepSize;
    validateField();
  }

  private void downActionPerformed(ActionEvent e) {
    value -= stepSize;
    validateField();
  }

  final void fieldKeyReleased(java.awt.event.KeyEvent e) {
    System.out.println("key: " + e.getKeyChar());
  }

  /**
   * Keeps the value within low..high and shows it.
   */
  void validateField() {
    value = Math.max(low, Math.min(high, value));
    field.setText(Integer.toString(value));
  }

  private JPanel buttons;
  private JButton down;
  private JLabel label;
  private JButton up;
  private JTextField field;
  // End of variables declaration//GEN-END:variables
  
}
