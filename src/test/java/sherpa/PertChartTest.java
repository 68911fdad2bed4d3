/*
 * Runs the example application to its end and checks the Pert charts against the example file
 * itself. tasksOf reads stubs/engine/example.app, keeps the task objects that sit below an agent,
 * and maps each uid to the list after :after and to whether the task carries :critical. The first
 * test compares each chart's boxes, edges and critical marks with that map. The second hides and
 * re-adds a resource row through the chart's popups, then opens an agenda by double-clicking a
 * box.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.junit.Test;

import sherpa.agenda.AgendaPanel;
import sherpa.util.Sexp;

/**
 * Job 13: the Pert charts of the example's agents once every task has run.
 */
public class PertChartTest extends SherpaTestCase {

    @Test
    public void everyFocalAgentGetsABoxPerTaskAndAnEdgePerDependencyCriticalOnesMarked()
	throws Exception {
	connectAndAgree();
	runToTheEnd();
	focus("driver-1");
	onEdt(new Runnable() {
		public void run() {
		    // With two focal agents, one Pert press must give one page for each agent.
		    view.toggleFromFocusLocation("clerk-1");
		    button(sherpa, "Pert").doClick();
		}
	    });
	// one page for each focal agent, in the order the replies come
	waitFor(new Callable<Boolean>() {
		public Boolean call() {
		    JMenu pages = new JMenu();
		    // fillMenu lists the page history; two items with a Pert second mean that both pages
		    // have arrived.
		    view.pageHistory.fillMenu(pages);
		    return (pages.getItemCount() == 2)
			&& pages.getItem(1).getText().contains("Pert");
		}
	    });
	// The later page is current, and backPage gives the earlier one; the agents are compared as a
	// set because the reply order can vary.
	final PertPanel second = (PertPanel) view.getCurrentSherpaPanel();
	onEdt(new Runnable() {
		public void run() {
		    view.backPage();
		}
	    });
	PertPanel first = (PertPanel) view.getCurrentSherpaPanel();
	assertEquals(new HashSet(Arrays.asList("driver-1", "clerk-1")),
		     new HashSet(Arrays.asList(first.getFocalObjectID(), second.getFocalObjectID())));
	for (PertPanel page : new PertPanel[] {first, second}) {
	    Map tasks = tasksOf(page.getFocalObjectID());
	    Set uids = new HashSet();
	    int dependencies = 0;
	    for (Object cell : page.cellHash.values()) {
		PertPanel.PertBox box = box(cell);
		uids.add(box.uid);
		List task = (List) tasks.get(box.uid);
		// The box's critical flag must match the :critical mark, and the :after lists are summed
		// to give the expected number of edges.
		assertEquals(task.get(1), box.critical);
		dependencies += ((List) task.get(0)).size();
	    }
	    assertEquals(tasks.keySet(), uids);
	    assertEquals(dependencies, page.allEdges.size());
	    for (Object edge : page.allEdges) {
		// An edge must be marked critical exactly when both the box it starts at and the box it
		// ends at are critical.
		boolean ends = box(((DefaultPort) ((DefaultEdge) edge).getSource()).getParent())
		    .critical && box(((DefaultPort) ((DefaultEdge) edge).getTarget()).getParent())
		    .critical;
		assertEquals(ends, ((PertPanel.PertLine) ((DefaultGraphCell) edge).getUserObject())
			     .critical);
	    }
	}
    }

