/*
 * Drives the main window through its object tree and page history as a user would. It checks the
 * tree's shape, the focus that clicks make and the toolbar buttons that depend on it, the popup
 * menu for each kind of object, back and forward paging, floated pages and page cloning. Each test
 * starts with connectAndAgree, acts on the event thread through onEdt, and waits with waitFor or
 * waitForPage for replies that arrive later. The helpers work on the tree: ids flattens it into a
 * bracketed string, path finds a node by id, and press sends a synthetic mouse press at a node.
 * text reads an inspect page's document and is also used by InspectTest.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Jobs 9 and 10: the object tree, the focus and the view buttons that follow it, the page history,
 * floated pages and clone from self.
 */
public class FocusAndPagesTest extends SherpaTestCase {

    @Test
    public void treeHoldsObjectsUnderParentsAndKeepsExpansionOverSteps() throws Exception {
	connectAndAgree();
	JTree tree = find(view, JTree.class);
	// Each id is followed by its children in parentheses, in the form ids builds.
	assertEquals("world (depot (truck-1 forklift-1) store-a driver-1 (t-load (t-lift t-manifest)"
		     + " t-drive (mon-arrival) t-unload) clerk-1 (t-open t-wait t-shelve (t-count)))",
		     ids((DefaultMutableTreeNode) tree.getModel().getRoot()));
	onEdt(() -> tree.collapsePath(path(tree, "depot")));
	step(1);
	// The empty task runs only after events already queued, so once it returns the tree rebuilt by
	// the step is in place to be looked up.
	onEdt(() -> { });
	JTree fresh = find(view, JTree.class);
	// The step replaces the JTree, so the checks below show that the collapsed and expanded states
	// carry over to the new tree.
	assertNotSame(tree, fresh);
	assertFalse(fresh.isExpanded(path(fresh, "depot")));
	assertTrue(fresh.isExpanded(path(fresh, "driver-1")));
    }

    @Test
    public void treeClicksSetFocusAndViewButtonsFollowIt() throws Exception {
	connectAndAgree();
	// A plain single left click makes driver-1 the only focus.
	press("driver-1", 0, 1, MouseEvent.BUTTON1);
	assertEquals("/world/driver-1", sherpa.focusToolBar.getFocusLocation());
	assertTrue(button(sherpa.mainToolBar, "Agenda").isEnabled());
	assertTrue(button(sherpa.mainToolBar, "Pert").isEnabled());
	// Shift adds depot to the focus, and the locations are joined by a space.
	press("depot", InputEvent.SHIFT_DOWN_MASK, 1, MouseEvent.BUTTON1);
	assertEquals("/world/driver-1 /world/depot", sherpa.focusToolBar.getFocusLocation());
	// Ctrl toggles driver-1 out of the focus; with depot alone, Agenda and Pert must turn off
	// while Inspect stays on.
	press("driver-1", InputEvent.CTRL_DOWN_MASK, 1, MouseEvent.BUTTON1);
	assertEquals("/world/depot", sherpa.focusToolBar.getFocusLocation());
	assertTrue(button(sherpa.mainToolBar, "Inspect").isEnabled());
	assertFalse(button(sherpa.mainToolBar, "Agenda").isEnabled());
	assertFalse(button(sherpa.mainToolBar, "Pert").isEnabled());
    }

    @Test
    public void rightClickShowsTheMenuOfTheObjectsKind() throws Exception {
	connectAndAgree();
	assertEquals("Inspect Diagram Monitor Diagram Trace Object Trace Object Subtree",
		     popupFor("mon-arrival"));
	assertEquals("Inspect Diagram Pert Agenda PDL State Variables Trace Object"
		     + " Trace Object Subtree", popupFor("t-load"));
	assertEquals("Inspect Diagram Trace Object Trace Object Subtree", popupFor("truck-1"));
    }

    @Test
    public void backAndForwardMoveBetweenPagesAndRestoreTheirFocus() throws Exception {
	connectAndAgree();
	// Two clicks on the node open an Inspect page for it.
	press("driver-1", 0, 2, MouseEvent.BUTTON1);
	SherpaPanel first = waitForPage(InspectPanel.class, null);
	click(sherpa.mainToolBar, "Trace");
	SherpaPanel second = waitForPage(TracePanel.class, first);
	// The focus is changed on the second page, so Back must bring back the focus held with the
	// first page and not keep depot.
	focus("depot");
	click(sherpa.mainToolBar, "Back");
	assertSame(first, view.getCurrentSherpaPanel());
	assertEquals("/world/driver-1", sherpa.focusToolBar.getFocusLocation());
	// The first item of the forward menu leads to the page that Back left.
	onEdt(() -> ((JMenuItem) view.pageHistory.forwardMenu().getComponent(0)).doClick());
	assertSame(second, view.getCurrentSherpaPanel());
    }

