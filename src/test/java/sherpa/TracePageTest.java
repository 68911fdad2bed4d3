/*
 * Tests the trace page and the tools on it, all after connecting and agreeing. Each test requests
 * a page on the event thread, waits for a new TracePanel, InspectPanel or StateVariablePanel, and
 * reads its find-focus component as text or table. The tests cover the page growing with later
 * steps, object and subtree traces with highlights, mouse clicks on object ids, the Find dialog on
 * text and on a table, writing the trace to a file, and the font dialog applying a new size to the
 * shown and later pages.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 8 and 17 and the trace font: the trace page, trace to file, find on page, the font dialog.
 */
public class TracePageTest extends SherpaTestCase {

    /**
     * The trace lines expected after three steps, which reach time 500.
     */
    private static final List<String> UP_TO_500 = Arrays.asList(
	"0 {driver-1} starts the shift at {depot}", "0 {clerk-1} starts the shift at {store-a}",
	"500 {driver-1} begins {t-load} with {forklift-1}");

    @Before
    public void connect() throws Exception {
	connectAndAgree();
    }

    /**
     * Passing the previous page as old makes the wait hold out for a fresh page, not the one
     * already shown.
     */
    private TracePanel trace(Runnable request, SherpaPanel old) throws Exception {
	onEdt(request);
	return waitForPage(TracePanel.class, old);
    }

    /**
     * split drops trailing empty strings, so a final newline adds no line.
     */
    private static List<String> lines(TracePanel page) {
	return Arrays.asList(((JTextComponent) page.getFindFocusComponent()).getText().split("\n"));
    }

    @Test
    public void traceHoldsTheStepsEventsAndFollowsTheApplication() throws Exception {
	step(3);
	TracePanel page = trace(() -> button(sherpa.mainToolBar, "Trace").doClick(), null);
	assertEquals(UP_TO_500, lines(page));
	// Two more steps add the fourth line to the same page, so the page follows the application
	// without being requested again.
	step(2);
	waitFor(() -> lines(page).size() == 4);
	assertEquals("1500 {clerk-1} has opened {store-a}", lines(page).get(3));
    }

    @Test
    public void traceOfAnObjectOrItsSubtreeKeepsOnlyItsLines() throws Exception {
	// The pause setting makes the single step below run far enough that the lines at 1500 and 7000
	// exist.
	onEdt(() -> view.setStepPause(StepDialog.PAUSE_NUM_STEPS, "12"));
	step(1);
	TracePanel clerk = trace(() -> view.RequestTraceFocus("clerk-1"), null);
	assertEquals(Arrays.asList("0 {clerk-1} starts the shift at {store-a}",
				   "1500 {clerk-1} has opened {store-a}"), lines(clerk));
	TracePanel drive = trace(() -> view.RequestTraceFocusRecursive("t-drive"), clerk);
	assertEquals(2, lines(drive).size());
	assertTrue(lines(drive).get(1).startsWith("7000 {truck-1} arrives"));
	// The monitor highlight marks two spans on the subtree page.
	onEdt(() -> view.RequestTraceHighlight("mon-arrival"));
	assertEquals(2, ((JTextComponent) drive.getFindFocusComponent()).getHighlighter()
		     .getHighlights().length);
    }

