/*
 * Shows a PERT chart with JGraph: tasks are boxes placed along a time axis, with one horizontal
 * row per resource, and dependency lines join the boxes. createPertBox parses one text record at a
 * time into cells and edges and stages them in cellHash, allAttributes, allEdges and
 * allConnections. insertAll then pushes everything into the graph model at once and hides the
 * cells of hidden resources. A box's position comes from startTime times xFactor and from its
 * resource's index in visibleResources times yFactor, so every change to row order, zoom, x
 * stretch or proportional-duration mode ends by repositioning the affected rows. The left
 * ResourcePanel keeps one button row per visible resource in the same order as visibleResources,
 * and clone rebuilds an independent panel from cloned model cells.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.jgraph.JGraph;
import org.jgraph.cellview.JGraphMultilineView;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;
import org.w3c.dom.Document;

import parser.Parser;

import lantatix.LantaTix;

public class PertPanel extends SherpaPanel
{
	
	/**
	 * Critical boxes always get a border in this color, but edges use it only while
	 * showCriticalPath is on.
	 */
	static final Color CRITICAL_COLOR = Color.red;
	static final Color NORMAL_COLOR = Color.black;
	
	/**
	 * Pixel margin added to every box's x and y in computeBounds; ResourcePanel uses insetY as its
	 * top and bottom border so its button rows line up with the graph rows.
	 */
	static final int insetX = 50, insetY = 50; // offset from left margin
	/**
	 * The slider value maps to scale as value / 50, so 50 gives scale 1.0 and 75 gives 1.5.
	 */
	private final int scaleCenter = 50; // slider midpoint
	// scaling factors
	double scale = 1.0;
		/**
		 * Pixels per time unit before zoom; the grow and shrink buttons multiply or divide it by
		 * 1.5.
		 */
		private double xBase = 2;
	/**
	 * Pixels per resource row before zoom.
	 */
	private double yBase = 90;
	/**
	 * Effective factors used for layout; scaleXnY resets them to base times scale, and grow/shrink
	 * change base and factor together so that relation holds.
	 */
	double xFactor = xBase, yFactor = yBase;

	/**
	 * Characters per wrapped label line of a box name.
	 */
	static final int maxWidth = 12; // used to wrap long box labels
	/**
	 * Serves both as the minimum number of text rows in a box and as the padding multiplier in the
	 * box and button height formula.
	 */
	static final int minBoxHeight = 4; // minimum height in text rows of a task box 
	/**
	 * Pixel floor for box width, which matters in proportional mode when duration * xFactor is
	 * tiny.
	 */
	static final int minBoxWidth = 5; // minimum width
	
	boolean proportionalDur = true; // proportional duration
	/**
	 * When true, edges whose PertLine is critical are drawn red and 2 pixels wide; when false
	 * every edge is black and 1 pixel wide.
	 */
	boolean showCriticalPath = false; // non-critical path visible?
	
	GraphModel graphModel = null; // JGraph model
	MyJGraph graph = null; // jgraph
	/**
	 * Keys are "BOX" + uid, the format findCell builds for dependency lookups.
	 */
	Hashtable cellHash = new Hashtable(); // keeping track of cells by name
	/**
	 * Each value is a Vector of that resource's box cells, in creation order;
	 * repositionResourceRow and hideRow iterate it.
	 */
	Hashtable resourceCellHash = new Hashtable(); // resource n DefaultGraphCells 
	/**
	 * Staged attribute map for every box and edge, handed to the model in insertAll.
	 */
	Hashtable allAttributes = new Hashtable(); // save unscaled, unreordered attributes
	Vector allEdges = new Vector(); // save a list of the edges
	ConnectionSet allConnections = new ConnectionSet(); // and also the connections
	
	// base / scaled fonts
	Font baseFont = new Font(Toolkit.getDefaultToolkit().getFontList()[0],Font.PLAIN,12);
	/**
	 * Replaced by setScaledFont on every rescale; computeBounds measures labels with this font, so
	 * box sizes follow zoom.
	 */
	Font scaledFont = baseFont;

	
	/**
	 * Order is the on-screen row order: a resource's index here is its row number, and -1 means
	 * hidden.
	 */
	private Vector visibleResources = new Vector(); // resource names
	private Vector hiddenResources = new Vector();

	String world = "";
	
	// resource panel variables
	JTable resourceTable; 
	ResourcePanel resourcePanel;
	JSlider scaleSlider = null;
	JTextField scaleTextField = null;
	JButton addResourceButton = null;
	
	/**
	 * Formats the scale for the text field, e.g. 1.5 becomes "150%".
	 */
	static NumberFormat percentFormat = NumberFormat.getPercentInstance();
	static { percentFormat.setMaximumFractionDigits(2); }
	/**
	 * Timestamp format used by printMsg.
	 */
	static SimpleDateFormat SDF = new SimpleDateFormat("hh:mm:ss a");

	/** 
	 * Creates a new instance of PertPanel 
	 */
	public PertPanel (TraceView traceView, FocalObject focalObject, String world)
	{
		super(traceView,focalObject);
		this.world = world;
		
		initComponents();
	}
	
	/**
	 * Initialize this panel
	 */
	private void initComponents ()
	{
		this.setLayout(new BorderLayout());
		// The toolbar is built before the graph; this works because its initial updateScale call
		// passes false and so touches neither the graph nor the resource panel, neither of which
		// exists yet.
		initToolBar();
		initGraph();
		initResourcePanel();		
	}
	
	/** 
	 * Initialize our JGraph instance 
	 */
	private void initGraph ()
	{
		graphModel = new DefaultGraphModel();
		graph = new MyJGraph(graphModel);
		
		initMouseListener(graph);
		
		// The chart is read-only: boxes cannot be edited, moved or resized, because their
		// positions are recomputed from data.
		graph.setEditable(false);
		graph.setMoveable(false);
		graph.setSizeable(false);
		graph.setPortsVisible(false);
		graph.setGridEnabled(false);
		graph.setGridVisible(false);
		
		this.add(new JScrollPane(graph),BorderLayout.CENTER);
	}
	
	final void showPopupMenu(JComponent invoker,String agent, int x, int y)
	{
		// Context menu content is delegated; the agent id passed in is "task-" + uid.
		MenuUtil.showObjectPopupMenu(traceView,invoker,agent,x,y);
	}
	
	/** 
	 * Register appropriate mouse listeners with our JGraph instance
	 */
	private void initMouseListener (JGraph g) {
		g.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// check for right click on box first
					if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ) {
						Object clicked = graph.getFirstCellForLocation(e.getPoint().x,e.getPoint().y);
						if (clicked != null && clicked instanceof DefaultGraphCell) {
							DefaultGraphCell cell = (DefaultGraphCell)clicked;
							Object cellContents = cell.getUserObject();
							// Only task boxes get a menu; edges carry a PertLine and are skipped.
							if (cellContents instanceof PertBox) {
								// found pop up menu on a pert box
								String uid = "task-" + ((PertBox)cellContents).uid;
								showPopupMenu(graph, uid, e.getPoint().x, e.getPoint().y);
							}
						}
					}
				}
				public void mouseClicked (MouseEvent e) { // double click on box view its agenda
					// Double click acts on the selected cells rather than on the click location,
					// so whatever the first click selected is what opens.
					if ( e.getClickCount() != 2 ) return;
					Object[] cells = graph.getSelectionCells();
					if (cells == null) return;
					for (int i = 0; i < cells.length; i++) {
						// Edges also pass this check, but showAgenda ignores any cell whose user
						// object is not a PertBox.
						if (cells[i] instanceof DefaultGraphCell) {
							DefaultGraphCell cell = (DefaultGraphCell)cells[i];
							showAgenda(cell);
						}
					}
				}
			}
		);									 
	}
	
	/** 
	 * Bring up an agenda for this node
	 */
	final void showAgenda (DefaultGraphCell cell) {
		// only task boxes have an agenda
		Object cellContents = cell.getUserObject();
		if (cellContents == null || (!(cellContents instanceof PertBox))) return;
		// Uses the same "task-" + uid id as the popup menu.
		String uid = "task-" + ((PertBox)cellContents).uid;							 
		traceView.RequestAgendaForTask(uid);
	}
	
	/**
	 * Initialize resource listings on left hand side
	 */
	private void initResourcePanel ()
	{
		// create listing panel
		resourcePanel = new ResourcePanel(this);
		this.add(resourcePanel,BorderLayout.WEST);
		
	}
	
	// initialize toolbar
	private void initToolBar ()
	{
		SherpaToolBar toolbar = new SherpaToolBar();
		addToolBarButtons(toolbar);
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(createSpawnButton());
		this.add(toolbar,BorderLayout.NORTH);
	}
	
	/** 
	 * Called by SherpaPanel base class to add buttons to our
	 * top tool bar.
	 */
	protected void addToolBarButtons (SherpaToolBar tb)
	{
		// Each toolbar action only calls a panel method; all layout work happens in those methods.
		Action shrinkAction = new AbstractAction("Shrink", Sherpa.LoadImage("images/shrink.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				shrinkChartX();
			}
		};
		shrinkAction.putValue(Action.SHORT_DESCRIPTION, "contract chart");
		tb.add(shrinkAction);
		
		Action growAction = new AbstractAction("Grow", Sherpa.LoadImage("images/grow.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				growChartX();
			}
		};
		growAction.putValue(Action.SHORT_DESCRIPTION, "contract chart");
		tb.add(growAction);
		
		Action durationAction = new AbstractAction("Produr", Sherpa.LoadImage("images/produr.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				togglePropDuration();
			}
		};
		durationAction.putValue(Action.SHORT_DESCRIPTION, "toggle proportional duration");
		tb.add(durationAction);
		
		Action critPathAction = new AbstractAction("CritPath", Sherpa.LoadImage("images/critpath.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				toggleCriticalPath();
			}
		};
		critPathAction.putValue(Action.SHORT_DESCRIPTION, "toggle visibility of non-critical path");
		tb.add(critPathAction);
		
		tb.addSeparator();
		
		Action svgAction = new AbstractAction("ToSvg", Sherpa.LoadImage("images/powpnt.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				saveSVG();
			}
		};
		svgAction.putValue(Action.SHORT_DESCRIPTION, "output to SVG");
		tb.add(svgAction);
		
		Action printAction = new AbstractAction("ToPrinter", Sherpa.LoadImage("images/print.gif"))
		{
			public void actionPerformed (ActionEvent e)
			{
				printGraph();
			}
		};
		printAction.putValue(Action.SHORT_DESCRIPTION, "print chart");
		tb.add(printAction);
		
		// Zoom slider, percent field and Add Resource button come after the print button.
		addSlider(tb);
	}
	
	/** 
	 * Construct the resource panel tool bar widgets
	 */
	private void addSlider (SherpaToolBar tb) {
		tb.addSeparator();
		// Range 10..100 gives scale 0.2 to 2.0.
		scaleSlider = new JSlider(10,100,scaleCenter); // default at the midpoint, i.e. scale 1.0
		tb.add(scaleSlider);
		tb.addSeparator();
		JTextField textField = new JTextField(5);
		// handle enter key on tool bar text field
		textField.addActionListener(
			new ActionListener() {
				public void actionPerformed (ActionEvent e) {
					try {
						// Accepts "150" or "150%": 150 / 100 = 1.5 and 1.5 * 50 = 75, so the
						// slider moves to 75 and its change listener rescales. Values past the
						// slider's range are held at its ends, so "300%" ends at 100, which is
						// scale 2.0. If the value equals the current slider value, no change event
						// fires and nothing is rescaled.
						String s = scaleTextField.getText();
						if (s.endsWith("%")) s = s.substring(0,s.length()-1);
						double newScale = Double.parseDouble(s);
						newScale/=100.0; // convert to scale
						int sliderValue = (int)(newScale * scaleCenter);
						scaleSlider.setValue(sliderValue); // updates scale
					}
					catch (Exception ex) {
						// Unparsable text is only printed; the scale stays as it was.
						System.out.println(ex);
					}
				}
			}
		);
		// Must be assigned before updateScale below, which writes the percent text into this
		// field.
		this.scaleTextField = textField;
		Dimension d = textField.getPreferredSize();
		d.width = 100;
		textField.setMaximumSize(d);
		textField.setMinimumSize(d);
		tb.add(textField);
		tb.addSeparator();
		
		// add a resource button, initially disabled
		addResourceButton = new JButton("Add Resource");
		// The hidden-resource menu pops up at the press point on this button.
		addResourceButton.addMouseListener(
			new MouseAdapter () {
				public void mousePressed (MouseEvent e) {
					showHiddenResourcesMenu(e);
				}
			}
		);
		// Enabled later by updateAddResourceButton once some resource is hidden.
		addResourceButton.setEnabled(false); // no hidden resources to add; we'll update later
		tb.add(addResourceButton);
		
		// update slider text
		updateScale(scaleCenter / 50.0,false);
		// constrain slider component size
		d = scaleSlider.getPreferredSize();
		d.width = 100;
		scaleSlider.setMaximumSize(d);
		scaleSlider.setMinimumSize(d);
		// listen for slider changes
		scaleSlider.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {                    
					// Every slider move rebuilds the font and repositions all visible rows.
					updateScale(scaleSlider.getValue() / 50.0,true);
				}
			}
		);
	}
	
	/** 
	 * Update our scale
	 */
	private void updateScale (double newScale,boolean bRescale)
	{
		// The font must be rebuilt before scaleXnY, because repositioning measures labels through
		// getScaledFont.
		scale = newScale;
		scaleTextField.setText(percentFormat.format(scale));
		if ( !bRescale ) return;
		// reset fonts
		setScaledFont();
		// update scale factors and resize all components
		scaleXnY();
	}
	
	/** Gets the integer scale value depending upon this panel's current scale value */
	private int getScale ()
	{
		// Inverse of the slider mapping, e.g. scale 1.5 gives 75.
		return (int)(this.scale * 50);
	}
	
	/**
	 * Pop up a menu of hidden resource names
	 */
	final void showHiddenResourcesMenu (MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		// One item per hidden resource; choosing one calls showRow, which appends it as the last
		// visible row.
		for ( int i = 0; i < hiddenResources.size(); ++i )
		{
			final String resource = (String)hiddenResources.elementAt(i);
			JMenuItem item = new JMenuItem(resource);
			item.addActionListener(
					new ActionListener () {
						public void actionPerformed (ActionEvent actionEvent) {
							showRow(resource);
						}
					}
			);
			menu.add(item);
		}
		menu.show((Component)e.getSource(), e.getX(), e.getY());
	}
	
	//
	// Resize / move/ update / edit /etc. routines
	//
	
	final void togglePropDuration () {
		// Switches box width between label width and duration * xFactor; fonts are left unchanged.
		proportionalDur = !proportionalDur;
		repositionVisibleRows();
	}
	
	final void toggleCriticalPath () {
		showCriticalPath =!showCriticalPath;
		// Only edge attributes change; boxes keep their critical borders.
		repaintEdges();
	}
	
	final void growChartX () {
		// Scaling xBase and xFactor together keeps xFactor equal to xBase * scale, e.g. xBase 2 at
		// scale 1.5 becomes 3, and xFactor becomes 4.5.
		xBase *= 1.5;
		xFactor *= 1.5;
		repositionVisibleRows();
	}
	
	final void shrinkChartX () {
		xBase /= 1.5;
		xFactor /= 1.5;
		repositionVisibleRows();
	}
	
	/** 
	 * Update scaling factors for resources and event times
	 */
	private void scaleXnY ()
	{
		// Example: scale 0.5 gives yFactor 45. The resource rows are then resized to that height
		// so buttons stay level with their graph rows.
		xFactor = xBase * scale;
		yFactor = yBase * scale;
		repositionVisibleRows(true);
		resourcePanel.resizeRows((int)yFactor);
	}
	
	
	private void setScaledFont () {
		// The size is truncated to int, e.g. 12 * 0.2 = 2.4 becomes 2.
		scaledFont = new Font(baseFont.getName(),baseFont.getStyle(),(int)(baseFont.getSize() * scale));
	}
	
	private Font getScaledFont () {
		return scaledFont;
	}
	
	/** 
	 * For all visible resources reposition the task boxes.
	 */
	private void repositionVisibleRows () {
		repositionVisibleRows(false);
	}
	
	private void repositionVisibleRows (boolean bUpdateScale) {
		// A font is sent only on a zoom change; with null, each cell keeps its current font
		// attribute.
		Font f = (bUpdateScale) ? getScaledFont() : null;
		Enumeration e = visibleResources.elements();
		while (e.hasMoreElements()) {
			String resource = (String)e.nextElement();
			repositionResourceRow(resource,f);
		}
	}
	
	private void repositionResourceRow (String resource) {
		repositionResourceRow(resource,null);
	}
		
	/** 
	 * Shift the task boxes associated with this resource.  Note: we assume
	 * a visible resource here!
	 */
	private void repositionResourceRow (String resource,Font f)
	{
		// Collects new bounds for every box in the row and applies them in a single model edit.
		// The resource must already have a cell list in resourceCellHash.
		Hashtable rowAttributes = new Hashtable();
		Vector cells = (Vector)(resourceCellHash.get(resource));
		Enumeration e = cells.elements();
		while (e.hasMoreElements())
		{
			DefaultGraphCell cell = (DefaultGraphCell)e.nextElement();
			PertBox pb = (PertBox)cell.getUserObject();
			// Recomputes bounds from this panel's current row order, xFactor, proportional mode
			// and font.
			pb.computeBounds(this); // shift box bounds
			AttributeMap attrs = new AttributeMap();
			GraphConstants.setBounds(attrs,attrs.createRect(pb.rectangle));
			if (f != null) {
				GraphConstants.setFont(attrs,f);
			}
			rowAttributes.put(cell, attrs);
		}
		// execute the updates
		graphModel.edit(rowAttributes, null, null, null);
	}
	
	private void repaintEdges ()
	{
		// Rebuilds the color and width of every edge reachable from any box. An edge shared by two
		// boxes is visited twice, but the Hashtable keeps one entry per edge.
		Hashtable edgeAttributes = new Hashtable();
		// for every PertBox
		Enumeration e = cellHash.elements();
		while (e.hasMoreElements()) {
			DefaultGraphCell cell = (DefaultGraphCell)e.nextElement();
			// for each edge
			Set edges = DefaultGraphModel.getEdges(graphModel, new Object[]{cell});
			Object[] edgesArray = edges.toArray();
			for (int i = 0; i < edgesArray.length; i++) {
				DefaultEdge edge = (DefaultEdge)edgesArray[i];
				PertLine pl = (PertLine)edge.getUserObject();
				// An edge without a PertLine counts as non-critical.
				boolean bCritical = (pl == null) ? false : (pl.isCritical() && showCriticalPath);
				AttributeMap attrs = new AttributeMap();
				GraphConstants.setLineColor(attrs,(bCritical) ? CRITICAL_COLOR : NORMAL_COLOR);
				GraphConstants.setLineWidth(attrs,(bCritical) ? 2f : 1f);
				edgeAttributes.put(edge,attrs);
			}
		}
		graphModel.edit(edgeAttributes,null, null, null);
	}
	
	//
	// Printing methods
	//
	
	void printGraph () {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		// MyJGraph.print tiles the graph over as many pages as it needs.
		printJob.setPrintable(graph);
		// Cancel in the print dialog prints nothing.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			}
			catch (Exception ex) {
				// Any failure from the print job is reported in a dialog.
				JOptionPane.showMessageDialog(this, "Printing failed: " + ex.getMessage(), "Print",
											  JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/** 
	 * Write our box and line chart to SVG
	 */
	void saveSVG ()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter () {
			// Directories stay browsable; a file is shown only if its extension is svg in any
			// case, e.g. "chart.SVG". A name like ".svg" has its dot at index 0 and is rejected.
			public boolean accept (File f) {
				if (f.isDirectory()) return true;
				String fName = f.getName();
				String fExt = null;
				int s = fName.lastIndexOf('.');
				if (s > 0 && s < fName.length() - 1) {
					fExt = fName.substring(s+1).toLowerCase();
				}
				if (fExt != null && (fExt.equals("svg"))) return true;
				return false;
			}
			public String getDescription () {
				return "SVG Images";
			}		
		});
	
		// Null means the user cancelled or declined to overwrite.
		File chartFile = selectFile(chooser,"svg");		
		if (chartFile != null) {
			try {
				// Double buffering is off while painting into the SVG generator, and the finally
				// block restores it even when writing fails.
				graph.setDoubleBuffered(false);
				try (FileOutputStream os = new FileOutputStream(chartFile)) {
					Writer out = new OutputStreamWriter(os, "UTF-8");
					MyJGraph.write(graph, out);
					os.flush();
				}
			} catch (Exception e) { 
				System.err.println(e.toString()); 
			} finally {
				graph.setDoubleBuffered(true);
			}
		}
	}
	
	/** 
	 * Bring up a dialog to select an output file, and confirm if file will be overwritten
	 */
	public File selectFile (JFileChooser chooser,String suffix) 
	{
		// Confirms only when the chosen file exists; any answer other than Yes makes the result
		// null.
		int returnVal = chooser.showSaveDialog(this);
		File selectedFile = null;
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = chooser.getSelectedFile();
			if (selectedFile.exists()) {
				if (JOptionPane.showConfirmDialog(this, "File " + chooser.getSelectedFile().getName() + " already exists.  Overwrite it?", 
				   "Overwrite?",	JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) selectedFile = null;
			}
		}
		return selectedFile;
	}
	
	//
	// Model related routines
	//
	
	/** 
	 * Add a new task box to our model
	 */
	public void createPertBox (String fileRecord)
	{
		// create the PertBox first, then its inbound edges
		PertBox newBox = new PertBox();
		// Fields are read in order: uid, type, critical flag, clobbered flag, resource, start time
		// and duration, then a parenthesised name, a parenthesised grandparent, and a third group
		// whose opening paren is skipped before the dependency triples. The flags are true only
		// for the word true in any case.
		Parser p = new Parser(fileRecord);
		newBox.uid = p.ParseInt();
		p.SkipWhite();
		newBox.setType(p.ParseInt());
		p.SkipWhite();
		String field = p.ParseTill(' ');
		p.SkipWhite();
		newBox.critical = field.equalsIgnoreCase("true");
		field = p.ParseTill(' ');
		p.SkipWhite();
		newBox.clobbered = field.equalsIgnoreCase("true");
		newBox.resource = p.ParseTill(' ');
		p.SkipWhite();
		newBox.startTime = p.ParseInt();
		p.SkipWhite();
		newBox.duration = p.ParseInt();
		p.SkipWhite();
		// toss left paren
		p.Skip(1);
		newBox.name = p.ParseTill(')');
		p.Skip(1);
		p.SkipWhite();
		// toss left paren
		p.Skip(1);
		newBox.grandParent = p.ParseTill(')');
		p.Skip(1);
		p.SkipWhite();
		// toss left paren
		p.Skip(1);
		// wrap long names at maxWidth characters
		newBox.labels = Parser.BreakOutLines(Parser.Wrap(maxWidth,newBox.name));
		// Must run after the fields above are set, because the hover text embeds uid, grandparent,
		// start and duration.
		newBox.initLabels();
		// see if we have an associated resource cell yet
		boolean bInitiallyVisible = isResourceInitiallyVisible(newBox.resource);
		// A resource is new until one of its boxes has been created, because only createCell adds
		// it to resourceCellHash.
		boolean bNewResource = resourceCellHash.get(newBox.resource) == null;
		if (bNewResource) {
			if (bInitiallyVisible) {
				// Adding the row before computeBounds gives this box a real row index. A hidden
				// resource has index -1, so its boxes get the placeholder rectangle.
				visibleResources.add(newBox.resource);
				resourcePanel.appendResourceRow(newBox.resource);
				revalidate();
			} else {
				hiddenResources.add(newBox.resource);
			}
			updateAddResourceButton();
		}
			
		// set bounds
		newBox.computeBounds(this);
		// save attributes and see if this is a new box
		// A box whose key is already known reuses its existing cell, so a repeated uid only adds
		// edges and keeps the first box's attributes.
		Object cell = cellHash.get(newBox.getKey());
		// A box whose key is already known reuses its existing cell, so a repeated uid only adds
		// edges and keeps the first box's attributes.
		DefaultGraphCell thisCell = (cell == null) ? createCell(newBox,allAttributes,bInitiallyVisible) : (DefaultGraphCell)cell;
		// we now have a pert box (a graph node) - pop off the inbound edges
		DefaultPort thisPort = getCellPort(thisCell);

		// Dependency triples continue while the next character is a digit: box number, line type
		// and a critical flag read from its first letter, T or t.
		while (Character.isDigit(p.Peek())) {
			int index = p.ParseInt();
			p.SkipWhite();
			int type = p.ParseInt();
			p.SkipWhite();
			field = p.ParseTill(' ');
			p.SkipWhite();
			boolean bCritical = (field.charAt(0) == 'T' || field.charAt(0) == 't');
			// Only boxes already read can be found, so a dependency on a later or unknown box is
			// logged and dropped.
			DefaultGraphCell nbrCell = findCell(index);
			if (nbrCell != null) {
				DefaultPort nbrPort = getCellPort(nbrCell);
				// The edge runs from this box's port to the earlier box's port and is staged for
				// insertAll.
				allEdges.add(connect(allConnections,allAttributes,thisPort,nbrPort,type,bCritical));
			} else {
				LantaTix.Mark("Bad pert dependency data, box number " + index);
			}
		}
	}
	
	private boolean isResourceVisible (String resourceName)
	{
		return visibleResources.contains(resourceName);
	}
	
	
	/** 
	 * Insert all cells into JGraph model
	 */
	public void insertAll ()
	{
		// The array holds every box and every edge; ports are not listed because they are children
		// of their boxes.
		Object[] allCells = new Object[allEdges.size() + cellHash.size()];
		int cellIndex = 0;
		Vector visible = new Vector();
		Vector hidden = new Vector();
		// insert all nodes, keep track of immediately hidden ones
		Enumeration nodeValues = cellHash.elements();
		while (nodeValues.hasMoreElements()) {
			Object thisCell = nodeValues.nextElement();
			PertBox pb = (PertBox)((DefaultGraphCell)thisCell).getUserObject();
			// Sorted by whether the resource is currently visible, so the visibility of the cells
			// matches the resource lists.
			if (isResourceVisible(pb.resource)) visible.add(thisCell);
			else hidden.add(thisCell);
			allCells[cellIndex++] = thisCell;
		}
		// now add edges
		for (int i = 0; i < allEdges.size(); i++) allCells[cellIndex++] = allEdges.elementAt(i);
		// insert all cells
		graphModel.insert(allCells,allAttributes,allConnections, null, null);				
		// now with hidden cells in the graph set them invisible
		graph.getGraphLayoutCache().setVisible(visible.toArray(),hidden.toArray());
		// now send all edges to the back of the model
		graphModel.toBack(allEdges.toArray());
	}
	
	private int getResourceRow (String resourceName)
	{
		// The row index used for y placement; -1 when the resource is hidden or unknown.
		return visibleResources.indexOf(resourceName);
	}
	
	/** 
	 * A resource is initially hidden if it blocks
	 */ 
	private boolean isResourceInitiallyVisible (String resourceName) 
	{
		// A null name counts as visible; "cpu-block" or "Blocked" would start hidden.
		if (resourceName == null || resourceName.toUpperCase().indexOf("BLOCK") == -1) 
			return true;
		return false;
	}
	
	/** 
	 * Gets this panel's font metrics
	 */
	private FontMetrics getGraphFontMetrics () {
		// Needs the graph to exist, since metrics come from the graph component.
		return this.graph.getFontMetrics(getScaledFont());
	}
	
	private int getBoxHeightPixels () {
		// Example: with a 15 pixel line height at scale 1, the height is 4 * 15 + 2 * 4 = 68
		// pixels; ResourcePanel uses the same formula for its buttons.
		return minBoxHeight * getGraphFontMetrics().getHeight() + (2 * (int)(minBoxHeight * scale));
	}
	
	/** 
	 * Create a DefaultGraphCell for this PertBox
	 */
	private DefaultGraphCell createCell (PertBox pertBox,Hashtable allAttributes,boolean bVisible)
	{
		DefaultGraphCell cell = new DefaultGraphCell(pertBox);
		// Each box has exactly one port whose user object is the box key; clone reads these keys
		// to reconnect edges to the new cells.
		cell.add(new DefaultPort(pertBox.getKey()));
		AttributeMap attrs = new AttributeMap();
		GraphConstants.setBounds(attrs,attrs.createRect(pertBox.rectangle));
		// drawn with the font its bounds were measured with
		GraphConstants.setFont(attrs,getScaledFont());
		// The red or black border reflects the box's own critical flag regardless of
		// showCriticalPath; the inner empty border pads the text by 3 pixels.
		GraphConstants.setBorder(attrs,new CompoundBorder(new MatteBorder(1,1,1,1,(pertBox.critical ? CRITICAL_COLOR : NORMAL_COLOR)),new EmptyBorder(3,3,3,3)));
		GraphConstants.setBackground(attrs,pertBox.background);
		GraphConstants.setOpaque(attrs,true);
		GraphConstants.setHorizontalTextPosition(attrs,JLabel.LEFT);
		GraphConstants.setVerticalTextPosition(attrs,JLabel.TOP);
		allAttributes.put(cell,attrs);
		
		// save this cell
		cellHash.put(pertBox.getKey(), cell);
		// and its associated resource
		appendResourceCell(pertBox.resource,cell);
		return cell;
	}
	
	/** 
	 * Append a resource cell
	 */
	private void appendResourceCell (String resourceName,DefaultGraphCell cell)
	{
		// The list for a resource is created on its first box.
		if (resourceCellHash.get(resourceName) == null) {
			// append a new row
			resourceCellHash.put(resourceName,new Vector());
		}
		((Vector)resourceCellHash.get(resourceName)).add(cell);
	}
	
	/** 
	 * Find the JGraph DefaultGraphCell associated with this box number
	 */
	private DefaultGraphCell findCell (int boxNumber)
	{
		// Must match PertBox.getKey, which builds the same "BOX" + uid string.
		return (DefaultGraphCell)cellHash.get("BOX"+boxNumber);
	}
	
	/** 
	 * Find the port associated with this cell
	 */
	private DefaultPort getCellPort (DefaultGraphCell cell)
	{	
		// Returns the first port child, or null if there is none; boxes built by createCell always
		// have exactly one.
		Iterator i = cell.getChildren().iterator();
		while (i.hasNext())
		{
			Object child = i.next();
			if (child instanceof DefaultPort) return (DefaultPort)child;
		}
		return null;
	}
	
	/**
	 * Add a new arc to our chart
	 */
	public DefaultEdge connect (ConnectionSet connections,Hashtable allAttributes,Port src,Port dest,int data,boolean critical)
	{
		// Each PertLine records the dependency type and critical flag so repaintEdges can recolor
		// it later.
		PertLine pertLine = new PertLine(data,critical);
		DefaultEdge edge  = new DefaultEdge();
		edge.setUserObject(pertLine);
		connections.connect(edge,src,dest);
		AttributeMap attrs = new AttributeMap();	
		GraphConstants.setOpaque(attrs,false);
		// The initial color follows the current showCriticalPath; line width is not set here and
		// is set only when repaintEdges runs.
		GraphConstants.setLineColor(attrs,(critical && showCriticalPath) ? PertPanel.CRITICAL_COLOR : PertPanel.NORMAL_COLOR);
		allAttributes.put(edge,attrs);
		return edge;		
	}
	
	/** 
	 * we can add a resource if we have any to add
	 */
	private void updateAddResourceButton ()
	{
		// Enabled exactly when at least one resource is hidden.
		if (hiddenResources.size() > 0) {
			addResourceButton.setEnabled(true);
		} else {
			addResourceButton.setEnabled(false);
		}
	}
	
	/** 
	 * swap visible ordering
	 */
	final void moveRowUp (String resourceName) {
		// Swaps the resource with the row above, repositions both rows' boxes, then moves the
		// matching button row, which sits at the same index because ResourcePanel mirrors
		// visibleResources. Index 0 or -1 does nothing.
		int i = visibleResources.indexOf(resourceName);
		if (i > 0) {
			Object resource1 = visibleResources.elementAt(i);
			Object resource2 = visibleResources.elementAt(i-1);
			visibleResources.set(i,resource2);
			visibleResources.set(i-1,resource1);
			
			repositionResourceRow((String)resource1);
			repositionResourceRow((String)resource2);
		
			resourcePanel.moveRowUp(resourceName,i);
		}
	}
	
	final void moveRowDown (String resourceName) {
		int i = visibleResources.indexOf(resourceName);
		// No-op for an unknown resource or the last row.
		if (i != -1 && i < visibleResources.size() - 1) {
			Object resource1 = visibleResources.elementAt(i);
			Object resource2 = visibleResources.elementAt(i+1);
			visibleResources.set(i,resource2);
			visibleResources.set(i+1,resource1);
		
			repositionResourceRow((String)resource1);
			repositionResourceRow((String)resource2);
		
			resourcePanel.moveRowDown(resourceName,i);
		}
	}
	
	
	final void hideRow (String resourceRowName) {
		// The row index is captured before removal, because rows from that index on shift up one,
		// e.g. hiding B in [A,B,C] moves C from row 2 to row 1.
		int row = visibleResources.indexOf(resourceRowName);
		Enumeration e = ((Vector)resourceCellHash.get(resourceRowName)).elements();
		while (e.hasMoreElements()) {
			DefaultGraphCell cell = (DefaultGraphCell)e.nextElement();
			graph.getGraphLayoutCache().setVisible(cell,false);
		}
		visibleResources.remove(resourceRowName);
		hiddenResources.add(resourceRowName);
		// move other rows up
		for (int i = row; i < visibleResources.size(); i++)
			repositionResourceRow((String)visibleResources.elementAt(i));
		// now hide the listing
		resourcePanel.hideRow(resourceRowName,row);
	}
	
	private void showRow (String resourceRowName) {
		// A shown resource always becomes the last row; it is repositioned with the scaled font
		// before its cells are made visible.
		if (!visibleResources.contains(resourceRowName)) visibleResources.add(resourceRowName);
		hiddenResources.remove(resourceRowName);
		repositionResourceRow(resourceRowName,this.getScaledFont());
		Vector allCells = (Vector)resourceCellHash.get(resourceRowName);
		Object[] objects = new Object[allCells.size()];
		// create our array
		Enumeration e = allCells.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			Object cell = e.nextElement();
			objects[i++] = cell;
		}
		graph.getGraphLayoutCache().setVisible(objects,true);
		// After the cells become visible, edge color and width are reapplied to every edge.
		repaintEdges();
		// now insert into resource panel list
		resourcePanel.appendRow(resourceRowName);
	}
	
	/** Returns our title */
	public String getTitle ()
	{
		return "Pert " + world + " [" + this.getFocalObjectID() + "]";
	}
	/** Generate an update request for a new set of objects to view */
	public boolean resetFocalObjects (Vector focalObjects) 
	{
		return false;
	}

	/** Generate a request for a new view (from this view's perspective) */
	public boolean requestNewView (String focal) 
	{
		// A new PERT view is requested only for agents or their descendants; otherwise false tells
		// the caller nothing was requested.
		if ((traceView.isAgentOrDescendant(focal))) {
			traceView.RequestPert(focal);
			return true;
		}
		return false;
	}

	/** Update view with a wrapped vector */
	public void updateWithWrapper (Vector responseNodes, String focalID) 
	{
	}

	public SherpaPanel clone (TraceView traceView)
	{
		// The constructor builds fresh widgets at default scale, and the view state is copied over
		// them below.
		PertPanel newPanel = new PertPanel(traceView,getFocalObject(),world);
		// copy all variance variables over
		newPanel.scale = scale;
		newPanel.xFactor = xFactor;
		newPanel.yFactor = yFactor;
		newPanel.xBase = xBase;
		newPanel.yBase = yBase;
		newPanel.proportionalDur = proportionalDur;
		newPanel.showCriticalPath = showCriticalPath;
		newPanel.scaledFont = scaledFont;
		newPanel.visibleResources = (Vector)visibleResources.clone();
		newPanel.hiddenResources = (Vector)hiddenResources.clone();
		
		// copy the graph
		Object[] cells = new Object[graphModel.getRootCount()];
		for ( int i = 0; i < cells.length; ++i )
			cells[i] = graphModel.getRootAt(i);

		// The map pairs each original cell with its clone.
		Map map = graphModel.cloneCells(	cells );
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			Object o = it.next();
			// Edges and ports are also DefaultGraphCell subclasses, so this branch sees all three
			// kinds; anything else is treated as a box.
			if (o instanceof DefaultGraphCell) { // implicitly handles ports
				if (o instanceof DefaultEdge) {
					newPanel.allEdges.add(o);
				}
				else if (o instanceof DefaultPort) {
					// do nothing - handled below when grouping cells
				}
				else { // a DefaultGraphCell that is not an edge or a port -- assume a PertBox
					PertBox pb = (PertBox)((DefaultGraphCell)o).getUserObject();
					// Each cloned box is indexed by key and by resource, just as createCell does
					// for new boxes.
					newPanel.cellHash.put(pb.getKey(),o);
					newPanel.appendResourceCell(pb.resource,(DefaultGraphCell)o);
				}
				// copy attributes over
				AttributeMap attributes = ((DefaultGraphCell)o).getAttributes();
				// The clone's own attributes become the staged attributes for insertAll.
				newPanel.allAttributes.put(o,attributes);
			}
		}
		
		// set correct ports for the edges
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			// For each edge and port in the map...
			Object item = it.next();
			Object newItem = map.get(item);			
			if (item instanceof DefaultEdge) {
				DefaultEdge edge = (DefaultEdge)item;
				String srcUID = (String)((DefaultPort)edge.getSource()).getUserObject();
				String targetUID = (String)((DefaultPort)edge.getTarget()).getUserObject();
				DefaultEdge newEdge = (DefaultEdge)newItem;
				DefaultPort srcPort = getCellPort((DefaultGraphCell)newPanel.cellHash.get(srcUID));
				DefaultPort targetPort = getCellPort((DefaultGraphCell)newPanel.cellHash.get(targetUID));
				newPanel.allConnections.connect(newEdge,srcPort,targetPort);
			}
		}
		
		// Now insert all cells
		newPanel.insertAll();
		// now do the resource panel display, and set hidden resources
		Enumeration e = newPanel.visibleResources.elements();
		// The new panel has no button rows yet; showRow on an already-visible resource keeps its
		// place in the list but builds its button row and repositions its boxes.
		while (e.hasMoreElements()) {
			String resourceName = (String)e.nextElement();
			newPanel.showRow(resourceName);
		}
		
		// repaint & rescale
		newPanel.updateScale(newPanel.scale,true);
		newPanel.repaint();
		
		// update slider position
		ChangeListener []changeListeners = newPanel.scaleSlider.getChangeListeners();
		for (int i = 0; i < changeListeners.length; ++i) {
			newPanel.scaleSlider.removeChangeListener(changeListeners[i]);
		}
		newPanel.scaleSlider.setValue(scaleSlider.getValue());
		for (int i = 0; i < changeListeners.length; ++i) {
			newPanel.scaleSlider.addChangeListener(changeListeners[i]);
		}
		return newPanel;
	}
	
	/**
	 * Every vertex is drawn as a multiline text view with wrapping off, so each newline-joined
	 * label line from PertBox.toString appears on its own line.
	 */
	static class MyCellViewFactory extends DefaultCellViewFactory {
		public MyCellViewFactory () { super(); }
		protected VertexView createVertexView(Object cell) {
			if (cell instanceof DefaultGraphCell) {
				JGraphMultilineView view = new JGraphMultilineView(cell);
				((JTextArea)view.getRenderer()).setLineWrap(false);
				return view;
			}
			return super.createVertexView (cell);
		}
	}
	
	static class MyJGraph extends JGraph implements Printable {
		public MyJGraph (GraphModel model) {
			super(model);
			// register with the ToolTipManager
			ToolTipManager.sharedInstance().registerComponent(this);
			// use multiline views for the cells
			setGraphLayoutCache(new GraphLayoutCache(model, new MyCellViewFactory(), true));
		}
		
		/**
		 * Returns the box's HTML hover text, or null for no tooltip over edges or empty space.
		 */
		public String getToolTipText (MouseEvent e) {
			if (e != null) {
				Object hit = this.getFirstCellForLocation(e.getX(),e.getY());
				if (hit != null && hit instanceof DefaultGraphCell) {
					Object hitObject = ((DefaultGraphCell)hit).getUserObject();
					if (hitObject != null && hitObject instanceof PertBox) return ((PertBox)hitObject).getMouseOverLabel();
				}
			}
			return null;
		}
		
		/**
		 * Tiles the graph over pages. Example: a 1000 x 700 graph on a 468 x 648 imageable area
		 * gives 1000/468+1 = 3 columns and 700/648+1 = 2 rows, so 6 pages; page 4 is column 1, row
		 * 1. The graphics are shifted by that tile's offset and clipped to one page before
		 * painting, then shifted back, and double buffering is restored in finally.
		 */
		public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
			int result = Printable.PAGE_EXISTS;
			try {
				setDoubleBuffered(false);
				int width = (int) pageFormat.getImageableWidth();
				int height = (int) pageFormat.getImageableHeight();
				int nCols = getWidth() / width + 1;
				int nRows = getHeight() / height + 1;
				if (pageIndex >= nCols * nRows)
				{
					result = Printable.NO_SUCH_PAGE;
				}
				else
				{
					int x = pageIndex % nCols;
					int y = pageIndex / nCols;
					int originX = (int) pageFormat.getImageableX();
					int originY = (int) pageFormat.getImageableY();
					g.translate(originX - x * width, originY - y * height);
					g.setClip(x * width, y * height, width, height);
					paint(g);
					g.translate(x * width - originX, y * height - originY);
				}
			}
			finally {
				setDoubleBuffered(true);
			}
			return result;
		}
		
		/**
		 * Paints the whole graph into a Batik SVG generator backed by a new DOM document, then
		 * streams it using CSS style attributes.
		 */
		static public void write (JGraph jgraph, Writer out) throws Exception
		{
			// Populate the document root with the generator specific arguments
			Document document = GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null);
			// Create an instance of the SVG Generator
			SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
			jgraph.paint(svgGenerator);
			svgGenerator.stream(out,true); // true == use css
		}
	}

	
	static class PertBox
	{
		/**
		 * Background chosen by type modulo 4, e.g. type 6 uses index 2.
		 */
		static final Color[] boxColors = {
			new Color(160,130,170),
			new Color(225,240,160),
			new Color(175,200,200),
			new Color(255,250,230)
		};
		int uid;
		int type;
		boolean critical;
		boolean clobbered;
		String resource;
		int startTime;
		int duration;
		String name = null;
		String grandParent = null;
		Vector labels = null;
		int row;
    Rectangle rectangle = null;
		Color background = Color.white;
		String cellLabel = null;
		String mouseOverLabel = null;
		/**
		 * Cached by getKey on first use.
		 */
		String boxKey = null;
    
		/**
		 * Inside PertBox these 4 pixel text insets hide the panel's 50 pixel margins, which
		 * computeBounds reaches as PertPanel.insetX and PertPanel.insetY.
		 */
		public static final int insetX = 4;
		public static final int insetY = 4;
		
		public PertBox () {}
		
		public String getKey () {
			// The key is fixed on the first call, so uid must be set before it; createPertBox
			// parses uid first.
			if (boxKey == null) {
				boxKey = "BOX" + uid;
			}
			return boxKey;
		}
		
		public void setType (int type) 
		{
			this.type = type;
			this.background = boxColors[type % boxColors.length];
		}
		
		public boolean isCritical () { return this.critical; }
		
		/** Compute the bounding rectangle for this box */
		public void computeBounds(PertPanel panel)
		{
			// Width is the widest label line plus 8 pixels, and height is the larger of the line
			// count and 4, times the line height, plus 8. In proportional mode the width becomes
			// duration * xFactor, floored at 5. Example: start 30, duration 10, xFactor 2, row 2,
			// yFactor 90 gives a box at (110, 230) that is 20 pixels wide.
			FontMetrics fm = panel.getGraphFontMetrics();
			// detect longest name string
			int longestNameString = 0;
			for (int i = 0; i < labels.size(); i++)
			{
				String s = (String)labels.elementAt(i);
				if (fm.bytesWidth(s.getBytes(),0,s.length()) > longestNameString) {
					longestNameString = fm.bytesWidth(s.getBytes(),0,s.length());
				}
			}
			
			int boxWidth = longestNameString + (2*insetX); 
			int boxHeight = ((labels.size() < minBoxHeight) 
							? minBoxHeight : labels.size()) * fm.getHeight() + (2*insetY);
			
			if (panel.proportionalDur) {
				boxWidth = (int)(duration * panel.xFactor);
			} 
			
			int row = panel.getResourceRow(this.resource);
			if (row != -1) {
				this.rectangle = new Rectangle(
					new Point(PertPanel.insetX + (int)(startTime * panel.xFactor), PertPanel.insetY + (int)(row * panel.yFactor)),
					new Dimension(Math.max(boxWidth, minBoxWidth),boxHeight)
				);
			} else this.rectangle = new Rectangle(new Point(0,0), new Dimension(30,20));	}
		
		public void initLabels () {
			initCellLabel();
			initMouseOverLabel();
		}
		
		private void initHtmlCellLabel () { 
			StringBuffer buffer = new StringBuffer("<html>");
			if (labels != null) {    
				int i = 0;
				Enumeration e = labels.elements();
				while (e.hasMoreElements()) {
					String str = (String)e.nextElement();
					if (i > 0) { buffer.append("<BR>"); }
					buffer.append(str);
					++i;
				}
			}
			buffer.append("</html>");
			cellLabel = buffer.toString();
		}
		
		private void initCellLabel ()
		{
			// Lines joined with newlines; this is the text the multiline cell view shows.
			StringBuffer buffer = new StringBuffer();
			if (labels != null) {    
				int i = 0;
				Enumeration e = labels.elements();
				while (e.hasMoreElements()) {
					String str = (String)e.nextElement();
					if (i > 0) { buffer.append("\n"); }
					buffer.append(str);
					++i;
				}
			}
			cellLabel = buffer.toString();
		}
		
		public String getCellLabel()
		{
			return cellLabel;
		}
		
		private void initMouseOverLabel () {
			// HTML tooltip with the task id, grandparent, label lines, start and duration, then
			// start + duration labelled INTERRUPTED for clobbered tasks or END otherwise, e.g.
			// start 10, duration 5 gives 15.
			StringBuffer buffer = new StringBuffer("<html>");					
			 buffer.append("task-" + uid + "<BR>");
			 buffer.append(grandParent + "<BR><BR>");
			if (labels != null) {
				int i = 0;
				Enumeration e = labels.elements();
				while (e.hasMoreElements()) {
					String str = (String)e.nextElement();
					if (i > 0) { buffer.append("<BR>"); }
					buffer.append(str);
					++i;
				}
			}
			buffer.append("<BR><BR>");
			buffer.append("START: " + startTime + "<BR>");
			buffer.append("DURATION: " + duration + "<BR>");
			buffer.append(((clobbered) ? "INTERRUPTED: " : "END: ") + (duration + startTime));
			buffer.append("</html>");
			
			mouseOverLabel = buffer.toString();
		}
			
		
		public String getMouseOverLabel () {
			return mouseOverLabel;
		}
		
		public String toString() { return cellLabel; }
	}
	
	static class PertLine
	{
		/**
		 * A shared counter gives each PertLine a creation sequence number.
		 */
		static int index = 0;
		int lineType;
		boolean critical;
		int myIndex;
		public PertLine (int lineType,boolean critical) {
			this.lineType = lineType;
			this.critical = critical;
			myIndex = index++;
		}
		public boolean isCritical () { return this.critical; }
		public String toString () { return null; }
	}
	
	static class ResourcePanel extends JPanel
	{
		int boxHeight = 90;
    final PertPanel pertPanel;
		Hashtable resourceHash = new Hashtable();
		
		public ResourcePanel (PertPanel pertPanel) {
			this.pertPanel = pertPanel;
			// The vertical border equals the graph's insetY, so the first button row starts level
			// with the first box row.
			this.setBorder(new EmptyBorder(insetY,5,insetY,5));
			this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		}
		
	  /** Adjust the rows and place their buttons */
	  private void refresh () {
      // Revalidation lays the rows out again; the Add Resource button is refreshed because hiding
      // and showing change the hidden list.
      revalidate();
      repaint();
	  	pertPanel.updateAddResourceButton();
	  }
		
		private void resizeRows (int newHeight)
		{
			JComponent c, b;
			Component[] components = this.getComponents();
			Dimension d;
			for (int i = 0; i < components.length; ++i) {
				// Each child is a row panel whose first component is its resource button.
				c = (JComponent)components[i]; // JPanel
				b = (JComponent)(c.getComponents()[0]); // JButton
				// The button gets the same height formula as a box, so it matches the boxes'
				// height at the current font and scale.
				sizeButton((JButton)b,
					minBoxHeight *
					pertPanel.getGraphFontMetrics().getHeight() + (2 * (int)(minBoxHeight * pertPanel.scale)));
				d = c.getPreferredSize();
				// Row height follows yFactor, which is the vertical spacing of graph rows.
				d.setSize(d.getWidth(),newHeight);
				c.setMinimumSize(d);
				c.setPreferredSize(d);
				c.setMaximumSize(d);
			}
      refresh();
		}
		
		/**
		 * Put a button on a new row and update
		 */
		private void appendResourceRow (String resourceName)
		{
			JPanel row = new JPanel();
			row.setBorder(null);
			JButton button = new JButton(resourceName);
			button.setBorder(null);
			initMouseListener(button);
			Dimension d;
			// The button is sized after adding; its width comes from its preferred width for the
			// resource name.
			row.add(button,BorderLayout.CENTER);
			row.revalidate();
			// size button
			sizeButton(button,
					minBoxHeight *
					pertPanel.getGraphFontMetrics().getHeight() + (2 * (int)(minBoxHeight * pertPanel.scale)));
			int width = (int)button.getPreferredSize().getWidth();
			// the height of the other rows, which follows the zoom
			d = new Dimension(width,(int)pertPanel.yFactor);
			row.setMinimumSize(d);
			row.setPreferredSize(d);
			row.setMaximumSize(d);
			// save correspondence between resource name and row
			resourceHash.put(resourceName,row);
			this.add(row);
		}
		
		/** Set the button size height */
		private void sizeButton (JButton b,int height) {
			int width = (int)b.getPreferredSize().getWidth();
			// Fixing minimum, preferred and maximum size stops BoxLayout from stretching the
			// component.
			Dimension d = new Dimension(width,height);
			b.setMinimumSize(d);
			b.setPreferredSize(d);
			b.setMaximumSize(d);
		}
		
		public void moveRowUp (String rowName,int currentRow) {
			// move a 'row'
			Component c = getComponent(currentRow);
			if (c != null) {
				// Adding a child that is already present removes it first, so reinserting at
				// currentRow - 1 swaps it with the row above, e.g. moving B in [A,B,C] gives
				// [B,A,C].
				add(c,currentRow-1);
			}
      refresh();
		}
		
		public void moveRowDown (String rowName,int currentRow) {
			Component c = getComponent(currentRow);
			if (c != null) {
				// After removal, index currentRow + 1 lands after the former next row, e.g. moving
				// A in [A,B,C] gives [B,A,C].
				add(c,currentRow+1);
			}
      refresh();
		}
		
		public void hideRow (String rowName,int currentRow) {
			// currentRow must be the resource's row index taken before visibleResources changed.
			remove(getComponent(currentRow));
      refresh();
		}
		
		public void appendRow (String rowName) {
			appendResourceRow(rowName);
      refresh();
		}
		
		final int getNumRows () {
			return this.getComponentCount();
		}
		
		final int getRowNum (String resourceName) {
			// check if we have one
			Component c = (Component)resourceHash.get(resourceName);
			if (c != null) {
				Component[] components = this.getComponents();
				for (int i = 0; i < components.length; ++i) {
					if (getComponent(i) == c) return i;
				}
			}
			return -1;
		}
		
		private void initMouseListener (final JButton b)
		{
			b.addMouseListener(
				new MouseAdapter () {
					public void mousePressed (MouseEvent e) {
						// The resource name is taken from the button text at press time.
						final String resourceRowName = b.getText();
						// Right button only: the menu offers hide, move up and move down for this
						// resource.
						if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
							MenuUtil.showButtonMenu(b,
								new JMenuItem[]{
									new JMenuItem("Hide"),
									new JMenuItem("Move Up"),
									new JMenuItem("Move Down")
								},
								new ActionListener[]{
									new ActionListener () {
										public void actionPerformed (ActionEvent e) {
											pertPanel.hideRow(resourceRowName);
										}
									},
									new ActionListener () {
										public void actionPerformed (ActionEvent e) {
											pertPanel.moveRowUp(resourceRowName);
										}
									},
									new ActionListener () {
										public void actionPerformed (ActionEvent e) {
											pertPanel.moveRowDown(resourceRowName);
										}
									}
								}
							);
						}
					}
				}
			);
		}
    
	}
	
	//
	// testing code
	//
	
	private static void createAndShowGUI () 
	{
		// Standalone harness: builds a panel with no trace view, reads records from a file,
		// inserts all cells once and shows the result in a frame.
		PertPanel panel = new PertPanel(null,new FocalObject(""),"myworld");
		JFrame frame = new JFrame("PDL Viewer");
		frame.getContentPane().add(panel);
		printMsg("begin readchart....");
		readPertChart(panel,"images/pert.txt");
	    panel.insertAll();
	    printMsg("done readchart....");
	    
	    //Display the window.
	    frame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) {
	        // Closing this frame ends the program.
	        System.exit(0);
	      }
	    });

	    frame.pack();
	    printMsg("done pack....");
		frame.setVisible(true);
	    panel.setVisible(true);
	    printMsg("done setVis....");
	}
	
	public static void main (String[] args)
	{
	    //Schedule a job for the event-dispatching thread:
	    //creating and showing this application's GUI.
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run() {
		createAndShowGUI();
	      }
	    });	
	}

	  public static void printMsg (String msg) {
			System.out.println(SDF.format(new Date())+" "+msg);
	  }
	
	/** attempt to reconstruct the chart */
	public static void readPertChart (PertPanel panel,String filename)
	{
		// One record per line; reading stops after 20001 lines and returns early, skipping the
		// count message and printModel. IO errors are printed.
		try (BufferedReader b = new BufferedReader(new FileReader(filename))) {
		String line;
		int i = 0;
		while(( line = b.readLine()) != null) {
			panel.createPertBox(line);
			// limit number while testing and debugging
			if ( i == 20000 ) return;
			++i;
		}
		printMsg("n lines: " +i);
		panel.printModel();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints each box key with whether its cell is visible.
	 */
	private void printModel () {
		String key;
				
	    Enumeration keys = cellHash.keys();
	    while (keys.hasMoreElements()) {
		key = (String)keys.nextElement();

		boolean visible = graph.getGraphLayoutCache().isVisible(cellHash.get(key));
		System.out.println(key + " " + visible);
	    }
	}
	
	protected JButton createSpawnButtonXX ()
	{
	  // Builds a spawn button whose action opens a cloned copy of this panel.
	  Action spawnAction = new AbstractAction("Spawn", Sherpa.LoadImage("images/spawn.gif"))
	  {
	      public void actionPerformed (ActionEvent e)
	      {
		    spawnMe();
	      }
	  };
	  spawnAction.putValue(Action.SHORT_DESCRIPTION, "spawn secondary window");
		return new JButton(spawnAction);
	}
	
	final void spawnMe () 
	{
		// The clone has no trace view, and its window stays open as an independent copy of the
		// current chart.
		PertPanel newPanel = (PertPanel)clone(null);
		JFrame frame = new JFrame("PDL Viewer");
		frame.getContentPane().add(newPanel);
	    frame.addWindowListener(new WindowAdapter() {
	      public void windowClosing(WindowEvent e) {
	      }
	    });

	    frame.pack();
	    printMsg("done pack....");
		frame.setVisible(true);
	}
    
	
}
