package sherpa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGGraphicsElement;
import org.apache.batik.dom.svg.SVGOMPoint;
import org.apache.batik.dom.util.SAXDocumentFactory;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.JSVGScrollPane;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLocatable;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGRect;

import sherpa.util.StringUtil;

/**
 * A diagram panel that uses an SVG image as its diagram.
 */
public class SvgDiagramPanel extends DiagramPanel
{
	JSVGCanvas svgCanvas = null;
	SVGDocument svgDocument = null;
	Vector objectList = new Vector();
	String svgFilename = null;
	/** The document whose elements have their click listeners. */
	SVGDocument listenedDocument = null;

	private static String svgNS = "http://www.w3.org/2000/svg";
	/**
	 * Seeded with the widest opposite extremes so the first graphics element's box sets all four
	 * bounds. computeMinMaxBounds seeds them again, so each setViewBox measures the document it
	 * is given.
	 */
	float minX = Integer.MAX_VALUE;
	float minY = Integer.MAX_VALUE;
	float maxX = Integer.MIN_VALUE;
	float maxY = Integer.MIN_VALUE;
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every panel through
     * printMsg.
     */
    static SimpleDateFormat SDF = new SimpleDateFormat("hh:mm:ss a");

	/**
	 * Constructor.
	 *
	 * @param view the TraceView for which this panel is to be created.
	 * @param focalObject the focal object of this diagram.
	 * @param diagramType the diagram type (view type).
	 */
	public SvgDiagramPanel(TraceView view, FocalObject focalObject,
		int diagramType)
	{
		super(view, focalObject);

		//-------------------------------------------------------
		// Set the diagram type and derive the view type from it.
		//---------------------------------------------------------
		this.diagramType = diagramType;
		// The view type must be set before initComponents, because the toolbar's drop-down is
		// built from it.
		initViewType(diagramType);
		initComponents();
	}

	/**
	 * Initialize the view type.  If the diagram is a field object
	 * diagram, a rotatable object diagram, then the view type (e.g.
	 * x-z) and the diagram type may be different.  Otherwise the 
	 * two types are the same.
	 */
	private void initViewType(int diagramType)
	{
		//-------------------------------------------------
		// Set the viewType which has a string version of
		// the "view type", not the "diagram type".
		//-------------------------------------------------
		viewType = TREE_VIEW_TYPE;

		// A 3D object diagram starts as "XY" so that a 3D type matching none of the three checks
		// below still gets a view type.
		if( is3dObjectDiagram(diagramType) )
		{
			viewType = XY_VIEW_TYPE;

			if( diagramType == OBJECT_3D_XY_DIAGRAM )
				viewType = XY_VIEW_TYPE;
			else if( diagramType == OBJECT_3D_XZ_DIAGRAM )
				viewType = XZ_VIEW_TYPE;
			else if( diagramType == OBJECT_3D_YZ_DIAGRAM )
				viewType = YZ_VIEW_TYPE;
		}
		else if( isObjectDiagram(diagramType) )
		{
			viewType = XY_VIEW_TYPE;
		}
		else if( isFileSvgDiagram(diagramType) )
		{
			viewType = FILE_SVG_VIEW_TYPE;
		}
	}


	/**
	 * Called by the constructor to create
	 * this diagram's components.
	 */
	private void initComponents()
	{
		setLayout(new BorderLayout());
		addCenterComponent();
		add(constructToolBar(), BorderLayout.NORTH);
	}


	/**
	 * Add the center component to this panel.
	 */
	private void addCenterComponent()
	{
		// This must run before the toolbar is built: constructToolBar adds the zoom and print
		// buttons only when svgCanvas is non-null.
		addSvgCanvas();
	}


	/**
	 * Construct the toolbar for this panel.
	 */
	private JToolBar constructToolBar()
	{
		SherpaToolBar toolBar = new SherpaToolBar();

		JComboBox comboBox = createDiagramTypesDropDown(diagramType, viewType);
		if( comboBox != null )
		{
			toolBar.add(comboBox);
			toolBar.add(Box.createHorizontalStrut(5));
		}

		//--------------------------------------------------------------
		// Add the zoom and print buttons in the toolbar if the canvas
		// has been created.
		//--------------------------------------------------------------
		if( svgCanvas != null )
		{
			addZoomButtons(toolBar);
			addPrintButton(toolBar);
			addExportButton(toolBar);
		}

		// Add space between components added so far and the
		// "spawn" button which will be at the right end of the toolbar.
		toolBar.add(Box.createHorizontalGlue());

		toolBar.add(createSpawnButton());

		toolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

		return toolBar;
	}