    @Test
    public void clicksOnAnObjectToggleTheFocusOrOpenAView() throws Exception {
	TracePanel page = trace(() -> view.RequestTrace(), null);
	JTextComponent text = (JTextComponent) page.getFindFocusComponent();
	// modelToView gives a rectangle only once the text is showing; offset 4 lies inside
	// "{driver-1}" of the first line "0 {driver-1} ...".
	Rectangle at = waitFor(() -> text.isShowing() ? text.modelToView(4) : null);
	// on the blank after the time, a shift-click and a right-click find nothing to act on
	Rectangle blank = text.modelToView(1);
	for (int button : new int[] { MouseEvent.BUTTON1, MouseEvent.BUTTON3 }) {
	    onEdt(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, 0,
							  InputEvent.SHIFT_MASK, blank.x + 2,
							  blank.y + 2, 1, false, button)));
	}
	assertEquals("", sherpa.focusToolBar.getFocusLocation());
	// The shift-click on the id comes first and adds driver-1 to the focus toolbar; the plain
	// click then opens its inspect page.
	for (int modifiers : new int[] { InputEvent.SHIFT_MASK, 0 }) {
	    onEdt(() -> text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, 0, modifiers
							  | InputEvent.BUTTON1_MASK, at.x + 2,
							  at.y + 2, 1, false, MouseEvent.BUTTON1)));
	}
	assertTrue(sherpa.focusToolBar.containsId("driver-1"));
	assertEquals("driver-1", waitForPage(InspectPanel.class, page).getFocalObjectID());
    }

    @Test
    public void findSelectsEachMatchDownThenUpAndCancelClears() throws Exception {
	// With no page open, find shows a modal Message dialog, so it is started with invokeLater and
	// closed with OK.
	SwingUtilities.invokeLater(() -> view.findInFocalView());
	click(waitForDialog("Message"), "OK");
	TracePanel page = trace(() -> view.RequestTrace(), null);
	JTextComponent text = (JTextComponent) page.getFindFocusComponent();
	onEdt(() -> view.findInFocalView());
	JDialog find = waitForDialog("Find");
	// With Match Case on, "Shift" matches nothing, as the trace writes "shift" in lower case; it
	// is then turned off again.
	click(find, "Match Case");
	onEdt(() -> find(find, JTextField.class).setText("Shift"));
	click(find, "Find Next");
	assertEquals(null, text.getSelectedText());
	click(find, "Match Case");
	String content = text.getText();
	int first = content.indexOf("shift");
	// Down from the first match reaches the second, and after switching to up the third search
	// goes back to the first.
	int[] starts = { first, content.indexOf("shift", first + 1), first };
	for (int i = 0; i < starts.length; i++) {
	    if (i == 2) {
		click(find, "up");
	    }
	    click(find, "Find Next");
	    assertEquals("shift", text.getSelectedText());
	    assertEquals(starts[i], text.getSelectionStart());
	}
	// One find highlight besides the selection remains, and Cancel removes it.
	assertEquals(1, findHighlights(text));
	click(find, "Cancel");
	assertEquals(0, findHighlights(text));
    }

    /**
     * The highlights on the text other than that of the selection.
     */
    private static int findHighlights(JTextComponent text) {
	// The caret's visible selection adds one highlight, so it is taken off the count.
	return text.getHighlighter().getHighlights().length
	    - (text.getCaret().isSelectionVisible() ? 1 : 0);
    }

    @Test
    public void findInATableSelectsTheNextMatchingCell() throws Exception {
	// Twelve steps reach time 7000, where driver-1's variables hold a row whose value is store-a.
	step(12);
	focus("driver-1");
	onEdt(() -> sherpa.stateVariables(null));
	JTable table = (JTable) waitForPage(StateVariablePanel.class, null).getFindFocusComponent();
	onEdt(() -> view.findInFocalView());
	JDialog find = waitForDialog("Find");
	onEdt(() -> find(find, JTextField.class).setText("store-a"));
	click(find, "Find Next");
	int row = table.getSelectedRow();
	assertEquals("store-a", String.valueOf(table.getValueAt(row, table.getSelectedColumn())));
	assertEquals("7000", String.valueOf(table.getValueAt(row, 0)));
    }

    @Test
    public void traceToFileWritesThePagesLines() throws Exception {
	step(3);
	// The temporary file is deleted at once to get an unused name; the trace is written to that
	// name plus "." and traceExt.
	File file = File.createTempFile("runtrace", "");
	file.delete();
	// The Save chooser is modal, so the button is pressed with invokeLater.
	SwingUtilities.invokeLater(() -> button(sherpa.mainToolBar, "Trace to File").doClick());
	JFileChooser chooser = find(waitForDialog("Save"), JFileChooser.class);
	onEdt(() -> {
		chooser.setSelectedFile(file);
		chooser.approveSelection();
	    });
	File written = new File(file.getPath() + "." + view.traceExt);
	waitFor(() -> written.length() > 0);
	assertEquals(UP_TO_500, Files.readAllLines(written.toPath()));
	written.delete();
    }

    @Test
    public void fontDialogShowsTheTraceFontAndOkAppliesIt() throws Exception {
	Font old = view.getCurrentFont();
	TracePanel shown = trace(() -> view.RequestTrace(), null);
	SwingUtilities.invokeLater(() -> sherpa.font(null));
	JDialog dialog = waitForDialog("Font Properties");
	assertEquals(old.getFontName(), find(dialog, JComboBox.class).getSelectedItem());
	// an emptied size counts as 12 for the arrows
	onEdt(() -> find(dialog, JTextField.class).setText(""));
	// The first button with empty text found depth-first raises the size by one, so the counted 12
	// becomes 13.
	click(dialog, "");
	assertEquals("13", find(dialog, JTextField.class).getText());
	onEdt(() -> find(dialog, JTextField.class).setText("17"));
	click(dialog, "OK");
	// OK resizes the page already shown, and a page requested afterwards gets the new size too.
	waitFor(() -> shown.getFindFocusComponent().getFont().getSize() == 17);
	assertEquals(17, trace(() -> view.RequestTrace(), shown).getFindFocusComponent()
		     .getFont().getSize());
	// The old font is put back and saved so later tests start with it.
	SherpaUIDefaults.put(SherpaUIDefaults.TRACE_FONT, old);
	SherpaUIDefaults.save();
    }
}