    @Test
    public void aHiddenRowHidesItsBoxesUntilShownAndADoubleClickOpensTheAgenda()
	throws Exception {
	connectAndAgree();
	runToTheEnd();
	onEdt(new Runnable() {
		public void run() {
		    view.RequestPert("driver-1");
		}
	    });
	final PertPanel page = waitForPage(PertPanel.class, null);
	// The cells of truck-1's row are kept so their visibility can be checked after each change.
	final Vector truck = (Vector) page.resourceCellHash.get("truck-1");
	assertEquals(2, page.resourcePanel.getNumRows());
	// A right press on the row's button, then Hide, must drop the row count from 2 to 1 and hide
	// each of its cells.
	press((JButton) button(page.resourcePanel, "truck-1"), InputEvent.BUTTON3_MASK);
	chooseFromPopup("Hide");
	assertEquals(1, page.resourcePanel.getNumRows());
	for (Object cell : truck) {
	    assertFalse(page.graph.getGraphLayoutCache().isVisible(cell));
	}
	// The add-resource popup offers the hidden row; choosing truck-1 must show its cells again.
	press(page.addResourceButton, InputEvent.BUTTON1_MASK);
	chooseFromPopup("truck-1");
	assertEquals(2, page.resourcePanel.getNumRows());
	for (Object cell : truck) {
	    assertTrue(page.graph.getGraphLayoutCache().isVisible(cell));
	    // The restored cells sit in the second row, at insetY plus one yFactor, with a tolerance
	    // of 1.
	    assertEquals(PertPanel.insetY + page.yFactor, page.graph.getCellBounds(cell).getY(), 1);
	}

	onEdt(new Runnable() {
		public void run() {
		    page.graph.setSelectionCell(truck.get(0));
		    // A double click with a box selected must open an agenda whose focus is "task-"
		    // followed by that box's uid.
		    page.graph.dispatchEvent(new MouseEvent(page.graph, MouseEvent.MOUSE_CLICKED,
							    0, 0, 5, 5, 2, false));
		}
	    });
	AgendaPanel agenda = waitForPage(AgendaPanel.class, page);
	assertEquals("task-" + box(truck.get(0)).uid, agenda.getFocalObjectID());
    }

    private void runToTheEnd() throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    // The step pause is set to the time point "(1 hr)", so the single step below runs
		    // until then.
		    view.setStepPause(StepDialog.PAUSE_TIME_POINT, "(1 hr)");
		}
	    });
	step(1);
    }

    private static PertPanel.PertBox box(Object cell) {
	return (PertPanel.PertBox) ((DefaultGraphCell) cell).getUserObject();
    }

    private static void press(final Component c, final int modifiers) throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    // A press at (5, 5) inside the component, carrying the given mouse button mask.
		    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, modifiers, 5, 5,
						   1, false));
		}
	    });
    }

    private static void chooseFromPopup(final String item) throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager()
			.getSelectedPath()[0];
		    button(menu, item).doClick();
		}
	    });
    }

    /**
     * The example's tasks below the agent, by uid: the uids they wait for, and whether critical.
     */
    private static Map tasksOf(String agent) throws Exception {
	String text = new String(Files.readAllBytes(Paths.get("stubs/engine/example.app")),
				 "UTF-8").replaceAll("(?m)^\\s*;.*$", "");
	Map parents = new HashMap();
	List tasks = new ArrayList();
	for (Object form : (List) Sexp.parseString("(" + text + "\n)")) {
	    List f = (List) form;
	    if (f.get(0).equals("object")) {
		// Forms are read as (object id kind parent ...); the parent of every object is recorded so
		// that each task can climb up to its agent.
		parents.put(f.get(1), f.get(3));
		if (f.get(2).equals("task")) {
		    tasks.add(f);
		}
	    }
	}
	Map found = new HashMap();
	for (Object t : tasks) {
	    List f = (List) t;
	    Object up = f.get(1);
	    // Climbs the parents until the agent is found or there is none left; tasks outside the
	    // agent are skipped.
	    while ((up != null) && !up.equals(agent)) {
		up = parents.get(up);
	    }
	    if (up != null) {
		int i = f.indexOf(":after");
		// A task with no :after gets an empty list; the value after :uid is parsed into the
		// Integer key.
		Object after = (i < 0) ? new ArrayList() : f.get(i + 1);
		found.put(Integer.valueOf((String) f.get(f.indexOf(":uid") + 1)),
			  Arrays.asList(after, f.contains(":critical")));
	    }
	}
	return found;
    }
}