	/**
	 * Add the zoom buttons in the given tool bar.
	 *
	 * @param toolBar the tool bar to which the zoom buttons are to be added.
	 */
	protected void addZoomButtons(JToolBar toolBar)
	{
		//------------------------
		// First the zoom-in button
		//------------------------
		ActionMap am = svgCanvas.getActionMap();
		// These are the canvas's own shared zoom actions, so the tooltip and icon set here apply
		// wherever the canvas uses these actions.
		Action a = am.get(JSVGCanvas.ZOOM_IN_ACTION);
		a.putValue(Action.SHORT_DESCRIPTION, "zoom in");
		a.putValue(Action.SMALL_ICON,
			Sherpa.LoadImage("images/zoomin.gif") );

		JButton button = new JButton(a);
		toolBar.add(button);

		//-------------------------
		// Now the zoom-out button.
		//-------------------------
		a = am.get(JSVGCanvas.ZOOM_OUT_ACTION);
		a.putValue(Action.SHORT_DESCRIPTION, "zoom out");
		a.putValue(Action.SMALL_ICON,
			Sherpa.LoadImage("images/zoomout.gif") );

		button = new JButton(a);
		toolBar.add(button);
	}


	/**
	 * Add the print button in the given tool bar.
	 *
	 * @param toolBar the tool bar to which the button is to be added.
	 */
	protected void addPrintButton(JToolBar toolBar)
	{
		Action a = new PrintAction(this);
		a.putValue(Action.SHORT_DESCRIPTION, "print");
		a.putValue(Action.SMALL_ICON,
			Sherpa.LoadImage("images/print.gif") );

		JButton button = new JButton(a);
		toolBar.add(button);
	}


