/*
 * Checks diagram pages against the example application file: the world's tree diagram, the SVG
 * object diagram in the XY and XZ planes, and a monitor's SVG file diagram. The expected objects
 * and boxes are counted in that file after its comment lines are removed. Pages are requested
 * through the view and awaited. The tests then check layout, viewBox attributes, click listener
 * counts, and what stays the same when a page is refilled.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;

import org.apache.batik.dom.AbstractNode;
import org.apache.batik.dom.events.EventListenerList;
import org.apache.batik.dom.events.EventSupport;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphModel;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Job 12: tree, SVG object and monitor diagrams from the stand-in's example.
 */
public class DiagramTest extends SherpaTestCase {

    @Test
    public void treeDiagramOfTheWorldHasEveryObjectInItsOwnPlaceSiblingsAlphabetical()
	throws Exception {
	connectAndAgree();
	TreeDiagramPanel page = treeDiagram("world", null);
	GraphModel model = page.treeDiagram.getModel();
	List ids = new ArrayList();
	List boxes = new ArrayList();
	// Only non-edge roots are nodes, and each node's bounds are checked against every node before
	// it, so all pairs are tested for overlap.
	for (Object cell : DefaultGraphModel.getRoots(model)) {
	    if (model.isEdge(cell)) {
		continue;
	    }
	    ids.add(((TreeDiagramPanel.DiagramNode) ((DefaultGraphCell) cell).getUserObject()).id);
	    Rectangle2D box = page.treeDiagram.getCellBounds(cell);
	    for (Object other : boxes) {
		assertFalse(box + " overlaps " + other, box.intersects((Rectangle2D) other));
	    }
	    boxes.add(box);
	    // siblings run down the page in the order of their labels
	    TreeMap kids = new TreeMap();
	    for (Object edge : DefaultGraphModel.getOutgoingEdges(model, cell)) {
		// An edge's target is a port, whose parent is the child's cell.
		Object kid = model.getParent(model.getTarget(edge));
		kids.put(page.treeDiagram.getCellBounds(kid).getY(), kid.toString());
	    }
	    List labels = new ArrayList(kids.values());
	    Collections.sort(labels);
	    assertEquals(labels, new ArrayList(kids.values()));
	}
	// Every object in the example must be among the node ids, and the counts must match, so the
	// diagram also has no extra nodes.
	Matcher objects = Pattern.compile("\\(object (\\S+)").matcher(example());
	int count = 0;
	while (objects.find()) {
	    assertTrue(objects.group(1), ids.contains(objects.group(1)));
	    count++;
	}
	assertEquals(count, ids.size());

	// a lone node is sized to its label as well
	TreeDiagramPanel leaf = treeDiagram("store-a", page);
	// A lone node's width must be within half a pixel of the width its label needs.
	Object cell = leaf.rootGraphCell;
	assertEquals(leaf.treeDiagram.getUI().getPreferredSize(leaf.treeDiagram,
		leaf.treeDiagram.getGraphLayoutCache().getMapping(cell, false)).getWidth(),
		leaf.treeDiagram.getCellBounds(cell).getWidth(), 0.5);
    }

    @Test
    public void objectDiagramHoldsEveryShapeInEachPlaneAndKeepsItsViewBox() throws Exception {
	connectAndAgree();
	onEdt(new Runnable() {
		public void run() {
		    view.RequestDiagram("world");
		}
	    });
	final SvgDiagramPanel xy = waitForPage(SvgDiagramPanel.class, null);
	// Each box in the example is expected to become one rect element.
	Matcher boxes = Pattern.compile("\\(box ").matcher(example());
	int shapes = 0;
	while (boxes.find()) {
	    shapes++;
	}
	assertEquals(shapes, xy.svgDocument.getElementsByTagName("rect").getLength());
	String viewBox = viewBox(xy);
	// The third and fourth viewBox numbers must equal the root's width and height.
	String[] v = viewBox.split(" ");
	assertEquals(xy.svgDocument.getDocumentElement().getAttribute("width"), v[2]);
	assertEquals(xy.svgDocument.getDocumentElement().getAttribute("height"), v[3]);

	// the play timer refills the page; its picture stays where it was
	final Object before = xy.svgDocument;
	onEdt(new Runnable() {
		public void run() {
		    xy.updateWithWrapper(xy.getFocalObjects(), ApexMsg.EMPTY_WRAPPER);
		}
	    });
	// The refill is done once the page holds a new document, and its viewBox must then be
	// unchanged.
	waitFor(new Callable<Boolean>() {
		public Boolean call() {
		    return xy.svgDocument != before;
		}
	    });
	assertEquals(viewBox, viewBox(xy));

	// Choosing the XZ view replaces the page with a new XZ diagram holding the same number of
	// rects.
	onEdt(new Runnable() {
		public void run() {
		    find(xy, JComboBox.class).setSelectedItem(DiagramPanel.XZ_VIEW_TYPE);
		}
	    });
	SvgDiagramPanel xz = waitForPage(SvgDiagramPanel.class, xy);
	assertEquals(DiagramPanel.OBJECT_3D_XZ_DIAGRAM, xz.diagramType);
	assertEquals(shapes, xz.svgDocument.getElementsByTagName("rect").getLength());
    }