    @Test
    public void floatedInspectFollowsTheFocusUntilClosed() throws Exception {
	connectAndAgree();
	focus("driver-1");
	click(sherpa.mainToolBar, "Inspect");
	click(waitForPage(InspectPanel.class, null), "Float");
	// Float shows the page in a SecondaryFrame; the first showing one is taken.
	SecondaryFrame frame = waitFor(() -> {
		for (Window w : Window.getWindows()) {
		    if ((w instanceof SecondaryFrame) && w.isShowing()) {
			return (SecondaryFrame) w;
		    }
		}
		return null;
	    });
	InspectPanel floated = (InspectPanel) frame.getSherpaPanel();
	focus("depot");
	// The floated page must retitle and refill for depot once the focus moves.
	waitFor(() -> "depot".equals(frame.getTitle()) && text(floated).contains("ADDRESS:"));
	step(1);
	onEdt(() -> { });
	waitFor(() -> text(floated).contains("ADDRESS:"));
	// After the frame gets a closing event, a later focus change must leave the floated page on
	// depot.
	onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	focus("store-a");
	assertEquals("depot", floated.getFocalObjectID());
    }

    @Test
    public void cloneFromSelfMenuAddsACopyOfThePage() throws Exception {
	connectAndAgree();
	focus("truck-1");
	click(sherpa.mainToolBar, "Inspect");
	InspectPanel page = waitForPage(InspectPanel.class, null);
	waitFor(() -> text(page).contains("NAME:"));
	// The heartbeat's answer comes after the inspect reply's lines, so the page is full before it
	// is cloned.
	sherpa.SendAndWait(ApexMsg.HeartBeat, "heartbeat");
	JMenu menu = sherpa.getJMenuBar().getMenu(2);
	onEdt(() -> {
		for (int i = 0; i < menu.getItemCount(); i++) {
		    if ((menu.getItem(i) != null) && "Clone From Self".equals(menu.getItem(i).getText())) {
			menu.getItem(i).doClick();
		    }
		}
	    });
	// Passing the original page makes the wait skip it, so copy is the new page, whose text must
	// equal the original's.
	InspectPanel copy = waitForPage(InspectPanel.class, page);
	assertEquals(text(page), text(copy));
    }

    static String text(InspectPanel page) throws Exception {
	// Reads the whole document, from offset 0 to the length the panel reports.
	return page.getTextPane().getDocument().getText(0, page.getDocLength());
    }

    private static String ids(DefaultMutableTreeNode node) {
	// Recursive: a node a with children b (which has child d) and c gives "a (b (d) c)", with a
	// bracket opened before the first child and closed after the last.
	StringBuilder sb = new StringBuilder(((TreeDiagramPanel.DiagramNode) node.getUserObject()).id);
	for (int i = 0; i < node.getChildCount(); i++) {
	    sb.append((i == 0) ? " (" : " ").append(ids((DefaultMutableTreeNode) node.getChildAt(i)));
	}
	return sb.append((node.getChildCount() > 0) ? ")" : "").toString();
    }

    private static TreePath path(JTree tree, String id) {
	// The search is breadth first over the model, so it also finds nodes under collapsed parents;
	// it returns null when no node has the id.
	Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
	while (e.hasMoreElements()) {
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
	    if (((TreeDiagramPanel.DiagramNode) node.getUserObject()).id.equals(id)) {
		return new TreePath(node.getPath());
	    }
	}
	return null;
    }

    /**
     * Presses the mouse on the object's node in the object tree, as the user does.
     */
    private void press(String id, int modifiers, int clicks, int button) throws Exception {
	onEdt(() -> {
		JTree tree = find(view, JTree.class);
		TreePath path = path(tree, id);
		// Expanding the parent makes the node viewable, so getPathBounds gives it a rectangle to
		// aim at.
		tree.expandPath(path.getParentPath());
		Rectangle r = tree.getPathBounds(path);
		// The press lands 5 pixels into the row at half its height; the popup-trigger flag is set
		// only for the right button, so only a right press opens a menu.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
						  System.currentTimeMillis(), modifiers,
						  r.x + 5, r.y + r.height / 2, clicks,
						  button == MouseEvent.BUTTON3, button));
	    });
    }

    private String popupFor(String id) throws Exception {
	press(id, 0, 1, MouseEvent.BUTTON3);
	StringBuilder items = new StringBuilder();
	onEdt(() -> {
		// The popup the right press opened is the first element of the selected menu path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		for (int i = 0; i < menu.getComponentCount(); i++) {
		    if (menu.getComponent(i) instanceof JMenuItem) {
			items.append(items.length() > 0 ? " " : "")
			    .append(((JMenuItem) menu.getComponent(i)).getText());
		    }
		}
		// The menu is hidden so that the next call finds its own popup first in the path.
		menu.setVisible(false);
	    });
	return items.toString();
    }
}