	/**
	 * Add the button that writes the diagram to an SVG file.
	 *
	 * @param toolBar the tool bar to which the button is to be added.
	 */
	protected void addExportButton(JToolBar toolBar)
	{
		Action a = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportSvg();
			}
		};
		a.putValue(Action.SHORT_DESCRIPTION, "output to SVG");
		a.putValue(Action.SMALL_ICON,
			Sherpa.LoadImage("images/powpnt.gif") );

		JButton button = new JButton(a);
		toolBar.add(button);
	}


	/**
	 * Let the user choose a file, then write the diagram's document there.
	 */
	void exportSvg()
	{
		JFileChooser chooser = new JFileChooser();
		if( chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
		{
			try {
				PrintStream out = new PrintStream(chooser.getSelectedFile(), "UTF-8");
				writeXML(svgDocument, out);
				out.close();
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}


	/**
	 * Construct the SVG canvas.
	 */
	private void addSvgCanvas()
	{
		// Create and set the svgCanvas.
		svgCanvas = new JSVGCanvas();

		// The canvas is configured before any document is set, so the listeners are in place for
		// the first build.
		initSvgCanvas(svgCanvas);

		svgDocument = (SVGDocument) 
			SVGDOMImplementation.getDOMImplementation().createDocument(
				svgNS,
				"svg",
				null);

		JSVGScrollPane sp = new JSVGScrollPane(svgCanvas);
		add(sp, BorderLayout.CENTER);
	}


	/**
	 * Configure the SVG canvas: make it dynamic and add the
	 * rendering and tree building listeners.
	 *
	 * @param svgCanvas an SVG canvas.
	 */
	private void initSvgCanvas(JSVGCanvas svgCanvas)
	{
		// ALWAYS_DYNAMIC makes the canvas keep a live DOM with an UpdateManager. Click and
		// mouseover listeners need it, and so does the finishRendering queue.
		svgCanvas.setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);

		//----------------------------------------
		// Add listeners to monitor the renderer.
		//----------------------------------------
		svgCanvas.addGVTTreeRendererListener( 
			new GVTTreeRendererAdapter()
			{
				public void gvtRenderingCompleted(GVTTreeRendererEvent e)
				{
					UpdateManager um = svgCanvas.getUpdateManager();
					if (um != null)
					{
						// The UpdateManager is null when the document is not dynamic. With this
						// check, nothing is queued in that case.
						finishRendering(um);
					}
				}
			}
		);

		//------------------------------------------------------
		// Intercept the gvtBuildCompleted event.
		//------------------------------------------------------
		svgCanvas.addGVTTreeBuilderListener(
			new GVTTreeBuilderAdapter()
			{
				public void gvtBuildCompleted(GVTTreeBuilderEvent e)
				{
					// The viewBox is computed before afterLoad, so bounds come from the freshly
					// built tree. getBBox needs the graphics nodes to be built.
					setViewBox();
					afterLoad();
				}
			}
		);
	}


	private void finishRendering(UpdateManager um)
	{
		// The rendering transform is reset on the canvas's update thread, not on the listener's
		// thread. This keeps it in order with DOM changes queued there.
		um.getUpdateRunnableQueue().invokeLater(new Runnable()
		{
			public void run() 
			{
				// A scale of (1, 1) leaves the identity, so any zoom or pan the user applied is
				// dropped after each render.
				AffineTransform at = new AffineTransform();
				at.scale(1, 1);
				svgCanvas.setRenderingTransform(at);

				updateStatus("done rendering");
			}
		});	
	}


	/**
	 * Update the status text.
	 *
	 * @param msg the text to be written.
	 */
	private void updateStatus(String msg)
	{
		getSherpa().statusBar.updateNetText(msg);
	}


	/**
	 * Called once the canvas has built its document tree.
	 */
	private void afterLoad()
	{
		// Listeners go on the document the canvas actually shows. After setSVGDocument, that is
		// the one built from svgDocument.
		registerListeners(svgCanvas.getSVGDocument());
	}

	/**
	 * Force a paint of the SVG diagram.
	 */
	public void paintDiagram()
	{
		// Setting the document makes the canvas rebuild its tree. gvtBuildCompleted then fires
		// again, and setViewBox and afterLoad run again.
		svgCanvas.setSVGDocument(svgDocument);

		if( isFileSvgDiagram() )
		{
			svgCanvas.setSVGDocument(svgDocument);
		}
	}

	/**
	 * Clear the diagram.
	 */
	public void clearDiagram()
	{
		if( isObjectDiagram() )
		{
			objectList.clear();
		}
		else
		{
			svgFilename = null;
		}

		// clearDiagram replaces the document with an empty <svg> root rather than removing nodes.
		// The old document and its listeners are dropped with it.
		svgDocument = (SVGDocument) 
			SVGDOMImplementation.getDOMImplementation().createDocument(
				svgNS,
				"svg",
				null);
		paintDiagram();
	}

	/**
	 * Set the file diagram information.
	 */
	public void setFileDiagram(String filename)
	{
		this.svgFilename = filename;

		// getSVGDocument returns null when the file does not exist or cannot be read. Later calls
		// to paintDiagram or setViewBox would then act on null.
		svgDocument = getSVGDocument(filename);
	}


	/**
	 * Add an object to the SVG diagram.
	 *
	 * @param svgString either an SVG fragment starting with "<", or
	 *        "name id fragment" giving the object's name and id before
	 *        its SVG fragment.
	 */
	public void addSvgObject(String svgString)
	{
		//-----------------------------
		// Add the svgString to a list.
		//-----------------------------
		objectList.add(svgString);

		String svg = null;
		String id = null;
		String name = null;

		// Input that starts with "<" is a bare fragment. It gets no name or id, so it gets no
		// click or tooltip listeners.
		if( svgString != null && svgString.startsWith("<") ) {
			svg = getFullSvgString(svgString);
		} else {
			try {
				// The pattern splits on the first two single spaces. For example, "ouA 42 <rect
				// .../>" gives name "ouA", id "42", and the rest as the fragment.
				String regex = "(\\S*) (\\S*) (.*)";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(svgString);
				boolean found = matcher.find();
				if( found ) {
					name = StringUtil.getTrimmedString(matcher.group(1));
					id = StringUtil.getTrimmedString(matcher.group(2));
					svg = getFullSvgString(matcher.group(3));
				} else {
					System.out.println("MATCH failed: " + svgString);
				}
			}
			//-------------------------------------------------
			// The syntax is invalid, print the error message.
			//-------------------------------------------------
			catch( PatternSyntaxException pse )  {
				System.err.println(pse);
			}
		}


		if( StringUtil.isNonNull(svg) ) {
			Element svgRoot = svgDocument.getDocumentElement();

			Document doc = getDocumentForSvg(svg);
			// A malformed fragment was reported by the parser and adds nothing.
			if( doc == null )
				return;
			Element fragmentRoot = ((SVGDocument) doc).getRootElement();
			// Every top-level node of the wrapped fragment is imported.
			for( Node child = fragmentRoot.getFirstChild(); child != null;
				 child = child.getNextSibling() ) {

				// Nodes must be imported into svgDocument before they can be appended to it. The
				// deep copy brings the whole subtree with them.
				Node newNode = svgDocument.importNode(child, true);

				svgRoot.appendChild(newNode);

				//-------------------------------------------------
				// Only add onclick listeners to the elements of
				// object units that have a name and an id.
				//-------------------------------------------------
				if( name != null && id != null && newNode instanceof Element ) {
					addListeners((Element) newNode, name, id);
				}
			}
		}
	}

	/**
	 * Add onclick listeners for the given element.
	 *
	 * @param elem the element whose onclick action handler is
	 *        being specified.
	 * @param name the name of the element which is also the
	 *        object unit name.
	 * @param id the id of the ou to which this element belongs.
	 */
	public void addListeners(Element elem, String name, String id) {
		if( elem == null )
			return;

		EventTarget targ = (EventTarget) elem;
		boolean capture = false;
		EventListener listener = null;

		// The click listener is added even when both name and id are null. In that case
		// OnClickAction does nothing.
		listener = new OnClickAction(name, id);

		targ.addEventListener("click", listener, capture);

		//----------------------------------------------------------
		// The tool tip shows the name, or the id if there is no name.
		//----------------------------------------------------------
		String msg = name;
		// With no name the tooltip becomes " (id)" with a leading space, or "" when the id is also
		// null.
		if( msg == null )
		{
			msg = "";
			if( id != null )
				msg += " (" + id + ")";
		}

		listener = new ToolTipModifierAction(msg);
		targ.addEventListener("mouseover", listener, capture);

		// An empty tooltip on mouseout clears what mouseover set.
		listener = new ToolTipModifierAction("");
		targ.addEventListener("mouseout", listener, capture);
	}


	/**
	 * Get an SVG string based on the svgString passed in.  Specifically,
	 * the svgString is embedded within SVG tags so it will be a valid
	 * SVG document.
	 *
	 * @param svgString the string that will be embedded inside SVG
	 * 		tags so that the given svgString becomes a valid SVG
	 *		string.
	 */
	public String getFullSvgString(String svgString) {
		//------------------------------------------------
		// Add svg tags and the required SVG namespaces as
		// necessary so that Batik can process the document.
		//------------------------------------------------
		StringBuffer sb = new StringBuffer("<svg ");
		sb.append("xmlns=\"");
		sb.append(svgNS);
		sb.append("\" ");

		// The xlink namespace is declared so that fragments using xlink:href attributes can be
		// parsed.
		sb.append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		sb.append(">");
		sb.append(svgString);
		sb.append("</svg>");

		return sb.toString();
	}

    public void showDiagram(String objectUnitId) {
        traceView.RequestDiagram(objectUnitId);
    }

    public void showDiagramByName(String objectUnitName) {
        traceView.RequestDiagramByName(objectUnitName);
    }

    public void inspectObject(String objectUnitId) {
        traceView.RequestInspect(objectUnitId);
    }

    public void inspectObjectByName(String objectUnitName) {
        traceView.RequestInspectByName(objectUnitName);
    }

	public void showPopupMenu(String ouId, int x, int y) {
		MenuUtil.showObjectPopupMenu(traceView, this, ouId, x, y);
	}

	public void writeXML(Document doc, PrintStream out)
	{
		try {
			// Prepare the DOM document for writing
			Source source = new DOMSource(doc);

			// Prepare the output stream; transformer errors are printed.
			Result result = new StreamResult( out );

			// Write the DOM document to the stream
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		}
		catch (TransformerConfigurationException e) { System.err.println(e); }
		catch (TransformerException e) { System.err.println(e); }
	}

	public void walkDocument(Document doc)
	{
		Element root = doc.getDocumentElement();
		walkTree(root, 0);
	}

	public void walkTree(Node node, int depth)
	{
		System.out.println(depth+" ---------------"+node);
		printNode(null, node);
		System.out.println("---------------");

		NodeList nodes = node.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++){
		  Node child = nodes.item(i);
		  walkTree(child, depth+1);
		}
	}


	public void printNode(String msg, Node node)
	{
		if(msg!=null) System.out.println(msg);
		System.out.println("NAME= "+node.getNodeName());
		System.out.println("NAMESPACE= "+node.getNamespaceURI());
		System.out.println("TYPE= "+node.getNodeType());
		System.out.println("VALUE= "+node.getNodeValue());
		printAttributes(node);
		System.out.println("---------------");
	}

	/**
	 * Prints the attributes of the given Node.
   	 */
	protected void printAttributes(Node node)
	{
		NamedNodeMap attrs = node.getAttributes();
		if(attrs!=null)
		{
		 int al=attrs.getLength();
		 for(int a=0; a<al; a++)
		 {
		  Attr attr = (Attr) attrs.item(a);
		  String n = attr.getNodeName();
		  String v = attr.getNodeValue();
		  System.out.println(n+" = "+v);
		 }
		}
	}


	/**
	 * Returns the DOM attribute value for the specified node and name.
	 *
	 * @param node 	the node to check the attributes for.
	 * @param name	the attribute name.
	 */
	protected String getAttributeValue(Node node, String name)
	{
		String result = null;

		if( node != null )
		{
			NamedNodeMap attrs = node.getAttributes();

			if( attrs != null ) 
			{
				Node attr = attrs.getNamedItem(name);

				if( attr != null )
					result = attr.getNodeValue();
			}
		}

		return result;
	}


	/**
	 * Detach the node from its parent and recursively detach its children.
	 * 
	 * @param node the node that is to be entirely removed.
	 */
  	public static void removeAll(Node node)
  	{
  		// Detach from the parent
  		if(node.getParentNode()!=null)
   			node.getParentNode().removeChild(node);

  		// Strip children, last first since each removal shrinks the list
  		NodeList children = node.getChildNodes();
  		// Children are removed from last to first, because the live NodeList shrinks as each child
  		// detaches.
  		for(int i=children.getLength()-1; i>=0; i--)
   			removeAll(children.item(i));
 	} 


	public static void printMsg(String msg)
	{
			System.out.println(SDF.format(new Date()) + " " + msg);
	}


    /**
     * Returns the SVGDocument parsed from the given file.
     *
     * @param uri the file name.
     */
    public SVGDocument getSVGDocument(String uri)
	{
		String svgParser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory df
            = new SAXSVGDocumentFactory(svgParser, true);

		try 
		{
			File svgFile = new File(uri);
			if( svgFile.exists() ) {
				// SAXSVGDocumentFactory is given a URL string, so the file path is turned into a
				// file: URL first.
				return (SVGDocument) df.createDocument(svgFile.toURL().toString());
			}
			System.err.println("File not found: " + uri);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
    }


    /**
	 * Create a new document from an SVG string.
	 */
	public static Document getDocumentForSvg(String svgString)
	{
		String XML_PARSER = XMLResourceDescriptor.getXMLParserClassName();
		DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
		SAXDocumentFactory df = new SAXDocumentFactory(impl, XML_PARSER, false);

		Document doc = null;

		try {
			// The parser is built with validation off, so a malformed fragment surfaces here only
			// as an exception.
			doc = df.createDocument(svgNS, "svg", null, new StringReader(svgString));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return doc;
	}


	public void addOnclicks(Document doc)
	{
		Element svgRoot = doc.getDocumentElement();
		addOnclicks(svgRoot);
	}


	public void addOnclicks(Node node)
	{
		String id = getNodeId(node);
		if (id != null) 
		{
			// apply onclick to every element that has an id
			Element elem = (Element)node;
			// addOnclicks passes the element id as the name and null as the id. A click then goes
			// through showDiagramByName with that id value.
			addListeners(elem, id, null);
		}

		// process children 
		NodeList children = node.getChildNodes();
        for(int g=0; g<children.getLength(); g++) 
		{
				Node child = children.item(g);
				addOnclicks(child);
        }  // next child
	}


	private String getNodeId(Node node)
	{
		String id = null;
		NamedNodeMap attrs = node.getAttributes();
		if(attrs != null)
		{
			int al=attrs.getLength();
			for(int a=0; a<al; a++)
			{
				Attr attr = (Attr) attrs.item(a);
				String n = attr.getNodeName();
				// The attribute name is compared ignoring case, so "ID" and "Id" also count as
				// ids.
				if (n.equalsIgnoreCase("id"))
				{
					id = attr.getNodeValue();
					break;
				}
			}
		}

		return id;
	}


	/**
	 * If the document has no viewBox, add one (with width and height)
	 * covering the bounds of its graphics plus a padding.
	 */
	public void setViewBox() {
		Element svgRoot = svgDocument.getDocumentElement();
		String viewAttr = svgRoot.getAttributeNS(null, "viewBox");
		// A viewBox already in the document is kept untouched. Bounds are derived only when it is
		// missing or empty.
		if( StringUtil.isEmptyString(viewAttr) ) {
			computeMinMaxBounds(svgDocument);
			// A document whose graphics are not built yet has no bounds; its own build sets
			// the viewBox.
			if( minX > maxX )
				return;
			// The 20-unit pad is added on each side. For example, bounds 0..100 become -20..120,
			// so width is 140.
			float pad = 20;
			minX = minX - pad;
			maxX = maxX + pad;
			minY = minY - pad;
			maxY = maxY + pad;
			float diffX = maxX - minX;
			float diffY = maxY - minY;
			// The SVG viewBox format is the origin followed by the width and height.
			svgRoot.setAttributeNS(null, "viewBox", minX + " " + minY + " " + diffX + " " + diffY);
			// The width and height are the padded extent, so with the values above both become
			// "140.0".
			svgRoot.setAttributeNS(null, "width", "" + diffX);
			svgRoot.setAttributeNS(null, "height", "" + diffY);
		}
	}


	/**
	 * Compute the min-max bounds of all graphics elements of the
	 * given document into minX, minY, maxX and maxY.
	 *
	 * @param	doc	the document to measure.
	 */
	private void computeMinMaxBounds(Document doc)
	{
		Element root = doc.getDocumentElement();
		minX = minY = Integer.MAX_VALUE;
		maxX = maxY = Integer.MIN_VALUE;
		computeBounds(root, 0);
	}


	public void computeBounds(Node node, int depth) 
	{
		if (node instanceof SVGGraphicsElement)
		{
			SVGRect sbbRect = ((SVGGraphicsElement)node).getBBox();
			// Elements with no SVG context, or no box from it, are skipped. This covers nodes not
			// in the rendered tree, so they do not drag the bounds to 0.
			if (sbbRect != null && ((SVGGraphicsElement)node).getSVGContext() != null &&
				((SVGGraphicsElement)node).getSVGContext().getBBox() != null)
			{
				float gvt_minx = sbbRect.getX();
				float gvt_miny = sbbRect.getY();
				float gvt_width = sbbRect.getWidth();
				float gvt_height = sbbRect.getHeight();
				// Box edges are stored as x + width. For example, x=10 and width=100 give
				// maxX=110.
				float gvt_maxx = gvt_minx+gvt_width;
				float gvt_maxy = gvt_miny+gvt_height;
			
				if (gvt_minx < minX) minX = gvt_minx;
				if (gvt_miny < minY) minY = gvt_miny;
				if (gvt_maxx > maxX) maxX = gvt_maxx;
				if (gvt_maxy > maxY) maxY = gvt_maxy;
			}
		}
			  
		NodeList children = node.getChildNodes();
		for(int g=0; g<children.getLength(); g++) 
		{
				Node child = children.item(g);
				// recurse into this node
				computeBounds(child, depth+1);
		}  // next child
	}


	/**
	 * Register any listeners with the given SVG document.
	 *
	 * @param svgDoc the SVG document to which any listeners are
	 *          are to be added.
	 */
	public void registerListeners(SVGDocument svgDoc)
	{
		// A document built again by another paint keeps the listeners it has.
		if( isFileSvgDiagram() && svgDoc != listenedDocument )
		{
			listenedDocument = svgDoc;
			addOnclicks(svgDoc);
		}
	}


	/**
	 * Print the bounding box of the given element in canvas coordinates.
	 */
	public void highlightElement(Element elem) {
		if( elem != null )
		{
			//--------------------------------------------------
			// The target element that needs to be highlighted.
			//--------------------------------------------------
			SVGRect outerRect = ((SVGLocatable) elem).getBBox();
			// The box is first truncated to ints in user space and then mapped by the current
			// rendering transform, so zoom and pan are applied to it.
			Shape viewRect = svgCanvas.getRenderingTransform().
				createTransformedShape(new Rectangle(
					(int) outerRect.getX(),
					(int) outerRect.getY(),
					(int) outerRect.getWidth(),
					(int) outerRect.getHeight())
				);

			System.out.println("BB=" + viewRect.getBounds());
		}
	}


	/**
	 * Add a yellow-stroked rectangle around the element to its nearest
	 * enclosing group, with x and y based on the group's coordinates.
	 */
	public void highlightElement2(Element elem) {
		System.out.println("highlightElement e=" + elem);
		if( elem == null )
			return;

		Node node = elem;
		Element groupNode = elem;
		// The loop climbs parents until it finds a <g>; above the root element there is none.
		while( groupNode != null && ! groupNode.getNodeName().equals("g")) {
			Node parent = groupNode.getParentNode();
			groupNode = (parent instanceof Element) ? (Element) parent : null;
		}
		System.out.println("group " + groupNode);
		if( groupNode == null )
			return;

		// The target element that needs to be highlighted.
		SVGRect elemRect = ((SVGLocatable) elem).getBBox();
		int eleX, eleY, rectWidth, rectHeight;
		eleX   = (int) elemRect.getX();
		eleY   = (int) elemRect.getY();
		rectWidth  = (int) elemRect.getWidth();
		rectHeight = (int) elemRect.getHeight();

		SVGPoint startPt = new SVGOMPoint(eleX, eleY);
		// The box origin is moved into the group's coordinate space. This places the new rectangle
		// correctly inside the group.
		SVGPoint pt = startPt.matrixTransform(((SVGLocatable) node).
			getTransformToElement((SVGElement) groupNode));
		int newX = (int) pt.getX();
		int newY = (int) pt.getY();
		System.out.println("x= " + eleX + " Y= " + eleY + 
			"width=" + rectWidth + " height=" + rectHeight);
		System.out.println("NEWx= " + newX + " Y= " + newY + 
			"width=" + rectWidth + " height=" + rectHeight);

		Element highlightNode = svgCanvas.getSVGDocument().
			createElementNS(svgNS, "rect");
		// SVG attributes are in no namespace, as in createRectangle.
		highlightNode.setAttributeNS(null, "x", "" + newX);
		highlightNode.setAttributeNS(null, "y", "" + newY);
		highlightNode.setAttributeNS(null, "width", "" + rectWidth);
		highlightNode.setAttributeNS(null, "height", "" + rectHeight);
		highlightNode.setAttributeNS(null, "stroke", "yellow");
		groupNode.appendChild(highlightNode);
	}


	/**
	 * Create a small SVG document containing a single rectangle.
	 *
	 * @return the newly-created SVG document.
	 */
	private Document createSVGDocument()
	{
		//---------------------------------------------------------
		// Create a generic document that has no SVG elements yet.
		//---------------------------------------------------------
		Document doc = SVGDOMImplementation.getDOMImplementation().
			createDocument(svgNS, "svg", null);

		//--------------------------------------
		// Add the svg stuff - width/height etc.
		//--------------------------------------
		Element svgRoot = doc.getDocumentElement();
			
		svgRoot.setAttributeNS(null, "width", "400");
		svgRoot.setAttributeNS(null, "height", "450");
		svgRoot.setAttributeNS(null, "viewBox", "0 0 400 450");

		Element rect  = createRectangle(
			doc,
			null, //name
			null, //id
			10,   //x
			20,   //y
			100,  //width
			50    //height
		);

		svgRoot.appendChild(rect);

		return doc;
	}


	/**
	 * Create a rectangle whose coordinate values are integers.
	 *
	 * @param svgDoc the svg document to which this rectangle element
	 *		is to be added.
	 * @param x the x coordinate for the top left corner of the rectangle.
	 * @param y the y coordinate for the top left corner of the rectangle.
	 * @param width the width of the rectangle.
	 * @param height the height of the rectangle.
	 *
	 * @return the rectangle that was created.
	 */
	private Element createRectangle(
		Document svgDoc,
		String name,
		String id,
		int x,
		int y,
		int width,
		int height)
	{
		// The numbers are written in base 10 so they become plain SVG attribute strings.
		return createRectangle(
			svgDoc,
			name,
			id,
			Integer.toString(x, 10),
			Integer.toString(y, 10),
			Integer.toString(width, 10),
			Integer.toString(height, 10));
	}


	/**
	 * Create a rectangle whose coordinate values are given as strings.
	 */
	private Element createRectangle(
		Document svgDoc,
		String name,
		String id,
		String x,
		String y,
		String width,
		String height)
	{
		Element rect = svgDoc.createElementNS(svgNS, "rect");
		if( id != null )
			rect.setAttributeNS(null, "id", id);
		rect.setAttributeNS(null, "x", x);
		rect.setAttributeNS(null, "y", y);
		rect.setAttributeNS(null, "width", width);
		rect.setAttributeNS(null, "height", height);
		String style = "fill: white; " +
			"fill-opacity: 1; " +
			"stroke: black;";
		rect.setAttributeNS(null, "style", style);

		//---------------------------------------------------------
		// If the name/id is an ou name/id, then add onclick event.
		//---------------------------------------------------------
		addListeners(rect, name, id);

		return rect;
	}


	/**
	 * Return a panel which is a copy of this panel in status.
	 *
	 * @param traceView the trace view to which the spawned diagram
	 *				panel will be added.
	 */
    public SherpaPanel clone(TraceView traceView)
	{
		// diagramType is passed for both type arguments, so the clone has the same diagram and
		// view type.
		SherpaPanel sp = DiagramPanelFactory.createDiagramPanel(
			traceView, getFocalObject(), diagramType, diagramType);

		if( isObjectDiagram() )
		{
			cloneObjectDiagram((SvgDiagramPanel) sp);
		}
		else if( isFileSvgDiagram() )
		{
			cloneFileDiagram((SvgDiagramPanel) sp);
		}

		return sp;
	}


	/**
	 * Clone this object diagram panel into the given panel.
	 *
	 * @param sdp the diagram panel into which this diagram panel is
	 *		copied.
	 */
 	private void cloneObjectDiagram(SvgDiagramPanel sdp)
	{
		// For every object in this diagram, add it.
		for( Enumeration it = objectList.elements();
			it.hasMoreElements(); ) {
			// Each fragment is replayed through addSvgObject, so the clone rebuilds its own nodes
			// and listeners. It does not share the nodes of this document.
			sdp.addSvgObject((String) it.nextElement());
		}

		sdp.paintDiagram();
	}


	/**
	 * Clone this svg file diagram panel into the given panel.
	 *
	 * @param sdp the diagram panel into which this diagram panel is
	 *		copied.
	 */
 	protected void cloneFileDiagram(SvgDiagramPanel sdp)
	{
		// A cleared diagram has no file; the copy stays empty as well.
		if( svgFilename != null )
			sdp.setFileDiagram(svgFilename);
		sdp.paintDiagram();
	}


	/**
	 * EventListener that sets the canvas tool tip.
	 */
	public class ToolTipModifierAction
		implements EventListener
	{
		private String toolTip = "";

		public ToolTipModifierAction(String msg)
		{
			toolTip = msg;
		}

		public void handleEvent(Event evt)
		{
			// Propagation stops so that enclosing elements with their own listeners do not
			// overwrite the tooltip.
			evt.stopPropagation();

			// Display the new tool tip.
			svgCanvas.setToolTipText(toolTip);
		}

	}


	/**
	 * Action when a user clicks on an object diagram.
	 */
	public class OnClickAction
		implements EventListener
	{
		private String name = null;
		private String id = null;

		public OnClickAction(String name, String id)
		{
			this.name = name;
			this.id = id;
		}

		public void handleEvent(Event evt)
		{
			// Propagation stops so that only the innermost element with a listener handles the
			// click.
			evt.stopPropagation();

			//---------------------------------------------------------
			// If the name/id is an ou name/id, then call specific 
			// methods.
			//---------------------------------------------------------
			if( this.id != null )
			{
				//-------------------
				// Popup menu here.
				//-------------------
				if( ((MouseEvent) evt).getButton() == 2 ) // right button
				{
					showPopupMenu(id,
						((MouseEvent) evt).getClientX(),
						((MouseEvent) evt).getClientY());

					repaint();
				}
				else // other buttons
				{
					showDiagram(this.id);
				}
			}
			else if( this.name != null )
			{
				showDiagramByName(name);
			}
		}
	}

	/**
	 * Print the diagram that is currently in view.
	 */
	public static class PrintAction 
		extends AbstractAction
	{
		final SvgDiagramPanel panel;

		public PrintAction(SvgDiagramPanel panel)
		{
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) 
		{
			if (panel.svgCanvas != null) 
			{
				final SVGDocument document =
					panel.svgCanvas.getSVGDocument();

				// Printing runs on its own thread, so the page and printer dialogs and the
				// transcoding do not block the Swing event thread.
				Thread t = new Thread() {
					public void run() {
						// The document is printed again from its URL; a diagram built in memory has
						// none and is printed from its DOM.
						String uri = document.getURL();
						String fragment = panel.svgCanvas.getFragmentIdentifier();
						if( fragment != null ) {
							// The fragment identifier is appended so that the print shows the same
							// view as the canvas.
							uri = uri + "#" + fragment;
						}
						PrintTranscoder pt = new PrintTranscoder();

						// No parser hint: the transcoder asks XMLResourceDescriptor itself, which
						// names none with Batik 1.7, and a null hint is refused.
						pt.addTranscodingHint(PrintTranscoder.KEY_SHOW_PAGE_DIALOG, Boolean.TRUE);
						pt.addTranscodingHint(PrintTranscoder.KEY_SHOW_PRINTER_DIALOG, Boolean.TRUE);

						TranscoderInput ti = (document.getURL() == null)
							? new TranscoderInput(document) : new TranscoderInput(uri);
						
						pt.transcode(ti, null);

						try {
							pt.print();
						} catch (PrinterException pe) {
							System.err.println(pe);
						}
					}
				};  // Thread
				t.start();
			}
      	}

	}

}
