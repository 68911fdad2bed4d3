/*
 * Tests the agenda page through its JTreeTable. Each test connects, steps the session, opens an
 * agent's agenda, and reads columns by header name. It checks cell text and the renderer's
 * foreground colours, and sends mouse events to cells. It also drives the columns popup, an
 * inspect slot link and a task agenda request. Page changes are awaited with the inherited waitFor
 * and waitForPage, and Swing work goes through onEdt.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import sherpa.agenda.AgendaPanel;
import sherpa.swingx.JTreeTable;

/**
 * Job 14: the agenda of an agent or a task, its states in their colours, its columns menu, its
 * clicks, and the ways to it (toolbar, inspect slot link, Pert box).
 */
public class AgendaTest extends SherpaTestCase {

    /**
     * Focuses the object and clicks Agenda on the main toolbar, then waits for an AgendaPanel
     * page.
     */
    private AgendaPanel openAgenda(String id) throws Exception {
	focus(id);
	click(sherpa.mainToolBar, "Agenda");
	return waitForPage(AgendaPanel.class, null);
    }

    private static JTreeTable table(AgendaPanel page) {
	return find(page, JTreeTable.class);
    }

    /**
     * Gives the view index of the first column with this header, or -1 when no shown column has
     * it; the columns menu test relies on -1 for a hidden column.
     */
    private static int col(JTreeTable table, String name) {
	for (int i = 0; i < table.getColumnCount(); i++) {
	    if (name.equals(table.getColumnName(i))) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Row count comes from the tree's visible rows, so children of collapsed nodes are not listed;
     * a null cell becomes the text "null".
     */
    private static List<String> column(JTreeTable table, String name) {
	List<String> values = new ArrayList<String>();
	for (int row = 0; row < table.getRowCount(); row++) {
	    values.add(String.valueOf(table.getValueAt(row, col(table, name))));
	}
	return values;
    }

    /**
     * prepareRenderer sets the renderer up as painting would, so its foreground is the colour the
     * cell is drawn in.
     */
    private static Color colour(JTreeTable table, int row, String name) {
	int c = col(table, name);
	return table.prepareRenderer(table.getCellRenderer(row, c), row, c).getForeground();
    }

    private static void press(final JTreeTable table, final int row, final String name,
			      final int modifiers, final int button) throws Exception {
	mouse(MouseEvent.MOUSE_PRESSED, table, row, name, modifiers, button);
    }

    /**
     * The event lands 4 pixels in from the cell's left edge at half its height, with a click count
     * of 1, and goes straight to the table's own listeners.
     */
    private static void mouse(final int id, final JTreeTable table, final int row,
			      final String name, final int modifiers, final int button)
	throws Exception {
	onEdt(() -> {
		Rectangle cell = table.getCellRect(row, col(table, name), true);
		table.dispatchEvent(new MouseEvent(table, id,
						   System.currentTimeMillis(), modifiers, cell.x + 4,
						   cell.y + cell.height / 2, 1, false, button));
	    });
    }

    /**
     * Searches the layered pane of every showing root pane window and gives null while no popup is
     * showing yet.
     */
    static JPopupMenu shownPopup() throws Exception {
	return waitFor(() -> {
		for (Window w : Window.getWindows()) {
		    JPopupMenu menu = (w instanceof RootPaneContainer) && w.isShowing()
			? find(((RootPaneContainer) w).getLayeredPane(), JPopupMenu.class) : null;
		    if ((menu != null) && menu.isShowing()) {
			return menu;
		    }
		}
		return null;
	    });
    }

    /**
     * Inspects the object and follows the link of one of its slots, as a click on it does.
     */
    static void followSlot(SherpaTestCase test, String id, String slot) throws Exception {
	test.focus(id);
	click(test.sherpa.mainToolBar, "Inspect");
	// The inspect page is waited for until its text holds this slot's link, so the handler is only
	// driven once the link is there.
	final String link = "OBJECTSLOT:" + id + "." + slot;
	final JTextPane pane = waitFor(() -> {
		SherpaPanel page = test.view.getCurrentSherpaPanel();
		return (page instanceof InspectPanel)
		    && ((InspectPanel) page).getTextPane().getText().contains(link)
		    ? ((InspectPanel) page).getTextPane() : null;
	    });
	// The link is entered before the click, in the order a pointer gives them.
	onEdt(() -> {
		InspectPanel.MyHyperlinkHandler handler =
		    (InspectPanel.MyHyperlinkHandler) pane.getHyperlinkListeners()[0];
		handler.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED,
							   null, link));
		handler.mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1,
						    false, MouseEvent.BUTTON1));
	    });
    }

    @Test
    public void afterTwoStepsTheAgentsTasksShowInTheirStatesAndColours() throws Exception {
	connectAndAgree();
	step(2);
	JTreeTable table = table(openAgenda("driver-1"));
	assertEquals(Arrays.asList("t-load", "t-drive", "t-unload"), column(table, "Task ID"));
	assertEquals(Arrays.asList("Enabled", "Pending", "Pending"), column(table, "Task State"));
	// Enabled draws in black and Pending in red.
	assertEquals(Color.BLACK, colour(table, 0, "Task State"));
	assertEquals(Color.RED, colour(table, 1, "Task State"));
    }

    @Test
    public void thePageFollowsTheStepsUntilTheLoadAndItsSubtasksAreTerminated() throws Exception {
	connectAndAgree();
	step(2);
	final AgendaPanel page = openAgenda("driver-1");
	step(6);
	// The page updates after the steps, so this polls until the first row reads Terminated and
	// fetches the table again on each try.
	waitFor(() -> column(table(page), "Task State").get(0).equals("Terminated"));
	final JTreeTable table = table(page);
	// The table's row count reads the tree directly, so the two subtasks under row 0 count at
	// once, without waiting for the table's later refresh.
	onEdt(() -> table.getTree().expandRow(0));
	assertEquals(Arrays.asList("t-load", "t-lift", "t-manifest", "t-drive", "t-unload"),
		     column(table, "Task ID"));
	assertEquals(Arrays.asList("Terminated", "Terminated", "Terminated", "Enabled", "Pending"),
		     column(table, "Task State"));
	assertEquals(Color.GRAY, colour(table, 1, "Task State"));
    }

    @Test
    public void theColumnsMenuHidesAndShowsColumns() throws Exception {
	connectAndAgree();
	final AgendaPanel page = openAgenda("driver-1");
	final AbstractButton columns = button(page, "Columns");
	// The popup is opened by a press sent to the button, and shownPopup then waits for it to show.
	onEdt(() -> columns.dispatchEvent(new MouseEvent(columns, MouseEvent.MOUSE_PRESSED, 0, 0,
							 1, 1, 1, false, MouseEvent.BUTTON1)));
	JPopupMenu menu = shownPopup();
	// Created Time starts unticked.
	assertFalse(((JCheckBoxMenuItem) button(menu, "Created Time")).isSelected());
	int shown = table(page).getColumnCount();
	// Unticking Resources takes one column away, and ticking it again brings the count back.
	click(menu, "Resources");
	assertEquals(shown - 1, table(page).getColumnCount());
	assertEquals(-1, col(table(page), "Resources"));
	click(menu, "Resources");
	assertEquals(shown, table(page).getColumnCount());
    }

    @Test
    public void rightShowsTheMenuShiftTogglesTheFocusAndClicksOnIdsOpenViews()
	throws Exception {
	connectAndAgree();
	step(9);
	AgendaPanel page = openAgenda("driver-1");
	JTreeTable table = table(page);
	int drive = column(table, "Task ID").indexOf("t-drive");
	// The trailing space is part of the expected cell text.
	assertEquals("Unsatisfied ", column(table, "Monitor State").get(drive));
	// Hovering over a task ID shows the hand cursor.
	mouse(MouseEvent.MOUSE_MOVED, table, drive, "Task ID", 0, 0);
	assertEquals(Cursor.HAND_CURSOR, table.getCursor().getType());
	// A right press shows the popup, a shift press adds the task to the focus toolbar, and a plain
	// press opens its inspect page. A press in the Monitor State cell opens the monitor.
	press(table, drive, "Task ID", 0, MouseEvent.BUTTON3);
	assertNotNull(button(shownPopup(), "Inspect"));
	press(table, drive, "Task ID", InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
	assertTrue(sherpa.focusToolBar.containsId("t-drive"));
	press(table, drive, "Task ID", 0, MouseEvent.BUTTON1);
	SherpaPanel inspect = waitForPage(InspectPanel.class, page);
	assertEquals("t-drive", inspect.getFocalObjectID());
	press(table, drive, "Monitor State", 0, MouseEvent.BUTTON1);
	assertEquals("mon-arrival", waitForPage(InspectPanel.class, inspect).getFocalObjectID());
    }

    @Test
    public void anAgendaSlotLinkAndAPertBoxOpenTheirAgendas() throws Exception {
	connectAndAgree();
	step(9);
	followSlot(this, "driver-1", "agenda");
	AgendaPanel agent = waitForPage(AgendaPanel.class, null);
	assertEquals("driver-1", agent.getFocalObjectID());
	// A task's agenda lists only that task, and its focal object has the task's full path.
	onEdt(() -> view.RequestAgendaForTask("task-4"));
	AgendaPanel task = waitForPage(AgendaPanel.class, agent);
	assertEquals(Arrays.asList("t-drive"), column(table(task), "Task ID"));
	assertEquals("/world/driver-1/t-drive", task.getFocalObject().getFullPath());
    }
}
