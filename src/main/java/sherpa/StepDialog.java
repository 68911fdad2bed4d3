/*
 * A non-modal dialog that steps a trace view by a number of steps, up to a timepoint, or over a
 * time interval, chosen with three radio-button rows that each have a text field. show hides the
 * rows the realtime application cannot honour, then refills the last used choice from static
 * fields that every instance shares. Step and Ok validate the selected field, pass its pause type
 * and value to TraceView.setStepPause, call TraceView.Step, and then record the choice while
 * keeping the previous one so revertSettings can fall back to it. Clicking a radio or focusing a
 * field selects that row and empties the other two fields.
 */
package sherpa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sherpa.util.StringUtil;

class StepDialog extends JDialog {
    // pause types passed to TraceView.setStepPause
    public static int PAUSE_NUM_STEPS=0;
    public static int PAUSE_TIME_POINT=1;
    public static int PAUSE_TIME_INTERVAL=2;

    /**
     * Receives every pause setting and step request, and answers the time-point and
     * duration-expression checks.
     */
    TraceView traceView = null;
    /**
     * Keeps the three radios mutually exclusive, which savePauseSettings, validateInputs and
     * saveInputs rely on when they test isSelected on each radio in turn.
     */
    ButtonGroup buttonGroup = new ButtonGroup();

    JRadioButton numStepsRB;
    JRadioButton timepointRB;
    JRadioButton timeIntervalRB;

    JTextField numStepsTextField;
    JTextField timepointTextField;
    JTextField timeIntervalTextField;

    // these ints represent the value of each radio option
    //
    static int NUM_STEPS_RB=0;
    static int TIME_POINT_RB=1;
    static int TIME_INTERVAL_RB=2;

    // keep the field and the radio together for save/revert
    private static String  filledField = "1";
    /**
     * Static, so the choice outlives a disposed dialog and is shared by every StepDialog;
     * filledField holds the untrimmed text of selectedRadio's field and defaults to one step.
     */
    private static int selectedRadio = NUM_STEPS_RB;

    /**
     * The choice before the current one: saveInputs shifts the current pair into these before
     * recording a new pair, and revertSettings copies them back.
     */
    private static String  lastFilledField = "1";
    private static int lastSelectedRadio = NUM_STEPS_RB;

    /**
     * Whole rows are kept so hideUnavailable can show or hide a radio together with its field.
     */
    private JPanel numStepsPanel;
    private JPanel timepointPanel;
    private JPanel timeIntervalPanel;

    public StepDialog(TraceView tv) {
        // The owner is the root of the trace view's component tree cast to JFrame, so a root of
        // any other type throws ClassCastException; false makes the dialog non-modal so the trace
        // stays usable while it is open.
        super((JFrame)SwingUtilities.getRoot(tv),
            "Step Dialog", false);
        traceView = tv;

        // create the layout
        //
        initComponents(getContentPane());

        // Sizes the dialog for all three rows; hideUnavailable packs again once rows are hidden.
        pack();
    }

