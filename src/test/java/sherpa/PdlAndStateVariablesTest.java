/*
 * Covers the PDL page, the state-variable table and the PdlView editor. The PDL test follows the
 * procedures slot to a page of procedure text and clicks an object reference in it. The
 * state-variable tests open the table for a focus after some steps, toggle the task state columns,
 * export to CSV, copy cells, and float the page. The editor test opens PdlView from the
 * application menu and works its toolbar and the buttons on each step. Helpers read table headers
 * and rows as strings, list step tags in on-screen order, and find buttons by tooltip.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Jobs 15 and 16: the PDL page and the PdlView editor; the state-variable table, its include
 * toggle, export, copy, and its floated page following the focus.
 */
public class PdlAndStateVariablesTest extends SherpaTestCase {

    private StateVariablePanel openStateVariables(String id) throws Exception {
	focus(id);
	click(sherpa.mainToolBar, "State Vars");
	final StateVariablePanel page = waitForPage(StateVariablePanel.class, null);
	// The page can open before its reply, so the wait lasts until at least one row is in.
	waitFor(() -> table(page).getRowCount() > 0);
	return page;
    }

    private static JTable table(StateVariablePanel page) {
	return page.tablePanel.getTableComponent();
    }

    private static List<String> header(JTable table) {
	List<String> names = new ArrayList<String>();
	for (int i = 0; i < table.getColumnCount(); i++) {
	    names.add(table.getColumnName(i));
	}
	return names;
    }

