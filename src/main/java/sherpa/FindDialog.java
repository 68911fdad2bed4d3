/*
 * Provides a find dialog that runs searches in whatever component the TraceView's current panel
 * offers for finding. initComponents lays out the search field, the case and whole-word options,
 * the up/down direction group and two buttons. Pressing Enter in the field clicks Find Next, which
 * reads the options, asks the current panel for its find component and hands the search to the
 * FindUtil overload for a text component or a JTable. Cancel clears highlights in a text component
 * and then disposes the dialog, as closing the window does. Each search starts from the panel's
 * component at the moment of the click, so the dialog keeps no search state of its own.
 */
package sherpa;

import java.awt.Frame;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import sherpa.util.FindUtil;

/**
 * The find dialog.
 */
public class FindDialog extends JDialog {

  /**
   * Only the TraceView constructor sets this; Find Next and Cancel both read it to reach the
   * current panel.
   */
  TraceView traceView = null;

  public FindDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  public FindDialog(TraceView traceView, boolean modal) {
    // The TraceView's root window becomes the owner, so it must be a Frame for the cast to
    // succeed.
    super((Frame)SwingUtilities.getRoot(traceView), modal);
    this.traceView = traceView;
    initComponents();
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    directionButtonGroup = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    nextButton = new javax.swing.JButton();
    wholeWordCheckBox = new javax.swing.JCheckBox();
    directionPanel = new javax.swing.JPanel();
    upRadioButton = new javax.swing.JRadioButton();
    downRadioButton = new javax.swing.JRadioButton();
    cancelButton = new javax.swing.JButton();
    caseCheckBox = new javax.swing.JCheckBox();
    whatPanel = new javax.swing.JPanel();
    findLabel = new javax.swing.JLabel();
    findTextField = new javax.swing.JTextField();

    setTitle("Find");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    // Grid: row 0 holds the find field across columns 0 and 1 and Find Next in column 2; row 1
    // holds whole word, the direction panel (spanning rows 1 and 2) and Cancel; row 2 holds match
    // case.
    jPanel1.setLayout(new java.awt.GridBagLayout());

    nextButton.setText("Find Next");
    nextButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okActionPerformed(evt);
      }
    });

    java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
    // Top and left insets of 5 keep the two buttons in column 2 apart from each other and from the
    // options.
    gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
    jPanel1.add(nextButton, gridBagConstraints1);

    wholeWordCheckBox.setText("Match whole word only");
    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
    jPanel1.add(wholeWordCheckBox, gridBagConstraints2);

    directionPanel.setLayout(new javax.swing.BoxLayout(directionPanel,
                                                       javax.swing.BoxLayout.Y_AXIS));
    directionPanel.setBorder(new javax.swing.border.TitledBorder("Direction"));
    upRadioButton.setText("up");
    // Both radio buttons share one group, so only one direction can be selected at a time.
    directionButtonGroup.add(upRadioButton);
    directionPanel.add(upRadioButton);

    // Down is selected at start, which matches the fallback in getSearchDirection.
    downRadioButton.setSelected(true);
    downRadioButton.setText("down");
    directionButtonGroup.add(downRadioButton);
    directionPanel.add(downRadioButton);

    java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.gridheight = 2;
    jPanel1.add(directionPanel, gridBagConstraints3);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelActionPerformed(evt);
      }
    });

    java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
    gridBagConstraints4.gridx = 2;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints4.insets = new java.awt.Insets(5, 5, 0, 0);
    jPanel1.add(cancelButton, gridBagConstraints4);

    caseCheckBox.setText("Match Case");
    caseCheckBox.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 2;
    gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
    jPanel1.add(caseCheckBox, gridBagConstraints5);

    whatPanel.setLayout(new javax.swing.BoxLayout(whatPanel,
                                                  javax.swing.BoxLayout.X_AXIS));
    findLabel.setText(" Find what: ");
    whatPanel.add(findLabel);

    findTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        textFieldActionPerformed(evt);
      }
    });

    whatPanel.add(findTextField);

    java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 0;
    gridBagConstraints6.gridwidth = 2;
    gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
    jPanel1.add(whatPanel, gridBagConstraints6);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    // pack sizes the dialog to the preferred sizes of the laid-out panel.
    pack();
  }//GEN-END:initComponents

  private void textFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_textFieldActionPerformed
    // doClick sends Enter through the same okActionPerformed path as the button and shows the
    // button being pressed.
    nextButton.doClick();
  }//GEN-LAST:event_textFieldActionPerformed

  private void cancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelActionPerformed
    // The panel is looked up at click time, so Cancel acts on whichever panel is current, not the
    // one current when the dialog opened.
    JComponent comp = traceView.getCurrentSherpaPanel().
      getFindFocusComponent();
    if (comp != null &&
        comp instanceof JTextComponent) {
      // Only text components have highlights removed; a JTable component is left as it is before
      // the dialog closes.
      FindUtil.removeHighlights((JTextComponent)comp);
    }
    closeDialog(null);
  }//GEN-LAST:event_cancelActionPerformed

  private void okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okActionPerformed
    String searchString = findTextField.getText();
    boolean matchCase = caseCheckBox.isSelected();
    boolean wholeWord = wholeWordCheckBox.isSelected();
    // Read here and passed unchanged: 1 searches down and 2 searches up.
    int dir = getSearchDirection();
    JComponent comp = traceView.getCurrentSherpaPanel().getFindFocusComponent();
    if (comp == null) {
       // Panels that offer no find component make Find Next do nothing.
       return;
    }
    if (comp instanceof JTextComponent) {
      FindUtil.findNext((JTextComponent)comp,
                        searchString,
                        matchCase,
                        wholeWord,
                        dir);
    } else if (comp instanceof JTable) {
      // Components that are neither text components nor tables are silently ignored.
      FindUtil.findNext((JTable)comp,
                        searchString,
                        matchCase,
                        wholeWord,
                        dir);
    }

  }//GEN-LAST:event_okActionPerformed

  /**
   * Returns the search direction from the value of the radio buttons.
   *
   * @return 2 for searching up, 1 for searching down.
   */
  private int getSearchDirection() {
    // Compares each button's model with the group's selected model, because the group reports its
    // selection as a ButtonModel and not as a button.
    Enumeration eEnum = directionButtonGroup.getElements();
    while (eEnum.hasMoreElements()) {
      JRadioButton rb = (JRadioButton)eEnum.nextElement();
      if (rb.getModel() == directionButtonGroup.getSelection()) {
        if (rb == upRadioButton) {
          return 2;
        } else if (rb == downRadioButton) {
          return 1;
        }
      }
    }
    // Default to down
    return 1;
  }

  /**
   * Closes the dialog
   */
  final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    // Hiding and then disposing frees the window's resources; the event argument is unused, which
    // is why Cancel can pass null.
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog

  /**
   * A test method for the dialog.
   *
   * @param args  command line args - ignored
   */
  public static void main(String args[]) {
    // Builds the dialog with a throwaway owner frame and no TraceView, and, being modal, blocks
    // until the dialog is closed.
    new FindDialog(new javax.swing.JFrame(), true).show();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel whatPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JCheckBox caseCheckBox;
  /**
   * Also clicked from code when Enter is pressed in findTextField.
   */
  private javax.swing.JButton nextButton;
  private javax.swing.JCheckBox wholeWordCheckBox;
  private javax.swing.JLabel findLabel;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel directionPanel;
  private javax.swing.JRadioButton downRadioButton;
  /**
   * Holds upRadioButton and downRadioButton; getSearchDirection reads its current selection.
   */
  private javax.swing.ButtonGroup directionButtonGroup;
  private javax.swing.JRadioButton upRadioButton;
  private javax.swing.JTextField findTextField;
  // End of variables declaration//GEN-END:variables

}