    private void initComponents(Container container) {
        container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));

        // Common format for the textfields
        // setMaximumSize is needed in all cases
        Dimension textSizeDimension = new Dimension(120,20);
        int textfieldColumns = 4;

        // Setup the number of steps line
        JPanel rbPanel = new JPanel();
        numStepsPanel = rbPanel;
        rbPanel.setLayout(new BoxLayout(rbPanel, BoxLayout.X_AXIS));

        // use a single actionlistener for the radiobuttons
        // the selected button clears the textfields of the others
        AbstractAction radioAction = new AbstractAction() {
                // Shared by all three radios, so the event source decides which field keeps its
                // text; only a button that ends up selected clears the others.
                public void actionPerformed(ActionEvent ev) {
                    Object source = ev.getSource();
                    if (((JRadioButton)source).isSelected()) {
                        clearOtherTextFields((JRadioButton)source);
                    }
                }
            };

        // Built from the action so the click reaches radioAction; setText then supplies the label
        // because the action has no name.
        numStepsRB = new JRadioButton(radioAction);
        numStepsRB.setAlignmentX(Component.LEFT_ALIGNMENT);
        buttonGroup.add(numStepsRB);
        numStepsRB.setText("Number of steps:");

        
        numStepsTextField = new JTextField(textfieldColumns);
        numStepsTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    validateNumber(numStepsTextField);
                }
            });
        // Focus on a field counts as choosing its row, so clicking into an unselected row switches
        // the radio and wipes the other rows' text.
        numStepsTextField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    numStepsRB.setSelected(true);
                    clearOtherTextFields(numStepsRB);
                }
            });
        // BoxLayout stretches a component up to its maximum size, so without this cap the field
        // would grow to fill the row.
        numStepsTextField.setPreferredSize(textSizeDimension);
        numStepsTextField.setMaximumSize(textSizeDimension);

        rbPanel.add(numStepsRB);
        rbPanel.add(numStepsTextField);
        rbPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(rbPanel);

        // Setup the Timepoint line
        textfieldColumns = 10;
        // The timepoint and interval fields take duration expressions, so they share a wider size
        // and ten columns instead of the short integer field's size.
        textSizeDimension = new Dimension(250,20);

        rbPanel = new JPanel();
        timepointPanel = rbPanel;
        rbPanel.setLayout(new BoxLayout(rbPanel, BoxLayout.X_AXIS));

        timepointRB = new JRadioButton(radioAction);
        buttonGroup.add(timepointRB);
        timepointRB.setText("Timepoint:");

        timepointTextField = new JTextField(textfieldColumns);

        timepointTextField.setPreferredSize(textSizeDimension);
        timepointTextField.setMaximumSize(textSizeDimension);
        timepointTextField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    timepointRB.setSelected(true);
                    clearOtherTextFields(timepointRB);
                }
            });
        rbPanel.add(timepointRB);
        rbPanel.add(timepointTextField);
        rbPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(rbPanel);

        // Setup the Time interval line
        rbPanel = new JPanel();
        timeIntervalPanel = rbPanel;
        rbPanel.setLayout(new BoxLayout(rbPanel, BoxLayout.X_AXIS));

        timeIntervalRB = new JRadioButton(radioAction);
        buttonGroup.add(timeIntervalRB);
        timeIntervalRB.setText("Time interval:");

        timeIntervalTextField = new JTextField(textfieldColumns);
        timeIntervalTextField.setPreferredSize(textSizeDimension);
        timeIntervalTextField.setMaximumSize(textSizeDimension);
        timeIntervalTextField.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    timeIntervalRB.setSelected(true);
                    clearOtherTextFields(timeIntervalRB);
                }
            });
        rbPanel.add(timeIntervalRB);
        rbPanel.add(timeIntervalTextField);
        rbPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(rbPanel);

        // Spacing and a separator set the buttons apart from the three option rows.
        container.add(Box.createVerticalStrut(5));

        container.add(new JSeparator());
        container.add(Box.createVerticalStrut(5));

        // Setup the Button Line - Step Ok Cancel
        rbPanel=new JPanel();
        rbPanel.setLayout(new BoxLayout(rbPanel,BoxLayout.X_AXIS));
        rbPanel.add(Box.createHorizontalStrut(3));

        // Step leaves the dialog open for repeated stepping; Ok does the same work and then
        // disposes the dialog.
        AbstractAction stepAction = new AbstractAction("Step") {
            public void actionPerformed(ActionEvent actionevent) {
                doStepAction();
            }
        };
        stepAction.putValue(
            javax.swing.Action.SHORT_DESCRIPTION, "Step with current options");
        rbPanel.add(new JButton(stepAction));
        rbPanel.add(Box.createHorizontalStrut(3));

        AbstractAction okAction = new AbstractAction("Ok") {
            public void actionPerformed(ActionEvent actionevent) {
                doOkAction();
            }
        };
        okAction.putValue(okAction.SHORT_DESCRIPTION, "Step and close dialog");
        rbPanel.add(new JButton(okAction));
        rbPanel.add(Box.createHorizontalStrut(3));

        AbstractAction cancelAction = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent actionevent) {
                doCancelAction();
            }
        };
        cancelAction.putValue(
            javax.swing.Action.SHORT_DESCRIPTION, "cancel dialog");
        rbPanel.add(new JButton(cancelAction));

        rbPanel.add(Box.createHorizontalStrut(3));
        rbPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        container.add(rbPanel);
        container.add(Box.createVerticalStrut(3));
    }

    private void hideUnavailable() {
        // The shared AppInfo reports whether the realtime runner is in use and which pause setters
        // the application provides.
        TraceView.AppInfo ai = TraceView.AppInfo.sharedInstance();

        if (ai.isRealtime()) {
            // if we are on the realtime runner, get the information and
            // show/hide the panels
            boolean hasCycleSetter = ai.hasPauseCycleSetter();
            boolean hasIntervalSetter = ai.hasPauseIntervalSetter();
            boolean hasTimeSetter = ai.hasPauseTimeSetter();

            // Each row is visible only when the application has the matching setter.
            numStepsPanel.setVisible(hasCycleSetter);
            timepointPanel.setVisible(hasTimeSetter);
            timeIntervalPanel.setVisible(hasIntervalSetter);


            if (!hasCycleSetter && !hasTimeSetter && !hasIntervalSetter) {
                // this situation should never be reached
                //
                System.out.println("WARNING: no step setters "
                                   + "available for application");
            }
            // situation :  selected radio is not available anymore
            // find the next best
            //
            else if ((selectedRadio == NUM_STEPS_RB) && !hasCycleSetter) {
                // When the selected row has just been hidden, the fallback order is: from steps to
                // time point then interval; from time point to steps then interval; from interval
                // to steps then time point. Because the all-false case is caught above, a fallback
                // always exists here. Current and previous are set alike so a revert cannot bring
                // the hidden row back; steps restart at "1" and the time fields start empty.
                if (hasTimeSetter) {
                    selectedRadio = TIME_POINT_RB;
                    lastSelectedRadio = TIME_POINT_RB;
                    lastFilledField = "";
                    filledField = "";
                }
                else if (hasIntervalSetter) {
                    selectedRadio = TIME_INTERVAL_RB;
                    lastSelectedRadio = TIME_INTERVAL_RB;
                    lastFilledField = "";
                    filledField = "";
                }
            }
            else if ((selectedRadio == TIME_POINT_RB) && !hasTimeSetter) {
                if (hasCycleSetter) {
                    selectedRadio = NUM_STEPS_RB;
                    lastSelectedRadio = NUM_STEPS_RB;
                    lastFilledField = "1";
                    filledField = "1";
                }
                else if (hasIntervalSetter) {
                    selectedRadio = TIME_INTERVAL_RB;
                    lastSelectedRadio = TIME_INTERVAL_RB;
                    lastFilledField = "";
                    filledField = "";
                }
            }
            else if ((selectedRadio == TIME_INTERVAL_RB) && !hasIntervalSetter) {
                if (hasCycleSetter) {
                    selectedRadio = NUM_STEPS_RB;
                    lastSelectedRadio = NUM_STEPS_RB;
                    lastFilledField = "1";
                    filledField = "1";
                }
                else if (hasTimeSetter) {
                    selectedRadio = TIME_POINT_RB;
                    lastSelectedRadio = TIME_POINT_RB;
                    lastFilledField = "";
                    filledField = "";
                }
            }
        }
        else {
            // if we are on the non-realtime runner, show all of the panels
            numStepsPanel.setVisible(true);
            timepointPanel.setVisible(true);
            timeIntervalPanel.setVisible(true);
        }
        // Re-laying out and packing fits the dialog to the rows now visible, so hidden rows leave
        // no blank space.
        getContentPane().validate();
        pack();
        repaint();
    }

    /**
     * Writes the stored choice into the widgets: the other fields are cleared first, then the
     * radio is selected and its field is filled.
     */
    private void fillAndSelect() {
        // let the dialog remember the last settings and show them the next time
        // restore the previous values from the private static values
        if (selectedRadio == NUM_STEPS_RB) {
            clearOtherTextFields(numStepsRB);
            numStepsRB.setSelected(true);
            numStepsTextField.setText(filledField);
        }
        else if (selectedRadio == TIME_POINT_RB) {
            // A stored timepoint may already have passed since the last step, so it is checked
            // again on each show and reverted instead of shown.
            if (traceView.isPastPauseTimePoint()) {
                revertSettings();
            }
            else {
                clearOtherTextFields(timepointRB);
                timepointRB.setSelected(true);
                timepointTextField.setText(filledField);
            }
        }
        else if (selectedRadio == TIME_INTERVAL_RB) {
            clearOtherTextFields(timeIntervalRB);
            timeIntervalRB.setSelected(true);
            timeIntervalTextField.setText(filledField);
        }
    }

    /**
     * Falls back one step in history; if the previous choice already equals the current one there
     * is nothing older, so both reset to one step.
     */
    private void revertSettings() {
        if (selectedRadio == lastSelectedRadio &&
            filledField.equals(lastFilledField)) {
            // if the new selection is equal to the old one
            // the user was reverting choices until he reached the old config
            // return to blank state

            clearInputs();
        }
        else {
            selectedRadio = lastSelectedRadio;
            filledField = lastFilledField;
        }
        // The recursion ends: if fillAndSelect reverts again, the second call finds current equal
        // to previous and clearInputs leaves NUM_STEPS_RB, which never reverts. Example: current
        // timepoint "10", previous timepoint "5", both past, goes 10 to 5 to one step.
        fillAndSelect();
    }

    // use this function to clear all textfields except the one
    // of the radioButton which changes caused an event
    final void clearOtherTextFields(JRadioButton leaveAloneRB) {
        // Called for both radio clicks and field focus. Any button other than the first two,
        // including null, falls to the last branch.
        if (leaveAloneRB == numStepsRB) {
            timepointTextField.setText("");
            timeIntervalTextField.setText("");
        }
        else if (leaveAloneRB == timepointRB) {
            numStepsTextField.setText("");
            timeIntervalTextField.setText("");
        }
        else {
            // timeIntervalRB or ??? clear all
            numStepsTextField.setText("");
            timepointTextField.setText("");
        }
    }

    /**
     * The pause is sent before Step so this step uses it, and saveInputs runs only after a step,
     * so the history holds only settings that were used; on invalid input badInput has already
     * reported the error and nothing is stepped.
     */
    final void doStepAction() {
        if (validateInputs()) {
            savePauseSettings();
            traceView.Step();
            saveInputs();
        }
    }

    final void doOkAction() {
        if (validateInputs()) {
            savePauseSettings();
            traceView.Step();
            saveInputs();
            dispose();
        }
    }
    
    final void doCancelAction() {
        dispose();
    }

    /**
     * Save the pause settings to match the new step setting
     */
    private void savePauseSettings() {
        // These stay -1 and null only when no radio is selected, and then nothing is sent.
        int pauseType = -1;
        String value = null;

        if (numStepsRB.isSelected()) {
            pauseType = PAUSE_NUM_STEPS;
            value = getFieldValue(numStepsTextField);
        }
        else if (timepointRB.isSelected()) {
            pauseType = PAUSE_TIME_POINT;
            // Time values are wrapped in parentheses when they contain a space; the step count is
            // sent as typed, untrimmed aside.
            value = getFieldValue(timepointTextField, true);
        }
        else if (timeIntervalRB.isSelected()) {
            pauseType = PAUSE_TIME_INTERVAL;
            value = getFieldValue(timeIntervalTextField, true);
        }

        if (value != null) {
            traceView.setStepPause(pauseType, value);
        }
    }

    /**
     * Check whether the contents of a textfield contain a number.
     *
     * @param tF the textfield with the number to be validated
     * @return true if the contents parse as an integer
     */
    private boolean validateNumber(JTextField tF) {
        //
        // @todo - enforce range of number
        int num = 0;
        // Accepts whatever Integer.parseInt takes after trimming: " 12 " passes, while "1.5", ""
        // and "abc" fail.
        boolean isNumber = true;
        try {
            String txt = tF.getText().trim();
            num = Integer.parseInt(txt);
        }
        catch (NumberFormatException e) {
            isNumber = false;
        }
        return isNumber;
    }

    private boolean validateDurationExpression(JTextField tF) {
        
        // Parentheses are added before the check, so the expression is validated in the same form
        // savePauseSettings sends; empty text fails without asking traceView.
        String expStr = getFieldValue(tF, true);
        if (StringUtil.isEmptyString(expStr)) {
            return false;
        }
        return (traceView.isValidDurationExpression(expStr));
    }

    /**
     * A null getText becomes "", and the text is always trimmed.
     */
    private String getFieldValue(JTextField tF, boolean doSurroundWithParens) {
        String val = tF.getText();
        if (val != null) {
            val = val.trim();
        }
        else {
            val = "";
        }

        // Only text containing a space is wrapped, and only missing ends are added: "5 s" becomes
        // "(5 s)", "(5 s" becomes "(5 s)", and "10s" is unchanged.
        if (doSurroundWithParens && val.indexOf(" ") != -1) {
            if (! val.startsWith("(")) {
                val = "(" + val;
            }
            
            if (! val.endsWith(")")) {
                val = val + ")";
            }
        }
        return val;
    }

    private String getFieldValue(JTextField tF) {
        return getFieldValue(tF, false);
    }

    private boolean validateInputs() {
        // to validate, the selected radio button determines what is to be
        // validated. When the corresponding input has a content that cant be
        // interpreted, a messagebox is raised and the field gets focus.

        boolean bIsOk = false;

        // Only the selected row is validated; if no radio is selected bIsOk stays false and
        // nothing is stepped.
        if (numStepsRB.isSelected()) {
            bIsOk = validateNumber(numStepsTextField);
            if (! bIsOk) {
                badInput("Number of steps must be an integer",
                    numStepsTextField);
            }
        }
        else if (timepointRB.isSelected()) {
            bIsOk = validateDurationExpression(timepointTextField);
            if (! bIsOk) {
                badInput("Timepoint must be a valid duration expression",
                    timepointTextField);
            }
            else {
                // The server answers for the timepoint it holds, so it gets the requested one
                // before it is asked.
                savePauseSettings();
                if (traceView.isPastPauseTimePoint()) {
                    // Requested time point is in the past
                    revertSettings();
                }
            }
        }
        else if (timeIntervalRB.isSelected()) {
            // Intervals get only the expression check; there is no past-time test for them.
            bIsOk = validateDurationExpression(timeIntervalTextField);
            if (! bIsOk) {
                badInput("Time interval must be a valid duration expression",
                    timeIntervalTextField);
            }
        }
        // True only when the selected row's input passed its check.
        return bIsOk;
    }

    /**
     * The message dialog is modal, so it returns only after the user closes it.
     */
    private void badInput(String msg, final JTextField jtf) {
        // signal a bad input
        JOptionPane.showMessageDialog(traceView, msg);

        // wait for the messagebox to disappear from the screen,
        // then focus on the field
        SwingUtilities.invokeLater(new Runnable() {
                // Queued on the event thread so the focus request runs after the message box is
                // gone; the field's focus listener then reselects its row.
                public void run() {
                    jtf.requestFocus();
                }
            });

        return;
    }   
        
    // reset the current and previous settings to the defaults
    //
    public void clearInputs() {
        // Resets both current and previous to one step, so a later revert cannot restore an older
        // choice.
        selectedRadio = NUM_STEPS_RB;
        filledField = "1";
        lastSelectedRadio = NUM_STEPS_RB;
        lastFilledField = "1";
    }

    // save the inputs in the static class
    // and always maintain the previous setting also
    //
    private void saveInputs() {
        // Shifts current into previous before reading the widgets; if no radio is selected,
        // current is kept and previous becomes a copy of it. Example: current steps "1" and a step
        // at timepoint "20" leave previous steps "1" and current timepoint "20".
        lastFilledField = filledField;
        lastSelectedRadio = selectedRadio;

        if (numStepsRB.isSelected()) {
            selectedRadio = NUM_STEPS_RB;
            filledField = numStepsTextField.getText();
        }
        else if (timepointRB.isSelected()) {
            selectedRadio = TIME_POINT_RB;
            filledField = timepointTextField.getText();
        }
        else if (timeIntervalRB.isSelected()) {
            selectedRadio = TIME_INTERVAL_RB;
            filledField = timeIntervalTextField.getText();
        }
    }

    /**
     * hideUnavailable must run before fillAndSelect because it may move selectedRadio off a hidden
     * row, and fillAndSelect then selects that fallback.
     */
    public void show(Component parent) {
        hideUnavailable();
        fillAndSelect();
        setLocationRelativeTo(parent);
        super.show();
    }
}