    @Test
    public void aMonitorGetsItsMonitorDiagramFromTheToolbarAndKeepsItWhenStepped()
	throws Exception {
	connectAndAgree();
	focus("mon-arrival");
	onEdt(new Runnable() {
		public void run() {
		    button(sherpa, "Diagram").doClick();
		}
	    });
	final SvgDiagramPanel page = waitForPage(SvgDiagramPanel.class, null);
	assertEquals(DiagramPanel.FILE_SVG_DIAGRAM, page.diagramType);
	// The diagram's SVG file must name the monitor in its label.
	assertTrue(Files.readAllLines(Paths.get(page.svgFilename)).toString()
		   .contains("Arrival monitor {mon-arrival}"));
	// another build of the same document adds no second click listener to the task's line
	final Element task = page.svgDocument.getElementById("Drive to Store A");
	// One listener is awaited first, so that calling registerListeners again on the same document
	// can be shown to leave just one.
	waitFor(() -> clickListeners(task) == 1);
	onEdt(() -> page.registerListeners(page.svgCanvas.getSVGDocument()));
	assertEquals(1, clickListeners(task));
	final String file = page.svgFilename;
	step(1);
	// the refill rewrites the monitor's file, or a new page takes the place of the diagram
	waitFor(new Callable<Boolean>() {
		public Boolean call() throws Exception {
		    return (view.getCurrentSherpaPanel() != page)
			|| !Files.readAllLines(Paths.get(file)).toString().contains(" at 0 ms");
		}
	    });
	assertSame(page, view.getCurrentSherpaPanel());
    }

    /**
     * Counts the non-capturing click listeners, giving 0 when the node has no event support or no
     * list.
     */
    private static int clickListeners(Element e) {
	EventSupport events = ((AbstractNode) e).getEventSupport();
	EventListenerList list = (events == null) ? null : events.getEventListeners("click", false);
	return (list == null) ? 0 : list.size();
    }

    /**
     * Asks the view for a tree diagram of the object and waits for a page other than the previous
     * one.
     */
    private TreeDiagramPanel treeDiagram(final String id, SherpaPanel old) throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    view.RequestDiagram(FocalObject.findFocalObject(view, id),
					DiagramPanel.TREE_DIAGRAM, "tree");
		}
	    });
	TreeDiagramPanel page = waitForPage(TreeDiagramPanel.class, old);
	assertNotSame(old, page);
	return page;
    }

    /**
     * An empty height means the root is not fully written yet, so null makes the wait go on.
     */
    private static String viewBox(final SvgDiagramPanel page) throws Exception {
	return waitFor(new Callable<String>() {
		public String call() {
		    // setViewBox writes the height last
		    Element root = page.svgDocument.getDocumentElement();
		    return root.getAttribute("height").isEmpty() ? null : root.getAttribute("viewBox");
		}
	    });
    }

    /**
     * Multiline mode drops each line whose first non-blank character is a semicolon, so
     * commented-out objects and boxes are not counted.
     */
    private static String example() throws Exception {
	return new String(Files.readAllBytes(Paths.get("stubs/engine/example.app")), "UTF-8")
	    .replaceAll("(?m)^\\s*;.*$", "");
    }
}
