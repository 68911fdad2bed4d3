/*
 * Shows inspection results for focal objects as HTML in a read-only text pane, under a tool bar
 * with Hide null and Verbose check boxes. Refreshing empties the document and asks the TraceView
 * for an inspection. The row methods add to the table element stored by openInspectTable, so they
 * work only after it has been called for the current document. Object references in values become
 * links, and a terse value also gets a link on its slot name. A shared handler remembers the link
 * under the mouse and turns clicks into agenda, procedure, slot, new-view or popup-menu requests.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import sherpa.util.StringUtil;

import lantatix.LantaTix;

// Inspect display: shows the slots and values of the focal objects as HTML.
public class InspectPanel extends SherpaPanel {
    private boolean verbose = true;
    private boolean hideNull = true;
    /**
     * When true, addSlotValue never makes the slot name a link, even for terse values.
     */
    private boolean isSlotInspect = false;
    private JTextPane insArea = null;
    private JScrollPane insScroll = null;
    private InspectToolBar inspectToolBar = null;
    /**
     * The TABLE element found by openInspectTable; addSlotValue and addAsTableRow insert their
     * rows before its end, so it must point into the current document.
     */
    private Element tableElement = null;
    /**
     * Starts every slot link, so the click handler can tell slot links from plain object-name
     * hrefs.
     */
    private static final String slotHrefPrefix = "OBJECTSLOT:";

    /**
     * Creates no child components; clone relies on this and calls init itself afterwards.
     */
    public InspectPanel(TraceView view) {
	super(view);
    }
    public InspectPanel(TraceView view,
			FocalObject focalObject, String title) {
	super(view, focalObject);
	initSimple(title);
    }
    public InspectPanel(TraceView theView,
			Vector objectVector, String title) {
	super(theView, objectVector);
	initSimple(title);
    }

    private void initSimple(String title) {
        // The starting check box states come from the Sherpa settings, not from any other panel.
        init(title, createHTMLDocument(), getSherpa().isHideNullInspect(), getSherpa().isVerboseInspect());
    }

    private void init(String title, StyledDocument document, 
		      boolean hideNull, boolean verbose) {
        setLayout(new BorderLayout());
        initComponents(document, title, hideNull, verbose);
    }

    public void setIsSlotInspect(boolean isSlot) {
	isSlotInspect = isSlot;
    }

    public boolean isSlotInspect() {
	return (isSlotInspect);
    }

    protected HTMLDocument createHTMLDocument() {
	return new HTMLDocument();
    }

    public void setFont(Font font) {
	super.setFont(font);
	// The guard covers calls made before initComponents has created the text pane, as with the
	// one-argument constructor.
	if (insArea != null) {
	    setFont(insArea, font);
	}
    }

    /**
     * Restyles through rules added to the pane's HTMLEditorKit style sheet rather than through
     * Component.setFont, so the HTML body text follows the chosen size and family.
     */
    public void setFont(JTextPane textPane, Font fontToUse) {
	if (textPane != null) {
	    HTMLEditorKit htmlEdKit = (HTMLEditorKit)textPane.getEditorKit();
	    StyleSheet sheet = htmlEdKit.getStyleSheet();

	    // Main body doc class style.  
	    String docStyle = "body {font-size : " + fontToUse.getSize() + "pt; }";
	    sheet.addRule(docStyle);
	    docStyle = "body {font-family : " + fontToUse.getFamily() + "; }";
	    sheet.addRule(docStyle);

 	    sheet.addRule("a {text-decoration:none;}");
	}
    }

    private void initComponents(StyledDocument inspectDocument, String title, boolean hideNull, boolean verbose) {
	initToolBar(hideNull, verbose);
	// enable text antialiasing through the graphics passed to paint
	insArea = new JTextPane(inspectDocument) {
		public void paint(Graphics g) {
		    Graphics2D g2D = (Graphics2D)g;
		    g2D.setRenderingHint(RenderingHints.
					KEY_TEXT_ANTIALIASING,
					RenderingHints.
					VALUE_TEXT_ANTIALIAS_ON);
		    super.paint(g);
		}
	};
	insArea.setContentType("text/html");
	insArea.setEditable(false);
	// One handler serves both roles: hyperlink events record the link under the mouse, and the
	// mouse listener added below reads it on click, so both registrations are needed.
	MyHyperlinkHandler linkHandler = new MyHyperlinkHandler(traceView);
	insArea.addHyperlinkListener(linkHandler);
	insScroll = new JScrollPane(insArea);
	
	insArea.setBackground(SherpaUIDefaults.getColor("Sherpa.inspect.background"));
	setFont(insArea, traceView.getCurrentFont());
	insArea.addMouseListener(linkHandler);
    	add(insScroll, BorderLayout.CENTER);
    }

    /**
     * Copies both check box states into the Sherpa settings before refreshing, because
     * refresh(false) builds its request from those settings.
     */
    public void refreshHideNullVerbose() {
	Sherpa sherpa = getSherpa();
	sherpa.setInspectHideNull(inspectToolBar.getHideNull());
	sherpa.setInspectVerbose(inspectToolBar.getVerbose());
	refresh(false);
    }

    /**
     * The document is emptied first, and the request refills it for the page's own focal objects.
     */
    public void refresh(boolean updateCheckBoxes) {
	clearDocument();
	Sherpa sherpa = getSherpa();
	if (updateCheckBoxes) {
	inspectToolBar.setHideNull(sherpa.isHideNullInspect());
	inspectToolBar.setVerbose(sherpa.isVerboseInspect());
	}
	// Only verbose is written back here; the request below takes hide-null from the Sherpa
	// settings, so with updateCheckBoxes false an unsynced Hide null box is ignored.
	sherpa.setInspectVerbose(inspectToolBar.getVerbose());
	traceView.RequestInspect(this, getFocalObjects(),
				 sherpa.isHideNullInspect(),
				 sherpa.isVerboseInspect());
    }

    public void openInspectTable() {
	HTMLDocument document = (HTMLDocument) insArea.getDocument();
	// The new TABLE goes after the paragraph that holds the last offset, so it lands at the end of
	// the document.
	Element pEl = document.getParagraphElement(document.getLength());

	try {
	    document.insertAfterEnd(pEl, "<TABLE cellpadding=\"1\" cellspacing=\"0\">");
	} catch (IOException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        } catch (BadLocationException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
	// Walks up from the character element at the end, the one the new TABLE holds, to that
	// TABLE; if none is found, tableElement ends up null.
	Element el = document.getCharacterElement(document.getLength());
	while(el != null) {
	    AttributeSet atts = el.getAttributes();
	    Object name = atts.getAttribute(StyleConstants.NameAttribute); 
	    if(name == HTML.Tag.TABLE) {
		break;
	    }
	    else el = el.getParentElement();
	}
	tableElement = el;
    }

    /**
     * Example: "(a b c ...)" counts as terse; "(a b c)" does not.
     */
    private boolean isTerseValue(String value) {
	// if we get '...)', then assume a terse value.
	if (value.endsWith("...)")) return true;
	else return false;
    }

    public void addSlotValue(String objectId, String slotName, String slotValue) {
	HTMLDocument document = (HTMLDocument) insArea.getDocument();
	StringBuffer htmlBuf = new StringBuffer();
	htmlBuf.append("<TR>");
	htmlBuf.append("<TD nowrap valign=\"top\" align=\"right\">");
	// The slot name is linked only for a terse value outside slot-inspect mode, so a click can ask
	// for that slot's full value.
	appendSlot(htmlBuf, objectId, slotName, 
	  isSlotInspect ? false : isTerseValue(slotValue));
	htmlBuf.append("</TD>");
	htmlBuf.append("<TD>");
	appendValue(htmlBuf, slotValue);
	htmlBuf.append("</TD>");
	htmlBuf.append("</TR>");
	try {
	    // Each slot becomes a right-aligned name cell and a value cell. If the insert fails, the
	    // error goes to LantaTix.Mark and the row is not shown.
	    document.insertBeforeEnd(tableElement, htmlBuf.toString());
        } catch (IOException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        } catch (BadLocationException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
    }

    public void addHR() {
	addAsTableRow("<HR>");
    }

    public void appendTextMsg(String textMsg, boolean breakFirst) {
	if (breakFirst) addAsTableRow("<BR>" + textMsg);
	else addAsTableRow(textMsg);
    }

    private void addAsTableRow(String htmlStr) {
	HTMLDocument document = (HTMLDocument) insArea.getDocument();
	// COLSPAN 2 makes the message span both the name and value columns.
	htmlStr = "<TR><TD COLSPAN=\"2\">" + htmlStr + "</TD></TR>";
	try {
	    document.insertBeforeEnd(tableElement, htmlStr);
        } catch (IOException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        } catch (BadLocationException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
    }

    public void closeInspectTable() {
	try {
	    HTMLDocument document = (HTMLDocument) insArea.getDocument();
	    Element pEl = document.getParagraphElement(document.getLength());
	    // Appends the closing tag after the last paragraph element, mirroring the open step in
	    // openInspectTable.
	    document.insertAfterEnd(pEl, "</TABLE>");
        } catch (IOException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        } catch (BadLocationException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
    }

    public void printHR() {
	try {
	    HTMLDocument document = (HTMLDocument) insArea.getDocument();
	    // Unlike addHR, this writes outside the table, after the last character element.
	    document.insertAfterEnd(document.getCharacterElement(document.getLength()), "<BR><HR>");
        } catch (Exception e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
    }


    // simple version that doesn't deal with table
    public void appendTextMsgX(String textMsg) {
	try {
	    HTMLDocument document = (HTMLDocument) insArea.getDocument();
	    document.insertAfterEnd(document.getCharacterElement(document.getLength()), textMsg + "<BR>");
        } catch (IOException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        } catch (BadLocationException e) {
	    LantaTix.Mark("Text Area: " + e.getMessage());
        }
    }

    private String constructSlotHref(String objectId, String slotName) {
	// Example: object "obj1" and slot "agenda" give "OBJECTSLOT:obj1.agenda", which the two
	// parsers below split again.
	return slotHrefPrefix + objectId + "." + slotName;
    }

    private static boolean isSlotHref(String link) {
	if (link == null) return false;
	if ((link.startsWith(slotHrefPrefix))) return true;
	else return false;
    }

    // returns the object ID in the slot link. returns empty string ""
    // if inappropriate format
    private static String getSlotHrefObjectID(String link) {
	// Splits at the first ':' and the first '.', so for "OBJECTSLOT:obj1.agenda" it returns
	// "obj1"; an ID that contains a dot is cut at that dot.
	if (link != null) {
	    int objColon = link.indexOf(":");
	    int objDot = link.indexOf(".");
	    if ((objColon != -1) && (objDot != -1)) {
		return (link.substring(objColon+1, objDot));
	    }
	}
	return ("");
    }
    
    // returns slot name in the slot link. Returns empty string ""
    // if inappropriate format
    private static String getSlotHrefSlot(String link) {
	if (link != null) {
	    int objDot = link.indexOf(".");
	    // At least two characters must follow the dot: "OBJECTSLOT:o.ab" gives "ab", but a
	    // one-letter slot such as "OBJECTSLOT:o.x" gives "".
	    if ((objDot != -1) && (objDot < (link.length() -2))) {
		return (link.substring(objDot+1));
	    }
	}
	return ("");
    }

    private void appendSlot(StringBuffer htmlBuf, String objectId, String slot, 
			    boolean isTerseValue) {
	String href;
	// Drops one trailing ':' because ":&nbsp;" is added after the name. The name is shown in upper
	// case, but the href keeps the original case.
	if (slot.endsWith(":")) slot = slot.substring(0, slot.length()-1);
	htmlBuf.append("<B>");
	if (isTerseValue) {
	    // make link to slot.
	    href = constructSlotHref(objectId, slot);
	    htmlBuf.append("<A HREF=\"" + href + "\">");
	}
	htmlBuf.append(slot.toUpperCase());
	if (isTerseValue) {
	    htmlBuf.append("</A>");
	}
	htmlBuf.append(":&nbsp;");
	htmlBuf.append("</B>");
    }

    // turns each #{name chunk in the value into a link to that object
    private void appendValue(StringBuffer htmlBuf, String value) {
	try {
	    Matcher matcher;
	    // Group 1 is the name after "#{", made of letters, digits, '_' and '-', and it may be
	    // empty.
	    Pattern pattern = Pattern.compile("#\\{([a-zA-Z0-9_-]*)");
	    matcher = pattern.matcher(value);
	    String objName = "";
	    int start = -1, end = -1, totalEnd = 0;
	    while(matcher.find()) {
		start = matcher.start(1);
		end = matcher.end(1);
		if (totalEnd < start) {
		    // start-2 skips the "#{" itself. Example: for "x #{obj1 y", group 1 spans 4 to 8, so
		    // "x " is copied, then " {" and a link for obj1 are added, then " y". Text between
		    // matches is escaped through StringUtil.
		    StringUtil.appendHTMLString(htmlBuf, value.substring(totalEnd, start-2));
		}
		htmlBuf.append(" {");
		objName = value.substring(start, end);
		// The href is the bare object name with no slot prefix, so a click sends it to
		// RequestNewView.
		htmlBuf.append("<A HREF=\"" + objName + "\">");
		StringUtil.appendHTMLString(htmlBuf, value.substring(start, end));
		htmlBuf.append("</A>");
		// totalEnd marks how far the value has been copied; each match starts at least two
		// characters later, so no text is copied twice.
		totalEnd = end;
	    }
	    if (totalEnd < value.length()) {
		StringUtil.appendHTMLString(htmlBuf, value.substring(totalEnd));
	    }
	}
	catch(PatternSyntaxException pse) {
	    System.out.println(pse);
	}
    }

    private void initToolBar(boolean hideNull, boolean verbose) {
	inspectToolBar = new InspectToolBar(this, hideNull, verbose);
	add(inspectToolBar, BorderLayout.NORTH);
    }

    public int getDocLength() {
	return insArea.getDocument().getLength();
    }

    public JTextPane getTextPane() {
	return insArea;
    }

    public JScrollPane getScrollPane() {
	return insScroll;
    }

    /**
     * Starts a fresh document: removing the text would leave the tables of the last display, and
     * the next openInspectTable would nest its table in them. Any error is only reported through
     * Mark.
     */
    public void clearDocument() {
	try {
	    // A new default document from the kit replaces the old one instead of having its text
	    // removed; the table element of the old document is no longer in the pane.
	    insArea.setDocument(insArea.getEditorKit().createDefaultDocument());
	} catch (Exception e) {
	    LantaTix.Mark(e.getMessage());
	}
    }

    public String getTitle() {
	String title;
	// A single focal object ID takes precedence; otherwise the focal vector is described, and with
	// no focal objects the title is empty.
	String objId = getFocalObjectID();
	if (objId != null) {
            title = "Inspect: " + objId;
	} else {
	    Vector objVector = getFocalObjects();
	    if (objVector != null && objVector.size() > 0) {
              title = "Inspect: " + getMultipleObjectDesc(objVector);
	    } else {
		title = "";
	    }
	}
	return title;
    }

    public JComponent getFindFocusComponent() {
	return insArea;
    }

    // clone is not a true clone. it only contains the current document text
    public SherpaPanel clone(TraceView traceView) {
	// The clone shares the focal objects and check box states, and uses the tool tip as its title.
	// It copies the current HTML text through getText and setText instead of asking for a new
	// inspection, so it is a snapshot that later rows do not reach.
	InspectPanel clone = new InspectPanel(traceView);
        clone.copyFocalObjects(this);
	HTMLDocument document = (HTMLDocument)
	    (new HTMLEditorKit()).createDefaultDocument();
	clone.init(getToolTip(), document, this.inspectToolBar.getHideNull(), this.inspectToolBar.getVerbose());
	clone.insArea.setText(insArea.getText());
	return clone;
    }

    private StyledDocument copyDocument(StyledDocument document) {
	try {
	    // Makes a deep copy by serializing to a byte array and reading it back; if either step
	    // throws, the stack trace is printed and the same document is returned.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(baos);
	    oos.writeObject(document);
	    oos.close();
	    
	    ByteArrayInputStream bais = 
		new ByteArrayInputStream(baos.toByteArray());
	    ObjectInputStream ois = new ObjectInputStream(bais);
	    return ((StyledDocument)ois.readObject());
	}
	 catch (Exception e) {
	     e.printStackTrace();
	     return (document);
	 }
    }

    public boolean resetFocalObjects(Vector objectVector) {
	// An empty vector returns false and leaves the document and request untouched. Otherwise the
	// request uses the check boxes, not the Sherpa settings.
	if (objectVector.size() > 0) { 
	    clearDocument();
	    traceView.RequestInspect(this, objectVector, 
				     inspectToolBar.getHideNull(),
				     inspectToolBar.getVerbose());
	    return (true);
	} else {
	    return (false);
	}
    }

    public boolean requestNewView(String command) {
	traceView.RequestInspect(command);
	return (true);
    }

    public void updateWithWrapper(Vector objectVector, String wrapper) {
	clearDocument();
	// Same as a reset, but passes the wrapper through to the TraceView with the request.
	traceView.RequestInspectWithWrapper(this, objectVector,
		       inspectToolBar.getHideNull(),
		       inspectToolBar.getVerbose(),
					    wrapper);
    }

    /**
     * Tracks the hyperlink under the mouse and responds to mouse clicks
     * on it.
     */
    public static class MyHyperlinkHandler extends MouseAdapter 
	implements HyperlinkListener { 
	private TraceView traceView;
	/**
	 * The description of the link under the mouse, or null when none is; set only by
	 * hyperlinkUpdate.
	 */
	private String link = null;

	public MyHyperlinkHandler(TraceView traceView) {
	    super();
	    this.traceView = traceView;
	}

	public void mouseClicked(MouseEvent e) {
	    String objectName = link;
	    // A right click always opens the object popup, even with no link under the mouse, in which
	    // case a null name is passed.
	    if (SwingUtilities.isRightMouseButton(e)) {
		MenuUtil.showObjectPopupMenu(traceView, 
					     e.getComponent(),
					     objectName, e.getX(),
					     e.getY());
	    } else {
		if (objectName != null) {
		    if (isSlotHref(objectName)) {
			String objId = getSlotHrefObjectID(objectName);
			String slot = getSlotHrefSlot(objectName);
			// Slot names are compared ignoring case: "agenda" and "procedures" open their own
			// views, and any other slot, or "" when parsing fails, is inspected on its own.
			if (slot.equalsIgnoreCase("agenda")) {
			    traceView.RequestAgenda(objId);
			} else if (slot.equalsIgnoreCase("procedures")) {
			    traceView.RequestPdl(objId);
			} else {
			    traceView.RequestInspect(objId, slot);
			}
		    } else {
			traceView.RequestNewView(objectName);
		    }
		}
	    }
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
	    // remember the link under the mouse for mouseClicked
	    String objectName = e.getDescription();
	    // ACTIVATED is ignored because mouseClicked already handles clicks; only ENTERED and
	    // EXITED change the remembered link.
	    if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		//do nothing for now.
	    } else if(e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
	    	link = objectName;
	    }
	    else if(e.getEventType() == HyperlinkEvent.EventType.EXITED) {
	    	link = null;
	    }
	}
    };

    static class InspectToolBar extends SherpaToolBar {
	JCheckBox hideNullCB;
	JCheckBox verboseCB;
	Action redisplayAction;
	private final InspectPanel inspectPanel;

	public InspectToolBar(InspectPanel inspectPanel, boolean hideNull, 
			      boolean verbose) {
	    this.inspectPanel = inspectPanel;
	    initToolBar(hideNull, verbose);
	}

	public boolean getHideNull() {
	    return (hideNullCB.isSelected());
	}

	public boolean getVerbose() {
	    return (verboseCB.isSelected());
	}

	public void setHideNull(boolean state) {
	    hideNullCB.setSelected(state);
	}

	public void setVerbose(boolean state) {
	    verboseCB.setSelected(state);
	}

	private void initToolBar(boolean hideNull, boolean verbose) {
	    // Both boxes use HideNullVerboseAction, so toggling either one stores its state in the
	    // Sherpa settings and redisplays.
	    hideNullCB = new JCheckBox(new HideNullVerboseAction(this, "Hide null"));
	    hideNullCB.setSelected(hideNull);
	    verboseCB = new JCheckBox(new HideNullVerboseAction(this, "Verbose"));
	    verboseCB.setSelected(verbose);
	    redisplayAction = new ToolBarAction("Redisplay", "redisplay") {
		public void actionPerformed(ActionEvent e) {
		    TraceView traceView = 
			SherpaToolBar.getTraceView(e);
		    
		    InspectPanel inspectPanel = 
			(InspectPanel)((JButton)e.getSource()).getParent().getParent();
		    inspectPanel.clearDocument();
		    traceView.RequestInspect(inspectPanel,
					     traceView.getFocalObjects(),
					     hideNullCB.isSelected(),
					     verboseCB.isSelected());
		    // The action disables itself after each redisplay and also starts disabled.
		    redisplayAction.setEnabled(false);
		}
	    };
	    redisplayAction.setEnabled(false);

	    add(hideNullCB);
	    add(verboseCB);

	    add(Box.createHorizontalGlue());
	    // The spawn button comes after the horizontal glue, so it sits at the right end of the
	    // tool bar.
	    add(inspectPanel.createSpawnButton());
    };

	class CheckBoxListener implements ItemListener {
	    public void itemStateChanged(ItemEvent event) {
		inspectPanel.refreshHideNullVerbose();
	    }
	};

    static class HideNullVerboseAction extends AbstractAction {
	private final InspectToolBar toolBar;

	HideNullVerboseAction(InspectToolBar toolBar, String name) {
	    super(name);
	    this.toolBar = toolBar;
	}

	public void actionPerformed(ActionEvent evt) {
	    // Goes through the tool bar to reach its panel; the action itself keeps no panel
	    // reference.
	    toolBar.inspectPanel.refreshHideNullVerbose();
	}
    }

    }
}
