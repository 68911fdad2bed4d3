/*
 * Clicks the up and down buttons of a RangeField and checks that its text field moves by steps and
 * stops at each end of its range.
 */
package org.ralveria.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 19: the up and down buttons of org.ralveria.Test's field step within its range.
 */
public class RangeFieldTest {

    @Test
    public void upAndDownStepWithinRange() {
	RangeField range = new RangeField(20, -30, 40, 7);
	JTextField field = (JTextField) range.getComponent(1);
	JPanel buttons = (JPanel) range.getComponent(2);
	JButton up = (JButton) buttons.getComponent(0);
	JButton down = (JButton) buttons.getComponent(1);
	up.doClick();
	assertEquals("30", field.getText());
	up.doClick();
	up.doClick();
	assertEquals("40", field.getText());
	// From 40, seven clicks down of ten reach -30, so the eighth checks that going past the lower
	// end leaves -30 in the field.
	for (int i = 0; i < 8; i++) {
	    down.doClick();
	}
	assertEquals("-30", field.getText());
    }
}
