/*
 * Checks the Inspect page against the server: the slots of one object, the hide-null and verbose
 * settings that are kept and sent with later requests, two objects on one page, links to objects
 * and to whole slots, inspect by name, and the message for an object the server does not know.
 * Pages are opened from the toolbar or from links, and filled waits until a reply is complete
 * before any text is read. The local text helper joins lines that the panel breaks with a
 * non-breaking space, so that a slot's value reads as one line.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/**
 * Job 11: inspect of one object, of a slot, of several objects and by name, the hide-null and
 * verbose settings, links in values, and an object the server does not know.
 */
public class InspectTest extends SherpaTestCase {

    private InspectPanel inspectFocus(SherpaPanel old) throws Exception {
	click(sherpa.mainToolBar, "Inspect");
	// Passing the previous page makes the wait skip it and return the new page.
	return filled(waitForPage(InspectPanel.class, old));
    }

    /**
     * Waits for the page's reply to start, then for an answer sent after it: the reply's lines
     * are all in by then.
     */
    private InspectPanel filled(InspectPanel page) throws Exception {
	waitFor(() -> text(page).contains("NAME:"));
	sherpa.SendAndWait(ApexMsg.HeartBeat, "heartbeat");
	return page;
    }

    private static String text(InspectPanel page) throws Exception {
	// Each non-breaking space followed by a newline becomes one space, so the checks can match a
	// slot and its value on one line.
	return FocusAndPagesTest.text(page).replace("\u00a0\n", " ");
    }

    @Test
    public void inspectingAnAgentShowsItsSlotsAndValues() throws Exception {
	connectAndAgree();
	focus("driver-1");
	String text = text(inspectFocus(null));
	assertTrue(text, text.contains("NAME: \"Driver Dana\""));
	assertTrue(text, text.contains("VEHICLE: {truck-1}"));
	assertTrue(text, text.contains("SUPERVISOR: NIL"));
	assertTrue(text, text.contains("SKILLS: (drive load)"));
    }

    @Test
    public void hideNullAndVerboseAreKeptAndSentToTheServer() throws Exception {
	connectAndAgree();
	focus("driver-1");
	InspectPanel page = inspectFocus(null);
	// The click inspects again; once the new reply is in, SUPERVISOR, whose value is NIL, is gone
	// while SKILLS stays.
	click(page, "Hide null");
	assertFalse(text(filled(page)).contains("SUPERVISOR:"));
	assertTrue(text(page).contains("SKILLS:"));
	// After this click verbose is off, as the check on sherpa below shows, and the shorter reply
	// leaves out SKILLS.
	click(page, "Verbose");
	assertFalse(text(filled(page)).contains("SKILLS:"));
	// Splitting on "<table" and subtracting one counts the tables, so the page holds exactly one.
	assertEquals(1, page.getTextPane().getText().split("<table").length - 1);
	assertTrue(sherpa.isHideNullInspect());
	assertFalse(sherpa.isVerboseInspect());
	// A new Inspect from the toolbar must still apply both kept settings.
	String next = text(inspectFocus(page));
	assertFalse(next.contains("SUPERVISOR:") || next.contains("SKILLS:"));
    }

    @Test
    public void theCheckBoxesInspectThePagesObjectNotTheFocus() throws Exception {
	connectAndAgree();
	focus("driver-1");
	InspectPanel page = inspectFocus(null);
	// The link opens a page for truck-1 while driver-1 stays the focus, so the Verbose click must
	// inspect truck-1.
	follow(page, "truck-1");
	InspectPanel truck = filled(waitForPage(InspectPanel.class, page));
	assertTrue(text(truck).contains("ROUTE:"));
	click(truck, "Verbose");
	String text = text(filled(truck));
	assertTrue(text, text.contains("NAME: \"Truck one\"") && !text.contains("ROUTE:"));
    }

    @Test
    public void twoObjectsGiveBothTablesWithARuleBetween() throws Exception {
	connectAndAgree();
	focus("driver-1");
	// Adds depot to the focus beside driver-1.
	onEdt(() -> view.toggleFromFocusLocation("depot"));
	InspectPanel page = inspectFocus(null);
	String html = page.getTextPane().getText().toLowerCase();
	// In lowercased HTML, driver-1's table must come before the rule and depot's table after it.
	assertTrue(html.indexOf("driver-1 (agent)") < html.indexOf("<hr"));
	assertTrue(html.indexOf("<hr") < html.indexOf("depot (location)"));
    }

    @Test
    public void linksInspectTheLinkedObjectOrTheWholeSlot() throws Exception {
	connectAndAgree();
	focus("depot");
	InspectPanel page = inspectFocus(null);
	// The short form shows the first five bays and then an ellipsis.
	assertTrue(text(page).contains("(bay-1 bay-2 bay-3 bay-4 bay-5 ...)"));
	// The slot link opens a slot inspect that lists all eight bays.
	follow(page, "OBJECTSLOT:depot.bays");
	InspectPanel slot = waitForPage(InspectPanel.class, page);
	waitFor(() -> text(slot).contains("BAYS: (bay-1 bay-2 bay-3 bay-4 bay-5 bay-6 bay-7 bay-8)"));
	assertTrue(slot.isSlotInspect());
	follow(page, "world");
	InspectPanel world = filled(waitForPage(InspectPanel.class, slot));
	assertTrue(text(world).contains("NAME: \"Depot world\""));
	// Inspect by name must turn the name "Truck one" into the object truck-1.
	onEdt(() -> view.RequestInspectByName("Truck one"));
	waitFor(() -> "truck-1".equals(view.getCurrentSherpaPanel().getFocalObjectID()));
    }

    @Test
    public void anUnknownObjectGivesNoDataAndNoPage() throws Exception {
	connectAndAgree();
	focus("driver-1");
	InspectPanel page = inspectFocus(null);
	onEdt(() -> view.RequestInspect("no-such-object"));
	JOptionPane pane = find(waitForDialog("Message"), JOptionPane.class);
	assertEquals("No data available for object no-such-object", pane.getMessage());
	// An unknown object gives only the message, and the current page stays the same.
	assertSame(page, view.getCurrentSherpaPanel());
    }

    /**
     * Points at a link of the page's text and clicks it, as the user does.
     */
    private static void follow(InspectPanel page, String link) throws Exception {
	onEdt(() -> {
		JTextPane pane = page.getTextPane();
		assertTrue(pane.getText().contains("href=\"" + link + "\""));
		// The first hyperlink listener is the panel's handler; it gets an ENTERED event first, as
		// when the pointer moves onto the link, and then the click.
		InspectPanel.MyHyperlinkHandler handler =
		    (InspectPanel.MyHyperlinkHandler) pane.getHyperlinkListeners()[0];
		handler.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ENTERED,
							   null, link));
		handler.mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED,
						    System.currentTimeMillis(), 0, 1, 1, 1, false,
						    MouseEvent.BUTTON1));
	    });
    }
}
