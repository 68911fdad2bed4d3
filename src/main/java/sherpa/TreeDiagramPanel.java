package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.layout.TreeLayoutAlgorithm;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

import sherpa.util.Sexp;
import sherpa.util.StringUtil;

/**
 * This panel draws an object tree, parsed from an s-expression string, as a read-only JGraph. The
 * tree is rebuilt only from a whole list, never painted step by step.
 */
public class TreeDiagramPanel
    extends DiagramPanel
{        
    /**
     * Holds the last list passed to constructTreeDiagram. clone replays this text, so it must hold
     * the whole tree.
     */
    String treeDiagramList = null;
    TreeDiagram treeDiagram = null;
    
    /**
     * The first cell created, which is the tree root. Layout starts from it, and clearDiagram
     * resets it.
     */
    DefaultGraphCell rootGraphCell = null;
    
    /**
     * Uses a 12-hour clock with an AM/PM marker, e.g. "03:07:09 PM".
     */
    static SimpleDateFormat SDF = new SimpleDateFormat("hh:mm:ss a");
    
    public TreeDiagramPanel(TraceView theTraceView,
                            FocalObject theFO,
                            int defaultDiagramType)
    {
        super(theTraceView, theFO);
        
        // diagramType must be set before initComponents, because the toolbar's type drop-down is
        // built from it.
        diagramType = defaultDiagramType;
        viewType = TREE_VIEW_TYPE;
        
        initComponents();
    }
    
    private void initComponents()
    {
        // Setup
        setLayout(new BorderLayout());
        
        // The graph in the center, the toolbar on top
        addCenterComponent();
        add(constructToolBar(), BorderLayout.NORTH);
    }
    
    private void addCenterComponent()
    {
        addTreeDiagram();
    }
    
    private void addTreeDiagram()
    {
        // Create a JGraph
        DefaultGraphModel model = new DefaultGraphModel();
        treeDiagram = new TreeDiagram(model);
        // Mouse listening
        initMouseListener(treeDiagram);
        // display purpose
        JScrollPane scrollPane = new JScrollPane(treeDiagram);
        scrollPane.setViewportBorder
            (new MatteBorder (5, 5, 5, 5, Color.WHITE));
        add(scrollPane, BorderLayout.CENTER);
    }
    
    private void initMouseListener(JGraph graph) {
        graph.addMouseListener(new NodeMouseListener(this, graph));
    }
    
    final void showPopupMenu(JComponent sender,
			     String objectID, int x, int y)
    {
	MenuUtil.showObjectPopupMenu(traceView, sender, objectID, x, y);
    }
    
    final void newViewForObject(String objectID) {
	traceView.RequestNewView(objectID);
    }
    
    private JToolBar constructToolBar()
    {
        SherpaToolBar toolBar = new SherpaToolBar();
        JComboBox diagramTypesDropDown = createDiagramTypesDropDown(diagramType, viewType);
        if (diagramTypesDropDown != null) {
            toolBar.add(diagramTypesDropDown);
            toolBar.add(Box.createHorizontalStrut(5));
        }
        
        toolBar.add(Box.createHorizontalGlue());
        
        toolBar.add(createSpawnButton());
        
        toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        return toolBar;
    }        
    
    public void paintDiagram()
    {
        // No painting, it will have to be redrawn from an entire list.
    }
    
    /**
     * Resets the list, the root and the model, so the next constructTreeDiagram starts with a
     * fresh root.
     */
    public void clearDiagram() {
        // Clear fields
        treeDiagramList = "";
        rootGraphCell = null;
        // Clear graph
        treeDiagram.setModel(new DefaultGraphModel());
    }
    
    /**
     * Adds cells to the current model without clearing it. rootGraphCell keeps any earlier root
     * unless clearDiagram ran first. If the parse result is not a list, no cells are added, but
     * layout still runs.
     */
    public void constructTreeDiagram(String thisTreeDiagramList)
    {
        treeDiagramList = thisTreeDiagramList;
        Object resultObj = Sexp.parseString(treeDiagramList);
        
        if (resultObj instanceof ArrayList){
            ArrayList dataAL = (ArrayList)resultObj;
            DiagramNode rootDN = DiagramNode.convertToDiagramNode(dataAL);
            
            // Now that the data is available, construct the graph.
            constructTreeNodes(rootDN, null);
        }
        
        // Siblings are ordered by ALPHA_COMPARATOR, the root is centred, and levels are 50 apart.
        MyTreeLayoutAlgorithm alg = new MyTreeLayoutAlgorithm();
        alg.setAlignment(SwingConstants.CENTER);
        alg.setOrientation(SwingConstants.WEST);
        alg.setCenterRoot(true);
        alg.setLevelDistance(50); // distance between levels.
        
        // clear any previous selection
        treeDiagram.clearSelection();
        
        // Run the algorithm
        alg.run(treeDiagram, new Object[] { rootGraphCell }, null);
    }
    
    /**
     * Builds the tree depth-first, inserting each node before its kids. parentCell is null for the
     * top node.
     */
    private void constructTreeNodes(DiagramNode curDN, DefaultGraphCell parentCell)
    {
        // create the cell
        DefaultGraphCell curCell = createTreeCell(curDN);
        
        if (rootGraphCell == null) {
            rootGraphCell = curCell;
        }
        
        // Make the parent child connection.
        if (parentCell != null) {
            connectCells(parentCell, curCell);
        }
        
        // call the same method with the sub nodes.
        ArrayList subNodes = curDN.getKids();
        // A node whose data had no kid list returns null here rather than an empty list.
        if (subNodes != null) {
            for (DiagramNode subDN : (ArrayList<DiagramNode>)subNodes) {
                constructTreeNodes(subDN, curCell);
            }
        }
    }
    
    /**
     * Creates a vertex/graph cell for the given node
     * and directly inserts it into the backing model.
     * 
     * @param     curDN     the node to show.
     * @return              generated graph cell
     */
    private DefaultGraphCell createTreeCell(DiagramNode curDN)
    {
        // Keyed by cell, because the model's insert takes one attribute map per cell.
        Hashtable attributeMap = new Hashtable();
        // determine the node name and attributes
        DefaultGraphCell resultGraphCell = new DefaultGraphCell(curDN);
        // Each vertex gets one port up front. connectCells reuses the first child as the port, so
        // this port must stay the first child.
        resultGraphCell.add
            (new DefaultPort());
        
        
        AttributeMap vertexAT = new AttributeMap();
        
        GraphConstants.setAutoSize(vertexAT, true);
        treeDiagram.getGraphLayoutCache().setAutoSizeOnValueChange(true);
        
        GraphConstants.setBorder(vertexAT,
                                 new CompoundBorder (new MatteBorder
                                                         (1, 1, 1, 1, Color.BLACK), new EmptyBorder(3, 3, 3, 3)));
        // Gives yellow opaque boxes with a black one-pixel line and 3-pixel padding; boxes resize
        // to fit their label.
        GraphConstants.setBackground(vertexAT, Color.yellow);
        GraphConstants.setOpaque(vertexAT, true);
        GraphConstants.setHorizontalTextPosition(vertexAT, SwingConstants.LEFT);
        GraphConstants.setVerticalTextPosition(vertexAT, SwingConstants.TOP);
        
        attributeMap.put
            (resultGraphCell, vertexAT);
        
        DefaultGraphCell[] nodes = new DefaultGraphCell[] { resultGraphCell };
        
        treeDiagram.getModel().insert(nodes, attributeMap, null, null, null);
        // Vertices are raised to the front and edges sent to the back, so lines never cover node
        // labels.
        treeDiagram.getModel().toFront(nodes);
        
        return resultGraphCell;
    }
    
    /**
     * Connect the two cells to create a visible edge between the two.
     * 
     * @param     parentNode    the parent node
     * @param     childNode     the child node.
     */
    private void connectCells (DefaultGraphCell parentNode, DefaultGraphCell childNode)
    {
        Hashtable attributeMap = new Hashtable();
        ConnectionSet connectionSet = new ConnectionSet();
        
        // determine object
        if ((parentNode != null) && (childNode != null))
        {
            // create port
            DefaultPort parentPort = null;
            // reuse the existing port, if any
            if (parentNode.getChildCount() == 0)
            {
                parentPort = new DefaultPort();
                parentNode.add(parentPort);
            }
            else
            {
                parentPort = (DefaultPort) parentNode.getFirstChild();
            }
            
            DefaultPort childPort = null;
            if (childNode.getChildCount() == 0)
            {
                childPort = new DefaultPort();
                childNode.add(childPort);
            }
            else
            {
                childPort = (DefaultPort) childNode.getFirstChild();
            }
            DefaultEdge edge = new DefaultEdge();
            AttributeMap attributes = new AttributeMap();
            
            // The line end decoration is drawn at the edge target, which is the child port. Users
            // cannot edit the edge.
            GraphConstants.setLineEnd(attributes, GraphConstants.ARROW_CLASSIC);
            GraphConstants.setEndFill(attributes, true);
            GraphConstants.setEditable(attributes, false);
            
            attributeMap.put(edge, attributes);
            
            // The source must be the parent port, because MyTreeLayoutAlgorithm.getChildren
            // follows edges from source to target to find kids.
            connectionSet.connect(edge, parentPort, childPort);
            
            DefaultGraphCell[] edges = new DefaultGraphCell[] { edge };
            // insert into jgraph and the connection set with attributes and port info.
            treeDiagram.getModel().insert(edges, attributeMap, connectionSet, null, null);
            
            treeDiagram.getModel().toBack(edges);
        }
    }
    
    // A quick way to time stamp console outputs in Sherpa.
    public static void printMsg(String thisMsg) {
        // Example output: "03:07:09 PM tree built".
        System.out.println(SDF.format(new Date()) +" "+ thisMsg);
    }
    
    /**
     * Rebuilds the diagram from the stored list text rather than copying cells. A panel that was
     * never given a list passes null on.
     */
    public SherpaPanel clone(TraceView theTraceView)
    {
        TreeDiagramPanel cloned = new TreeDiagramPanel(theTraceView,
                                                       getFocalObject(),
                                                       diagramType);
        cloned.constructTreeDiagram(treeDiagramList);
        return cloned;
    }
    
    // Subclass of JGraph
    static class TreeDiagram
        extends JGraph
        implements Printable
    {
        /**
         * A read-only view with no editing, moving, resizing or visible ports. Registering with
         * ToolTipManager is what makes Swing ask getToolTipText.
         */
        public TreeDiagram (GraphModel model)
        {
            super(model);
            // set properties here
            setEditable(false);
            setMoveable(false);
            setSizeable(false);
            setPortsVisible(false);
            setGridEnabled(false);
            setGridVisible(false);
            ToolTipManager.sharedInstance().registerComponent(this);
        }
        
        /**
         * Shows "name {id}", e.g. "Foo {obj-12}". Returns null away from a DiagramNode vertex,
         * which hides the tooltip.
         */
        public String getToolTipText(MouseEvent evt)
        {
            String resultToolTip = null;
            if (evt != null) {
                Object cell = getFirstCellForLocation(evt.getX(), evt.getY());
                if (cell != null) {
                    if (cell instanceof DefaultGraphCell) {
                        DefaultGraphCell dgc = (DefaultGraphCell)cell;
                        Object curObj = dgc.getUserObject();
                        if ((curObj != null) && (curObj instanceof DiagramNode)) {
                            DiagramNode curDN = (DiagramNode)curObj;
                            resultToolTip = curDN.getMouseOverLabel();
                        }
                    }
                }
            }
            return resultToolTip;
        }
        
        /**
         * Prints the graph tiled over as many pages as needed.
         */
        public int print(Graphics g, PageFormat pageFormat, int page)
        {
            int result = Printable.NO_SUCH_PAGE;
            try {
                setDoubleBuffered(false);
                // preparing
                int wPage = (int)pageFormat.getImageableWidth();
                int hPage = (int)pageFormat.getImageableHeight();
                int xPages = getWidth() / wPage + 1;
                int yPages = getHeight() / hPage + 1;
                
                // printing
                if (!(page < (xPages * yPages))) {
                    result = Printable.NO_SUCH_PAGE;
                } else {
                    int xPage = page % xPages, yPage = page / xPages;
                    // The shift moves the tile to the page origin and the clip bounds it. The
                    // shift is undone afterwards so the caller's Graphics is not left offset.
                    g.translate(-xPage * wPage, -yPage * hPage);
                    g.setClip(xPage * wPage, yPage * hPage, wPage, hPage);
                    paint(g);
                    g.translate(xPage * wPage, yPage * hPage);
                    result = Printable.PAGE_EXISTS;
                }
            } finally {
                setDoubleBuffered(true);
            }
            return result;
        }
        
        /**
         * Uses GenericDOMImplementation to write an SVG image to a Writer.
         *
         * @throws Exception 
         */
        public static void write(JGraph jgraph, Writer w)
            throws Exception
        {
            // Get a DOMImplementation.
            DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
            
            // Create an instance of org.w3c.dom.Document.
            Document document = domImpl.createDocument(null, "svg", null);
            
            // Create an instance of the SVG Generator.
            SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
            
            // Finally, stream out SVG to the writer.
            boolean useCSS = true; // we want to use CSS style attributes
            
            // Painting must come first, because stream writes out whatever paint drew into the SVG
            // DOM, using CSS style attributes.
            jgraph.paint(svgGenerator);
            svgGenerator.stream(w, useCSS);   
        }
    }
    
    static class MyTreeLayoutAlgorithm
        extends TreeLayoutAlgorithm
    {
        /**
         * Orders siblings by the toString of their user objects, so a DiagramNode sorts by its
         * label. Every compared cell needs a non-null user object.
         */
        static final Comparator ALPHA_COMPARATOR =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object userObject1 = ((DefaultGraphCell) o1).getUserObject();
                    Object userObject2 = ((DefaultGraphCell) o2).getUserObject();
                    return (userObject1.toString().compareTo(userObject2.toString()));
                }
            };
            
        /**
         * For each port of the vertex, edges whose source is that port lead to the parent vertex
         * of the target port. Sorting makes the layout order alphabetical rather than insertion
         * order.
         */
        protected List getChildren(CellView view)
        {
            List childCells = new ArrayList();
            GraphModel model = graph.getModel();
            Object vertex = view.getCell();
            List childVertices = new ArrayList();
            
            // Get Children of Parent Vertex
            for (int i = 0; i < model.getChildCount(vertex); i++) {
                Object child = model.getChild(vertex, i);
                Iterator outEdges = model.edges(child);
                while (outEdges.hasNext()) {
                    Object edge = outEdges.next();
                    if (child == model.getSource(edge))
                        childVertices.add
                            (model.getParent(model.getTarget(edge)));
                }
            }
            Collections.sort(childVertices, ALPHA_COMPARATOR);
            for (int i = 0; i < childVertices.size(); i++) {
                Object child = childVertices.get(i);
                // Passing false asks the cache not to create a view that is missing.
                CellView v = graph.getGraphLayoutCache().getMapping(child, false);
                childCells.add(v);
            }
            return childCells;
        }
    }
    
    /**
     * Internal class to represent a node of a tree graph.
     * 
     */
    static class DiagramNode
    {
        String name = "";
        String id = "";
        DiagramNode parent = null;
        ArrayList subNodes = null;
        
        public DiagramNode (String objectName, String objectID)
        {
            name = objectName;
            id = objectID;
        }
        
        /**
         * returns the subnodes/kids for this node.
         */
        public ArrayList getKids()
        {
            return subNodes;
        }
        
        /**
         * Converts a list of (name id kids) data into
         * a DiagramNode instance. That instance will have name, id and reference to its parent DiagramNode.
         * It will also contain its own list of
         * DiagramNode instances for each node in kids.
         * 
         * @param     dataAL    the node data.
         */
        public static DiagramNode convertToDiagramNode(ArrayList dataAL)
        {
            // Expects at least three elements, the first two being strings. If the third is not a
            // list, the node is a leaf.
            String objectName, objectID;
            objectName = (String)dataAL.get(0);
            objectName = StringUtil.getTrimmedString(objectName);
            objectName = StringUtil.getNonNilString(objectName);
            
            objectID = (String)dataAL.get(1);
            objectID = StringUtil.getNonNilString(objectID);
            objectID = StringUtil.getTrimmedString(objectID);
            
            Object kids = dataAL.get(2);
            // create this object.
            DiagramNode dn = new DiagramNode(objectName, objectID);
            if (kids instanceof ArrayList)
                dn.addSubNodes((ArrayList)kids);
            
            return dn;
        }
        
        /**
         * Given the kids in the list, break it up into DiagramNode instances.
         * Set the parent of each of these to itself.
         * 
         * @param     kids
         */
        public void addSubNodes(ArrayList kids)
        {
            ArrayList resultSubNodes = new ArrayList();
            // for each element in the kids list
            // convert to a DiagramNode instance. Add it to the list.
            for (ArrayList kidData : (ArrayList<ArrayList>)kids) {
                DiagramNode subDN = DiagramNode.convertToDiagramNode(kidData);
                resultSubNodes.add(subDN);
                subDN.parent = this;
            }
            this.subNodes = resultSubNodes;
        }
        
        public String getMouseOverLabel() {
            return name +" {"+ id +"}";
        }
        
        public String toString() {
            // Falls back to the id unless the name passes isNonNull and is not "unspecified". This
            // label also sets the sibling sort order.
            String result = id;
            if (StringUtil.isNonNull(name)) {
                if (!name.equals("unspecified")) {
                    result = name;
                }
            }
            return result;
        }
    }
}