    private static String row(JTable table, int row, String separator) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < table.getColumnCount(); i++) {
	    // Cells are joined with the separator; row 2 after three steps gives
	    // "500,depot,0,100,ongoing,pending,pending,pending,pending".
	    buf.append(i > 0 ? separator : "").append(table.getValueAt(row, i));
	}
	return buf.toString();
    }

    @Test
    public void thePdlPageHoldsTheAgentsProceduresAndALinkOrObjectClickGetsThere()
	throws Exception {
	connectAndAgree();
	// As used here, this leads to a TracePanel titled "PDL: driver-1" that holds the agent's
	// procedures.
	AgendaTest.followSlot(this, "driver-1", "procedures");
	TracePanel page = waitForPage(TracePanel.class, null);
	assertEquals("PDL: driver-1", page.getTitle());
	final JTextPane text = find(page, JTextPane.class);
	waitFor(() -> text.getText().contains("  (step s2 (drive-to {store-a}) (waitfor ?s1))\n"
					      + "  (step s3 (unload-truck {truck-1} {store-a})"));
	// Offset 3 into "{store-a}" falls inside the object's name, and modelToView gives the pixel
	// rectangle to click.
	final Rectangle at = text.modelToView(text.getText().indexOf("{store-a}") + 3);
	onEdt(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, 0, 0, at.x,
						      at.y + at.height / 2, 1, false,
						      MouseEvent.BUTTON1)));
	// Clicking the reference opens an inspect page for store-a.
	assertEquals("store-a", waitForPage(InspectPanel.class, page).getFocalObjectID());
	focus("clerk-1");
	click(sherpa.mainToolBar, "PDL");
	TracePanel clerk = waitForPage(TracePanel.class, page);
	waitFor(() -> find(clerk, JTextPane.class).getText().contains("(index (run-store {store-a}))"));
    }

    @Test
    public void afterThreeStepsTheTableHasTheColumnsAndTimesAndTheToggleAsksAgain()
	throws Exception {
	connectAndAgree();
	step(3);
	StateVariablePanel page = openStateVariables("driver-1");
	final JTable table = table(page);
	// Time comes first, then three truck variables and five task state variables, nine columns in
	// all.
	assertEquals(Arrays.asList("Time", "(location truck-1)", "(load truck-1)", "(fuel truck-1)",
				   "(state t-load)", "(state t-lift)", "(state t-manifest)",
				   "(state t-drive)", "(state t-unload)"), header(table));
	assertEquals("500,depot,0,100,ongoing,pending,pending,pending,pending", row(table, 2, ","));
	assertEquals(3, table.getRowCount());
	// Turning task state variables off must leave four columns, and the test then expects a single
	// row.
	click(page, "Include task state vars");
	waitFor(() -> table.getColumnCount() == 4);
	assertEquals(Arrays.asList("Time", "(location truck-1)", "(load truck-1)", "(fuel truck-1)"),
		     header(table));
	assertEquals(1, table.getRowCount());
	// Turning the toggle on again must ask the server again and bring back all nine columns.
	click(page, "Include task state vars");
	waitFor(() -> table.getColumnCount() == 9);
    }

    @Test
    public void exportWritesTheSameRowsAndCellsCopyToTheClipboard() throws Exception {
	connectAndAgree();
	step(8);
	final StateVariablePanel page = openStateVariables("driver-1");
	final JTable table = table(page);
	final File csv = new File(System.getProperty("user.home"), "exported.csv");
	// The old file is deleted so that the wait below sees only the new export.
	csv.delete();
	// invokeLater is used because the save chooser is modal and would block a waiting call on the
	// event thread.
	SwingUtilities.invokeLater(() -> button(page, "Export to CSV").doClick());
	final JFileChooser chooser = find(waitForDialog("Save"), JFileChooser.class);
	onEdt(() -> {
		chooser.setSelectedFile(csv);
		chooser.approveSelection();
	    });
	// Waits for a header line plus one line for each table row.
	waitFor(() -> csv.exists()
		&& (Files.readAllLines(csv.toPath()).size() == table.getRowCount() + 1));
	List<String> lines = Files.readAllLines(csv.toPath());
	assertEquals(String.join(",", header(table)), lines.get(0));
	for (int r = 0; r < table.getRowCount(); r++) {
	    // Each exported line must equal the table row joined with commas.
	    assertEquals(row(table, r, ","), lines.get(r + 1));
	}
	onEdt(() -> {
		table.selectAll();
		// Runs the action bound to Ctrl+C in the table's focused input map, as the key press
		// would, which copies the selected cells to the system clipboard.
		Object key = table.getInputMap(JComponent.WHEN_FOCUSED)
		    .get(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		table.getActionMap().get(key).actionPerformed(new ActionEvent(table, 0, "copy"));
	    });
	String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
	    .getData(DataFlavor.stringFlavor);
	// Copied cells are separated by tabs and each row ends with a newline; the first line must
	// equal row 0.
	assertEquals(row(table, 0, "\t") + "\n", copied.substring(0, copied.indexOf('\n') + 1));
	// split drops the trailing empty string, so the count equals the number of rows.
	assertEquals(table.getRowCount(), copied.split("\n").length);
    }

    @Test
    public void aFloatedTableFollowsTheFocusAndLeavesThePageAsItWas() throws Exception {
	connectAndAgree();
	StateVariablePanel page = openStateVariables("driver-1");
	click(page, "Float");
	SecondaryFrame frame = waitFor(() -> {
		for (Window w : Window.getWindows()) {
		    if ((w instanceof SecondaryFrame) && w.isShowing()) {
			return (SecondaryFrame) w;
		    }
		}
		return null;
	    });
	final StateVariablePanel floated = (StateVariablePanel) frame.getSherpaPanel();
	focus("clerk-1");
	// The floated table must switch to clerk-1's variables, while the docked page keeps driver-1's
	// columns.
	waitFor(() -> header(table(floated)).contains("(open store-a)"));
	assertFalse(header(table(floated)).contains("(location truck-1)"));
	assertEquals("clerk-1", floated.getFocalObjectID());
	assertTrue(header(table(page)).contains("(location truck-1)"));
	assertFalse(header(table(page)).contains("(open store-a)"));
    }

    private static List<String> tags(PdlView editor) {
	List<String> tags = new ArrayList<String>();
	// Steps are matched to the editor's panels in component order, so the tags follow the screen
	// and not the order of pdl.steps.
	for (Component c : editor.pdlPanel.getComponents()) {
	    for (Object s : editor.pdl.steps) {
		if (((PdlView.PdlProc.Step) s).panel == c) {
		    tags.add(((PdlView.PdlProc.Step) s).tagField.getText());
		}
	    }
	}
	return tags;
    }

    /**
     * Searches depth first and returns the first button whose tooltip matches exactly, or null if
     * none does.
     */
    private static AbstractButton tip(JComponent c, String toolTip) {
	for (Component child : c.getComponents()) {
	    if ((child instanceof AbstractButton)
		&& toolTip.equals(((AbstractButton) child).getToolTipText())) {
		return (AbstractButton) child;
	    }
	    AbstractButton found = (child instanceof JComponent) ? tip((JComponent) child, toolTip)
		: null;
	    if (found != null) {
		return found;
	    }
	}
	return null;
    }

    @Test
    public void thePdlEditorAddsMovesDeletesCollapsesAndExpandsSteps() throws Exception {
	// Menu 3 holds the PDL Editor item; this test needs no server connection.
	final JMenu application = sherpa.getJMenuBar().getMenu(3);
	click(application.getPopupMenu(), "PDL Editor");
	final JFrame frame = (JFrame) waitFor(() -> {
		for (Window w : Window.getWindows()) {
		    if ((w instanceof JFrame) && w.isShowing()
			&& "PDL Editor".equals(((JFrame) w).getTitle())) {
			return w;
		    }
		}
		return null;
	    });
	final PdlView editor = find(frame.getContentPane(), PdlView.class);
	onEdt(() -> {
		// Two new steps get the tags S1 and S2.
		editor.tbNewStep.doClick();
		editor.tbNewStep.doClick();
	    });
	final PdlView.PdlProc.Step first = (PdlView.PdlProc.Step) editor.pdl.steps.get(0);
	assertEquals(Arrays.asList("S1", "S2"), tags(editor));
	// Moving the first step down swaps the on-screen order, but first still refers to the step
	// tagged S1.
	onEdt(() -> tip(first.panel, "move this step down").doClick());
	assertEquals(Arrays.asList("S2", "S1"), tags(editor));
	onEdt(() -> {
		// Adds two waitfors to the step; raising the second one puts WF2 at the front of the list.
		tip(first.panel, "add a new wait for to this step").doClick();
		tip(first.panel, "add a new wait for to this step").doClick();
	    });
	PdlView.PdlProc.Step.Waitfor second = (PdlView.PdlProc.Step.Waitfor) first.waitfors.get(1);
	onEdt(() -> second.upButton.doClick());
	assertEquals("WF2", ((PdlView.PdlProc.Step.Waitfor) first.waitfors.get(0)).waitforField
		     .getText());
	// tip finds the first delete button under the step, leaving one waitfor.
	onEdt(() -> tip(first.panel, "delete this waitfor").doClick());
	assertEquals(1, first.waitfors.size());
	// Collapse must hide the step's fields, and expand must show them again.
	onEdt(() -> editor.tbCollapse.doClick());
	assertFalse(first.roleField.isShowing());
	onEdt(() -> editor.tbExpand.doClick());
	assertTrue(first.roleField.isShowing());
	onEdt(() -> tip(first.panel, "delete this step").doClick());
	assertEquals(Arrays.asList("S2"), tags(editor));
	// The toolbar delete must clear the step that is left.
	onEdt(() -> editor.tbDelete.doClick());
	assertTrue(tags(editor).isEmpty());
    }
}
