/*
 * Builds the main window's centre, a split pane with the object tree on the left and a single-page
 * area on the right, and turns user requests into server commands. Blocking queries go through
 * sherpa.SendAndWait; other requests go through sherpa.SendMsg with a ReplyHandler, whose replied
 * method runs on the event thread and builds a new page or refills the one that asked. New pages
 * enter the PageHistory through addPage, which shows them. The focus location kept in the focus
 * toolbar drives the enable bits and is pushed to the floated SecondaryFrames. A Swing timer polls
 * the application's state while it plays.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sherpa.agenda.AgendaModel;
import sherpa.agenda.AgendaPanel;
import sherpa.agenda.TaskNode;
import sherpa.util.Sexp;
import sherpa.util.StringUtil;
import sherpa.util.TreeUtil;

/**
 * The centre of the main window: the object tree on the left and the current page on the right.
 * Every request to the server for a page goes through here; the reply is handed to the page that
 * reads it, and the page is then added and made focal through the page history.
 */
public class TraceView extends JPanel {

    /**
     * The owning main window; its status bar, focus toolbar, enable bits and message sending are
     * all reached through this field.
     */
    Sherpa sherpa = null;
    PageHistory pageHistory = new PageHistory();
    /**
     * Extension appended by RequestTraceToFile when the chosen file name has no dot.
     */
    String traceExt = "txt";
    /**
     * Built in the constructor with this view as its target.
     */
    Action cloneAction = null;

    /**
     * SecondaryFrames floated from this view, registered through addGroupie and removeGroupie.
     * refreshPages and focusChanged walk them, and clear disposes them.
     */
    private Vector groupies = new Vector();
    private JTree objectTree = null;
    private JScrollPane treeScroll = null;
    private JSplitPane split = null;
    /**
     * Divider width read from the split at construction, so showObjectTree can restore it after
     * hideObjectTree has set it to 0.
     */
    private int dividerSize = 0;
    private JPanel pageArea = null;
    /**
     * Last page given to setInspectPage; slot clicks inspect a slot of its focal object. Set back
     * to null by clear.
     */
    private InspectPanel inspectPage = null;
    /**
     * Created on the first trace save and then reused for later saves.
     */
    private JFileChooser traceChooser = null;
    private Timer playTimer = null;
    /**
     * Last state token read by updateAppState, "" until the first reply. The play timer compares
     * it with ApexMsg.AppOn to decide when to stop.
     */
    private String appState = "";

    public TraceView(Sherpa sherpa) {
	super(new BorderLayout());
	this.sherpa = sherpa;
	cloneAction = new CloneFromSelfAction(this, "Clone From Self");
	// The placeholder root holds a String, not a DiagramNode. RequestObjects relies on this to
	// tell a first load, which expands two levels, from a reload, which keeps the old expansion.
	// Tree clicks on the placeholder are ignored.
	objectTree = createObjectTree(new DefaultMutableTreeNode("no application"));
	treeScroll = new JScrollPane(objectTree);
	pageArea = new JPanel(new BorderLayout());
	split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScroll, pageArea);
	split.setResizeWeight(SherpaUIDefaults.getFloat(SherpaUIDefaults.TREE_VS_MAIN));
	// Starting width of the tree side in pixels; showObjectTree sets the same value again.
	split.setDividerLocation(180);
	// Read before any hide, while the divider still has its look-and-feel width.
	dividerSize = split.getDividerSize();
	add(split, BorderLayout.CENTER);

	// While the application plays, its state, time and the current page follow it.
	playTimer = new Timer(700, new ActionListener() {
		// Each 700 ms tick asks for the state and refreshes the tree and pages before checking the
		// state. The tick that first sees a state other than AppOn therefore still shows the final
		// state and pages, then stops the timer.
		public void actionPerformed(ActionEvent e) {
		    updateAppState();
		    refreshPages();
		    if (!appState.equals(ApexMsg.AppOn)) {
			playTimer.stop();
		    }
		}
	    });
    }

    public Sherpa getSherpa() {
	return sherpa;
    }

    /**
     * Formats a time in milliseconds as hours:minutes:seconds.milliseconds, the form that
     * StringUtil.convertToRuntime reads back.
     */
    public static String FormatTime(long time) {
	// Hours are not wrapped at 24. Example: 3723004 ms gives 3723004/3600000 = 1 hour,
	// 3723004/60000 = 62 % 60 = 2 minutes, 3723 % 60 = 3 seconds and 4 ms, so "1:02:03.004".
	return String.format("%d:%02d:%02d.%03d", time / 3600000, (time / 60000) % 60,
			     (time / 1000) % 60, time % 1000);
    }

    /**
     * Turns a Java flag into the server's true or false word, as used in the inspect and
     * state-variable commands.
     */
    static String lispBoolean(boolean value) {
	return value ? ApexMsg.LispTrue : "NIL";
    }

    /**
     * Every line, the last one included, is followed by a newline; an empty vector gives "".
     */
    private static String join(Vector lines) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < lines.size(); i++) {
	    buf.append(lines.elementAt(i)).append('\n');
	}
	return buf.toString();
    }

    private static String firstLine(Vector lines) {
	// A null or empty reply gives "", so callers can tokenize or compare the result without
	// checking for null.
	return ((lines == null) || lines.isEmpty()) ? "" : ((String) lines.elementAt(0)).trim();
    }

    /**
     * Runs on the event thread once the reply is complete.
     */
    abstract class ReplyHandler extends Sherpa.LineCollector {
	public void EventEnded(long msgId) {
	    // The lines field is read when the posted Runnable runs, not when it is posted.
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			replied(lines);
		    }
		});
	}

	public void EventError(long msgId, int errorCode) {
	    // Only ERR_APEX is handled here. When showApexErrorDialog returns false the application is
	    // paused; this method never calls replied.
	    if ((errorCode == ERR_APEX) && !showApexErrorDialog(sherpa)) {
		Pause();
	    }
	}

	abstract void replied(Vector lines);
    }

    public boolean SendMsgWithWrapper(String request, String description,
				      ApexLink.EventHandler handler, String wrapper) {
	// A null wrapper, as the trace and pert requests pass, goes into the ApexMsg unchanged.
	// Returns whatever sherpa.SendMsg returns.
	return sherpa.SendMsg(new ApexMsg(request, wrapper), description, handler);
    }

    // ------------------------------------------------------------------
    // Application state and run control
    // ------------------------------------------------------------------

    /**
     * Asks the application's state and time, shows them in the status bar and sets the enable
     * bits.
     */
    void updateAppState() {
	// Blocking query. The reply's first line is read as "state [time]"; for example a state word
	// followed by 12345 sets both the state and the time 12345.
	StringTokenizer st = new StringTokenizer(firstLine(sherpa.SendAndWait(ApexMsg.AppState,
									 "application state")));
	// On an empty reply, appState, the status bar and the enable bits all stay as they were.
	if (!st.hasMoreTokens()) {
	    return;
	}
	appState = st.nextToken();
	sherpa.statusBar.updateSimState(appState);
	if (st.hasMoreTokens()) {
	    sherpa.statusBar.updateSimTime(Long.parseLong(st.nextToken()));
	}
	// CONNECTED is always set because a reply came back. APP_LOADED is set unless the state is
	// AppClear, APP_DONE only for AppDone, and RUNNING only for AppOn.
	int bits = Sherpa.CONNECTED;
	if (!appState.equals(ApexMsg.AppClear)) {
	    bits |= Sherpa.APP_LOADED;
	}
	if (appState.equals(ApexMsg.AppDone)) {
	    bits |= Sherpa.APP_DONE;
	}
	if (appState.equals(ApexMsg.AppOn)) {
	    bits |= Sherpa.RUNNING;
	}
	// The mask names all four bits, so any bit not set above is cleared; for example, leaving
	// AppOn clears RUNNING.
	sherpa.setEnableBits(Sherpa.CONNECTED | Sherpa.APP_LOADED | Sherpa.APP_DONE
			     | Sherpa.RUNNING, bits);
    }

    /**
     * A freshly loaded or found application: its object tree and its run information.
     */
    void appLoaded() {
	// The tree is loaded first, then the shared AppInfo is filled; both calls block until the
	// server answers.
	RequestObjects();
	AppInfo.sharedInstance().update(sherpa.SendAndWait(ApexMsg.GetAppInfo, "application info"));
    }

    /**
     * Runs then on the event thread once the command's reply is complete, through
     * ReplyHandler.replied; the reply lines are not used.
     */
    private void sendThen(String command, String description, final Runnable then) {
	sherpa.SendMsg(command, description, new ReplyHandler() {
		void replied(Vector lines) {
		    then.run();
		}
	    });
    }

    /**
     * Shared by Pause, Step and Reset: read the new state, then bring the tree and pages up to
     * date.
     */
    private final Runnable afterRunCommand = new Runnable() {
	    public void run() {
		updateAppState();
		refreshPages();
	    }
	};

    public void Play() {
	// The timer starts only after the server has answered the play command, and it then polls
	// until the state leaves AppOn.
	sendThen(ApexMsg.Play, "play", new Runnable() {
		public void run() {
		    updateAppState();
		    playTimer.start();
		}
	    });
    }

    public void Pause() {
	sendThen(ApexMsg.Pause, "pause", afterRunCommand);
    }

    public void Step() {
	sendThen(ApexMsg.Step, "step", afterRunCommand);
    }

    public void Reset() {
	sendThen(ApexMsg.Reset, "reset", afterRunCommand);
    }

    /**
     * The object tree, the current page and the floated pages follow the application.
     */
    void refreshPages() {
	// The tree is rebuilt first. Then the current page and each floated page are asked again with
	// ApexMsg.EMPTY_WRAPPER; a page whose getFocalObjects returns null is skipped.
	RequestObjects();
	SherpaPanel page = getCurrentSherpaPanel();
	if ((page != null) && (page.getFocalObjects() != null)) {
	    page.updateWithWrapper(page.getFocalObjects(), ApexMsg.EMPTY_WRAPPER);
	}
	for (int i = 0; i < groupies.size(); i++) {
	    SherpaPanel floated = ((SecondaryFrame) groupies.elementAt(i)).getSherpaPanel();
	    if (floated.getFocalObjects() != null) {
		floated.updateWithWrapper(floated.getFocalObjects(), ApexMsg.EMPTY_WRAPPER);
	    }
	}
    }

    public void setStepPause(int pauseType, String value) {
	// Any pauseType other than PAUSE_NUM_STEPS and PAUSE_TIME_POINT selects the time-interval
	// command. The value is appended directly after the command text.
	String command = (pauseType == StepDialog.PAUSE_NUM_STEPS) ? ApexMsg.SetPauseNumSteps :
	    (pauseType == StepDialog.PAUSE_TIME_POINT) ? ApexMsg.SetPauseTimePoint :
	    ApexMsg.SetPauseTimeInterval;
	sherpa.SendAndWait(command + value, "step pause");
    }

    public boolean isValidDurationExpression(String expression) {
	// The expression is sent in double quotes. The result is true only when the reply's first line
	// equals ApexMsg.LispTrue, ignoring case, so an empty reply gives false.
	return firstLine(sherpa.SendAndWait(ApexMsg.IsValidDurationExpression + "\"" + expression
					    + "\"", "check duration")).equalsIgnoreCase(ApexMsg.LispTrue);
    }

    public boolean isPastPauseTimePoint() {
	return firstLine(sherpa.SendAndWait(ApexMsg.IsPastPauseTimepoint, "check timepoint"))
	    .equalsIgnoreCase(ApexMsg.LispTrue);
    }

    /**
     * What the application's runner offers; the step dialog shows only the rows it can set.
     */
    public static class AppInfo {
	/**
	 * Created eagerly and shared. Until update reads otherwise, the runner is taken as not
	 * realtime and as offering all three pause setters.
	 */
	private static AppInfo instance = new AppInfo();
	private boolean realtime = false;
	private boolean pauseCycleSetter = true;
	private boolean pauseTimeSetter = true;
	private boolean pauseIntervalSetter = true;

	public static AppInfo sharedInstance() {
	    return instance;
	}

	/**
	 * Reads the "tag T|NIL" lines of the server's app info.
	 */
	void update(Vector lines) {
	    // A null vector is read as no lines. Lines without exactly two tokens and unknown tags are
	    // skipped, and a tag that is absent keeps its previous value, since the same instance is
	    // reused across updates.
	    for (int i = 0; (lines != null) && (i < lines.size()); i++) {
		StringTokenizer st = new StringTokenizer((String) lines.elementAt(i));
		if (st.countTokens() == 2) {
		    String tag = st.nextToken();
		    boolean value = StringUtil.toBoolean(st.nextToken());
		    if (tag.equals("realtime")) {
			realtime = value;
		    } else if (tag.equals("pause-cycle-setter")) {
			pauseCycleSetter = value;
		    } else if (tag.equals("pause-time-setter")) {
			pauseTimeSetter = value;
		    } else if (tag.equals("pause-interval-setter")) {
			pauseIntervalSetter = value;
		    }
		}
	    }
	}

	public boolean isRealtime() {
	    return realtime;
	}

	public boolean hasPauseCycleSetter() {
	    return pauseCycleSetter;
	}

	public boolean hasPauseTimeSetter() {
	    return pauseTimeSetter;
	}

	public boolean hasPauseIntervalSetter() {
	    return pauseIntervalSetter;
	}
    }

    // ------------------------------------------------------------------
    // Object tree and focus
    // ------------------------------------------------------------------

    private JTree createObjectTree(TreeNode root) {
	// A new JTree with its own listener is made for every reload; the listener refers to this
	// tree, not to the objectTree field.
	final JTree tree = new JTree(new DefaultTreeModel(root));
	tree.setBackground(SherpaUIDefaults.getColor(SherpaUIDefaults.OBJECT_TREE_BACKGROUND));
	tree.addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		    // Presses off any node, or on a node without a DiagramNode such as the "no
		    // application" placeholder, do nothing.
		    if ((path == null) || !(((DefaultMutableTreeNode) path.getLastPathComponent())
					    .getUserObject() instanceof TreeDiagramPanel.DiagramNode)) {
			return;
		    }
		    String id = ((TreeDiagramPanel.DiagramNode) ((DefaultMutableTreeNode)
			path.getLastPathComponent()).getUserObject()).id;
		    // Checked in this order: right button opens the popup, Shift or Ctrl toggles the
		    // object in the focus, a double click opens a view, and a plain click sets the focus.
		    // The first press of a double click therefore already sets the focus location.
		    if (SwingUtilities.isRightMouseButton(e)) {
			MenuUtil.showObjectPopupMenu(TraceView.this, tree, id, e.getX(), e.getY());
		    } else if (e.isShiftDown() || e.isControlDown()) {
			toggleFromFocusLocation(id);
		    } else if (e.getClickCount() == 2) {
			RequestNewView(id);
		    } else {
			setFocusLocation(fullPath(path));
		    }
		}
	    });
	return tree;
    }

    /**
     * Joins the ids from the root down, each after a slash; for ids a then b the result is "/a/b".
     * Every node on the path must hold a DiagramNode, as the trees built by toTreeNode do.
     */
    private static String fullPath(TreePath path) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < path.getPathCount(); i++) {
	    buf.append('/').append(((TreeDiagramPanel.DiagramNode) ((DefaultMutableTreeNode)
		path.getPathComponent(i)).getUserObject()).id);
	}
	return buf.toString();
    }

    /**
     * Copies the DiagramNode tree node by node; a node whose kids are null becomes a leaf.
     */
    private static DefaultMutableTreeNode toTreeNode(TreeDiagramPanel.DiagramNode node) {
	DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
	ArrayList kids = node.getKids();
	for (int i = 0; (kids != null) && (i < kids.size()); i++) {
	    treeNode.add(toTreeNode((TreeDiagramPanel.DiagramNode) kids.get(i)));
	}
	return treeNode;
    }

    /**
     * Fills the object tree from the server, keeping the nodes that were expanded.
     */
    public void RequestObjects() {
	// Blocking query. The joined reply is parsed as an s-expression, and anything but a list, a
	// null reply included, leaves the current tree in place.
	Vector lines = sherpa.SendAndWait(ApexMsg.Objects, "objects");
	Object data = (lines == null) ? null : Sexp.parseString(join(lines));
	if (!(data instanceof ArrayList)) {
	    return;
	}
	JTree old = objectTree;
	objectTree = createObjectTree(toTreeNode(
	    TreeDiagramPanel.DiagramNode.convertToDiagramNode((ArrayList) data)));
	// A DiagramNode at the old root means a real tree was shown, so its expanded nodes are carried
	// over. After the placeholder, the new tree opens two levels deep.
	if (((DefaultMutableTreeNode) old.getModel().getRoot()).getUserObject()
	    instanceof TreeDiagramPanel.DiagramNode) {
	    TreeUtil.expandSame(old, objectTree);
	} else {
	    TreeUtil.expandToDepth(objectTree, 2);
	}
	// Swaps the new tree into the scroll pane; the old JTree, with its listener, is no longer
	// shown.
	treeScroll.setViewportView(objectTree);
    }

    public void hideObjectTree() {
	treeScroll.setVisible(false);
	// A zero divider width leaves no gap where the hidden tree was.
	split.setDividerSize(0);
	split.revalidate();
    }

    public void showObjectTree() {
	treeScroll.setVisible(true);
	split.setDividerSize(dividerSize);
	split.setDividerLocation(180);
	split.revalidate();
    }

    public void setFocusLocation(String focusLocation) {
	sherpa.focusToolBar.setFocusLocation(focusLocation);
	focusChanged();
    }

    /**
     * Adds the object to the focus location, or takes it out when it is there.
     */
    public void toggleFromFocusLocation(String id) {
	// A present id is removed; otherwise its full path, from FocalObject.getFullPathFromObjectID,
	// is appended. Both branches end in focusChanged.
	FocusToolBar focus = sherpa.focusToolBar;
	if (focus.containsId(id)) {
	    focus.removeFromFocusLocation(id, false);
	} else {
	    focus.appendToFocusLocation(FocalObject.getFullPathFromObjectID(this, id), true);
	}
	focusChanged();
    }

    /**
     * The view buttons follow the focus, and so do the floated pages.
     */
    private void focusChanged() {
	// The same freshly built vector of focal objects is passed to every floated frame.
	updateViewButtons();
	Vector focal = getFocalObjects();
	for (int i = 0; i < groupies.size(); i++) {
	    ((SecondaryFrame) groupies.elementAt(i)).resetFocalObjects(focal);
	}
    }

    /**
     * Views for any object need a focus; agenda, Pert, PDL and state variables need an agent or
     * an object inside one.
     */
    public void updateViewButtons() {
	// Only the first focal object decides the bits. With no focus both bits are cleared, because
	// the mask always names both.
	FocalObject focal = getFocalObject();
	int bits = 0;
	if (focal != null) {
	    bits |= Sherpa.FOCUS;
	    if (focal.isAgentOrDescendant()) {
		bits |= Sherpa.AGENT_FOCUS;
	    }
	}
	sherpa.setEnableBits(Sherpa.FOCUS | Sherpa.AGENT_FOCUS, bits);
    }

    /**
     * The objects of the focus location, fetched from the server once and then cached.
     */
    public Vector getFocalObjects() {
	// The focus location is split on whitespace into paths, and each path's
	// FocalObject.getBasename result is looked up. An empty location gives an empty vector, never
	// null.
	Vector focal = new Vector();
	StringTokenizer st = new StringTokenizer(sherpa.focusToolBar.getFocusLocation());
	while (st.hasMoreTokens()) {
	    focal.add(FocalObject.findFocalObject(this, FocalObject.getBasename(st.nextToken())));
	}
	return focal;
    }

    /**
     * The first object of the focus location, or null when the location is empty.
     */
    public FocalObject getFocalObject() {
	Vector focal = getFocalObjects();
	return focal.isEmpty() ? null : (FocalObject) focal.elementAt(0);
    }

    /**
     * A one-element vector for a single object, used to reset a page's focus to that object.
     */
    private Vector focalVector(String id) {
	Vector focal = new Vector();
	focal.add(FocalObject.findFocalObject(this, id));
	return focal;
    }

    public boolean isAgentOrDescendant(String id) {
	return FocalObject.findFocalObject(this, id).isAgentOrDescendant();
    }

    /**
     * The object's type word, or "" when the server does not know it.
     */
    public String RequestObjectType(String id) {
	// The id is sent as a quoted Lisp symbol. RequestDiagram compares the result with "monitor",
	// ignoring case.
	return firstLine(sherpa.SendAndWait(ApexMsg.GetObjectType + "'" + id, "object type"));
    }

    /**
     * Blocking lookup with the name in double quotes. An empty reply shows a message and returns
     * "", which callers check before going on.
     */
    private String idForName(String name) {
	String id = firstLine(sherpa.SendAndWait(ApexMsg.GetObjectByName + "\"" + name + "\"",
						 "object by name"));
	if (id.length() == 0) {
	    JOptionPane.showMessageDialog(sherpa, "No object named " + name);
	}
	return id;
    }

    // ------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------

    /**
     * The pages shown in this view, the focal one among them.
     */
    class PageHistory {
	/**
	 * current is -1 while the history is empty; otherwise it is the index of the shown page.
	 */
	private Vector pages = new Vector();
	private int current = -1;

	void add(SherpaPanel page) {
	    // Pages after the current one are dropped before the new page is appended. Example: [A, B,
	    // C] with current 0, then add D gives [A, D] with current 1.
	    while (pages.size() > current + 1) {
		pages.removeElementAt(pages.size() - 1);
	    }
	    pages.add(page);
	    current = pages.size() - 1;
	    show(page);
	}

	/**
	 * Makes a page of the history focal; with updateFocus its objects become the focus
	 * location.
	 */
	public void setFocalPage(Object page, String toolTip, boolean updateFocus) {
	    // A page not in the history is ignored, and its tool tip is left as it was.
	    int index = pages.indexOf(page);
	    if (index == -1) {
		return;
	    }
	    current = index;
	    SherpaPanel panel = (SherpaPanel) page;
	    panel.setToolTip(toolTip);
	    show(panel);
	    // The tool tip and the display change whatever the flags are. Only with updateFocus and a
	    // non-empty focus does the page refresh itself.
	    if (updateFocus && (panel.getFocalObjects() != null)
		&& !panel.getFocalObjects().isEmpty()) {
		panel.refresh();
	    }
	}

	/**
	 * The page area holds a single page; the previous one is removed first.
	 */
	private void show(SherpaPanel page) {
	    pageArea.removeAll();
	    pageArea.add(page, BorderLayout.CENTER);
	    pageArea.revalidate();
	    pageArea.repaint();
	}

	SherpaPanel getCurrent() {
	    return (current == -1) ? null : (SherpaPanel) pages.elementAt(current);
	}

	/**
	 * back and forward always pass true, so the page they move to refreshes when it has focal
	 * objects.
	 */
	void back() {
	    if (current > 0) {
		SherpaPanel page = (SherpaPanel) pages.elementAt(current - 1);
		setFocalPage(page, page.getToolTip(), true);
	    }
	}

	void forward() {
	    if (current < pages.size() - 1) {
		SherpaPanel page = (SherpaPanel) pages.elementAt(current + 1);
		setFocalPage(page, page.getToolTip(), true);
	    }
	}

	/**
	 * Lists the earlier pages, nearest first; the forward menu lists later pages in history order.
	 */
	JPopupMenu backMenu() {
	    JPopupMenu menu = new JPopupMenu();
	    for (int i = current - 1; i >= 0; i--) {
		SherpaPanel page = (SherpaPanel) pages.elementAt(i);
		menu.add(new JMenuItem(new FocalPageAction(TraceView.this, page.getTitle(), page,
							   page.getToolTip())));
	    }
	    return menu;
	}

	JPopupMenu forwardMenu() {
	    JPopupMenu menu = new JPopupMenu();
	    for (int i = current + 1; i < pages.size(); i++) {
		SherpaPanel page = (SherpaPanel) pages.elementAt(i);
		menu.add(new JMenuItem(new FocalPageAction(TraceView.this, page.getTitle(), page,
							   page.getToolTip())));
	    }
	    return menu;
	}

	/**
	 * Lists every page of the history in a menu.
	 */
	void fillMenu(JMenu menu) {
	    // Emptied first so repeated calls do not pile up items; the current page's entry is marked
	    // with "* ".
	    menu.removeAll();
	    for (int i = 0; i < pages.size(); i++) {
		SherpaPanel page = (SherpaPanel) pages.elementAt(i);
		menu.add(new JMenuItem(new PageHistoryAction(this, (i == current ? "* " : "")
							     + page.getTitle(), page,
							     page.getToolTip())));
	    }
	}

	/**
	 * Forgets every page and leaves the page area empty.
	 */
	void clear() {
	    pages.clear();
	    current = -1;
	    pageArea.removeAll();
	    pageArea.repaint();
	}
    }

    /**
     * Adds a page after the focal one and makes it focal. Replies arrive off the event thread, so
     * the page is added on it.
     */
    public void addPage(final SherpaPanel page, final String toolTip) {
	// Off the event thread the call re-posts itself, so pageHistory and the page area are only
	// changed on the event thread.
	if (!SwingUtilities.isEventDispatchThread()) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			addPage(page, toolTip);
		    }
		});
	    return;
	}
	page.setToolTip(toolTip);
	// New pages take the current trace font from the UI defaults.
	page.setFont(getCurrentFont());
	pageHistory.add(page);
    }

    public SherpaPanel getCurrentSherpaPanel() {
	return pageHistory.getCurrent();
    }

    public TracePanel getCurrentTracePanel() {
	SherpaPanel page = getCurrentSherpaPanel();
	// null when the current page is not a text page, or when there is no page.
	return (page instanceof TracePanel) ? (TracePanel) page : null;
    }

    public void backPage() {
	pageHistory.back();
    }

    public void forwardPage() {
	pageHistory.forward();
    }

    public void showBackPageHistory(Component component, int x, int y) {
	pageHistory.backMenu().show(component, x, y);
    }

    public void showForwardPageHistory(Component component, int x, int y) {
	pageHistory.forwardMenu().show(component, x, y);
    }

    public void addGroupie(SecondaryFrame frame) {
	groupies.add(frame);
    }

    public void removeGroupie(SecondaryFrame frame) {
	groupies.remove(frame);
    }

    public Font getCurrentFont() {
	// Read from the defaults on every call, so a changed trace font setting applies to the next
	// page.
	return SherpaUIDefaults.getFont(SherpaUIDefaults.TRACE_FONT);
    }

    public void findInFocalView() {
	SherpaPanel page = getCurrentSherpaPanel();
	if (page == null) {
	    JOptionPane.showMessageDialog(sherpa, "There is no page to search.");
	} else {
	    page.findOnPage();
	}
    }

    /**
     * Opens a view of the object from the focal page, or an inspect when there is none.
     */
    public void RequestNewView(String id) {
	// The focal page decides which view to open; with an empty history the object is inspected.
	SherpaPanel page = getCurrentSherpaPanel();
	if (page != null) {
	    page.requestView(id);
	} else {
	    RequestInspect(id);
	}
    }

    /**
     * Drops the pages, the floated windows, the object tree and the focus.
     */
    void clear() {
	// The timer stops first so that no later tick fills the tree and pages again. The tree goes
	// back to the placeholder, so the next RequestObjects expands two levels.
	playTimer.stop();
	pageHistory.clear();
	inspectPage = null;
	for (int i = 0; i < groupies.size(); i++) {
	    ((SecondaryFrame) groupies.elementAt(i)).dispose();
	}
	groupies.clear();
	objectTree = createObjectTree(new DefaultMutableTreeNode("no application"));
	treeScroll.setViewportView(objectTree);
	// An empty focus location and cleared focus bits disable the view buttons.
	sherpa.focusToolBar.setFocusLocation("");
	sherpa.setEnableBits(Sherpa.FOCUS | Sherpa.AGENT_FOCUS, 0);
    }

    // ------------------------------------------------------------------
    // Trace and other text pages
    // ------------------------------------------------------------------

    public void RequestTrace() {
	// A null page makes requestText create a new text page; a null wrapper is sent as is.
	requestText(null, "Trace", ApexMsg.Trace, null);
    }

    public void RequestTraceFocus(String id) {
	requestText(null, "Trace: " + id, ApexMsg.Trace + "'" + id, null);
    }

    public void RequestTraceFocusRecursive(String id) {
	// The trailing " T" asks the server for the whole subtree.
	requestText(null, "Trace subtree: " + id, ApexMsg.Trace + "'" + id + " T", null);
    }

    public void RequestTraceHighlight(String id) {
	// Objects appear in text pages as "{id}", so that form is highlighted. Nothing happens when
	// the current page is not a text page.
	TracePanel page = getCurrentTracePanel();
	if (page != null) {
	    page.highlight("{" + id + "}");
	}
    }

    public void RequestPdl(FocalObject focal) {
	// A null focal object does nothing.
	if (focal != null) {
	    RequestPdl(focal.getID());
	}
    }

    public void RequestPdl(String id) {
	requestText(null, "PDL: " + id, ApexMsg.GetPdl + "'" + id, null);
    }

    /**
     * Fills a text page with the reply to request, making a new page when page is null.
     */
    void requestText(final TracePanel page, final String title, final String request,
		     String wrapper) {
	// A new page keeps title and request, so its updateWithWrapper can call back here with itself
	// as page. The new page is added before its text is set.
	SendMsgWithWrapper(request, title, new ReplyHandler() {
		void replied(Vector lines) {
		    TracePanel panel = page;
		    if (panel == null) {
			panel = new TracePanel(TraceView.this, title, request);
			addPage(panel, title);
		    }
		    panel.setLines(lines);
		}
	    }, wrapper);
    }

    /**
     * Lets the user choose a file, then has the server write the trace there.
     */
    public void RequestTraceToFile() {
	if (traceChooser == null) {
	    traceChooser = new JFileChooser();
	    traceChooser.setFileFilter(new TraceFileFilter(this));
	}
	// Nothing is sent when the dialog is cancelled.
	if (traceChooser.showSaveDialog(sherpa) == JFileChooser.APPROVE_OPTION) {
	    String path = traceChooser.getSelectedFile().getAbsolutePath();
	    // Only a name with no dot at all gets the extension: "run" becomes "run.txt", while
	    // "run.log" is kept.
	    if (!traceChooser.getSelectedFile().getName().contains(".")) {
		path += "." + traceExt;
	    }
	    // The converted name is sent in double quotes and also shown in the status bar once the
	    // server answers.
	    final String lispPath = StringUtil.convertToLispFilename(path);
	    sherpa.SendMsg(ApexMsg.SaveTrace + "\"" + lispPath + "\"", "save trace",
			   new ReplyHandler() {
				   void replied(Vector lines) {
				       sherpa.statusBar.updateNetText("trace written to " + lispPath);
				   }
			       });
	}
    }

    // ------------------------------------------------------------------
    // Inspect
    // ------------------------------------------------------------------

    public void RequestInspect(String id) {
	// One id becomes a one-element focus vector, which leads to a single-object inspect.
	RequestInspect(focalVector(id));
    }

    public void RequestInspect(Vector focalObjects) {
	// Uses the main window's current hide-null and verbose settings, with no panel, so a new page
	// is made.
	RequestInspect(null, focalObjects, sherpa.isHideNullInspect(), sherpa.isVerboseInspect());
    }

    /**
     * A slot click inspects that slot of the object on the inspect page; any other text is
     * taken as an object id.
     */
    public void RequestInspect(String text, boolean isSlot) {
	// A slot click needs an inspect page with a focal object; otherwise nothing happens.
	if (!isSlot) {
	    RequestInspect(text);
	} else if ((inspectPage != null) && (inspectPage.getFocalObject() != null)) {
	    RequestInspect(inspectPage.getFocalObjectID(), text);
	}
    }

    public void RequestInspect(String id, String slot) {
	// The command carries the object, both flags and the slot, each symbol quoted. The thread is
	// started here and runs apart from the caller.
	new SlotInspectThread(this, "inspect " + id, id, null, FocalObject.findFocalObject(this, id),
			      slot, ApexMsg.Inspect + "'" + id + " "
			      + lispBoolean(sherpa.isHideNullInspect()) + " "
			      + lispBoolean(sherpa.isVerboseInspect()) + " '" + slot, null).start();
    }

    public void RequestInspect(InspectPanel panel, Vector focalObjects, boolean hideNull,
			       boolean verbose) {
	RequestInspectWithWrapper(panel, focalObjects, hideNull, verbose, null);
    }

    /**
     * One object goes to a slot inspect, several to a multiple inspect; a null panel asks for a
     * new page, a given one shows the objects from now on.
     */
    public void RequestInspectWithWrapper(InspectPanel panel, Vector focalObjects,
					  boolean hideNull, boolean verbose, String wrapper) {
	// A null or empty vector changes nothing, not even the given panel.
	if ((focalObjects == null) || focalObjects.isEmpty()) {
	    return;
	}
	// The panel takes the new objects before the request, so its later refreshes ask for them.
	if (panel != null) {
	    panel.setFocalObjects(focalObjects);
	}
	// For example, hideNull false and verbose true give "NIL " followed by ApexMsg.LispTrue.
	String flags = lispBoolean(hideNull) + " " + lispBoolean(verbose);
	if (focalObjects.size() == 1) {
	    FocalObject focal = (FocalObject) focalObjects.elementAt(0);
	    new SlotInspectThread(this, "inspect " + focal.getID(), focal.getID(), panel, focal,
				  null, ApexMsg.Inspect + "'" + focal.getID() + " " + flags,
				  wrapper).start();
	} else {
	    // Each id is added after " '", so ids x and y give " 'x 'y", which follows the command and
	    // flags.
	    StringBuffer ids = new StringBuffer();
	    for (int i = 0; i < focalObjects.size(); i++) {
		ids.append(" '").append(((FocalObject) focalObjects.elementAt(i)).getID());
	    }
	    new MultiInspectThread(this, "multi inspect", focalObjects, panel,
				   SherpaPanel.getMultipleObjectDesc(focalObjects),
				   ApexMsg.MultipleInspect + flags + ids, wrapper).start();
	}
    }

    public void RequestInspectByName(String name) {
	String id = idForName(name);
	if (id.length() > 0) {
	    RequestInspect(id);
	}
    }

    public InspectPanel ensureInspectPage(FocalObject focal) {
	// Builds a new inspect page titled with the object's id; it is not added to the history here.
	return new InspectPanel(this, focal, "Inspect: " + focal.getID());
    }

    public InspectPanel ensureInspectPage(Vector focalObjects) {
	return new InspectPanel(this, focalObjects,
				"Inspect: " + SherpaPanel.getMultipleObjectDesc(focalObjects));
    }

    public void setInspectPage(InspectPanel page) {
	inspectPage = page;
    }

    // ------------------------------------------------------------------
    // Diagrams
    // ------------------------------------------------------------------

    public void RequestDiagram(String id) {
	RequestDiagram(FocalObject.findFocalObject(this, id));
    }

    /**
     * A monitor gets its monitor diagram; any other object its object diagram, which the server
     * answers with a tree when the object has no shapes.
     */
    public void RequestDiagram(FocalObject focal) {
	// Blocking type query first; an unknown type ("") also gets the object diagram.
	if (RequestObjectType(focal.getID()).equalsIgnoreCase("monitor")) {
	    RequestMonitor(focal.getID());
	} else {
	    // An object's default diagram is the OBJECT_3D_XY_DIAGRAM type with view "xy".
	    RequestDiagram(null, focal.getID(), DiagramPanel.OBJECT_3D_XY_DIAGRAM, "xy", null);
	}
    }

    public void RequestDiagram(FocalObject focal, int diagramType, String view) {
	RequestDiagram(null, focal.getID(), diagramType, view, null);
    }

    public void RequestDiagram(DiagramPanel panel, String id, int diagramType, String view) {
	RequestDiagram(panel, id, diagramType, view, null);
    }

    public void RequestDiagram(DiagramPanel panel, String id, int diagramType, String view,
			       String wrapper) {
	// The request names the object as a quoted symbol and the view in double quotes.
	requestDiagram(panel, id, ApexMsg.Diagram + "'" + id + " \"" + view + "\"", wrapper);
    }

    public void RequestDiagramByName(String name) {
	String id = idForName(name);
	if (id.length() > 0) {
	    RequestDiagram(id);
	}
    }

    public void RequestMonitor(String id) {
	requestDiagram(null, id, ApexMsg.GetMonitorDiagram + "'" + id, null);
    }

    /**
     * The reply's first line names the kind of diagram and the rest is its body. The given panel
     * is filled again when it shows that kind, otherwise a new page is made.
     */
    private void requestDiagram(final DiagramPanel panel, final String id, String request,
				String wrapper) {
	SendMsgWithWrapper(request, "diagram", new ReplyHandler() {
		void replied(Vector lines) {
		    // An empty reply makes no page and leaves a given panel untouched.
		    if (lines.isEmpty()) {
			return;
		    }
		    int type = DiagramPanel.getDiagramType(firstLine(lines));
		    FocalObject focal = FocalObject.findFocalObject(TraceView.this, id);
		    DiagramPanel page = panel;
		    // The given panel is reused only when it shows the same kind; otherwise a new page is
		    // built and the given panel stays as it was.
		    boolean isNew = (page == null) || (page.diagramType != type);
		    if (isNew) {
			page = DiagramPanelFactory.createDiagramPanel(TraceView.this, focal,
								      type, type);
		    } else {
			// A reused panel is emptied and refocused on id before the new body goes in.
			page.clearDiagram();
			page.setFocalObjects(focalVector(id));
		    }
		    // Tree panels drop the header line and parse the rest as one text. File diagrams take
		    // the trimmed second line, and other SVG diagrams add each line after the header as an
		    // object.
		    if (page instanceof TreeDiagramPanel) {
			lines.removeElementAt(0);
			((TreeDiagramPanel) page).constructTreeDiagram(join(lines));
		    } else if (DiagramPanel.isFileSvgDiagram(type)) {
			((SvgDiagramPanel) page).setFileDiagram(((String) lines.elementAt(1)).trim());
		    } else {
			for (int i = 1; i < lines.size(); i++) {
			    ((SvgDiagramPanel) page).addSvgObject((String) lines.elementAt(i));
			}
		    }
		    // Painted before a new page is added, so it appears already drawn.
		    page.paintDiagram();
		    if (isNew) {
			addPage(page, "Diagram: " + id);
		    }
		}
	    }, wrapper);
    }

    // ------------------------------------------------------------------
    // Pert, agenda, state variables
    // ------------------------------------------------------------------

    public void RequestPert(Vector focalObjects) {
	// Only objects that are agents or inside one get a chart, and each gets a page of its own; the
	// others are skipped.
	for (int i = 0; i < focalObjects.size(); i++) {
	    FocalObject focal = (FocalObject) focalObjects.elementAt(i);
	    if (focal.isAgentOrDescendant()) {
		RequestPert(focal.getID());
	    }
	}
    }

    public void RequestPert(final String id) {
	sherpa.SendMsg(ApexMsg.Pert + "'" + id, "Pert chart", new ReplyHandler() {
		void replied(Vector lines) {
		    // Each reply line becomes one box, and insertAll runs once all boxes exist.
		    PertPanel page = new PertPanel(TraceView.this,
						   FocalObject.findFocalObject(TraceView.this, id),
						   SherpaUIDefaults.getString(
						       SherpaUIDefaults.LAST_APP_NAME));
		    for (int i = 0; i < lines.size(); i++) {
			page.createPertBox((String) lines.elementAt(i));
		    }
		    page.insertAll();
		    addPage(page, "Pert: " + id);
		}
	    });
    }

    public void RequestAgenda(String id) {
	RequestAgenda(FocalObject.findFocalObject(this, id), false);
    }

    /**
     * The agenda of an agent or a task; with byUid the focal object's id is a task's Pert uid.
     */
    public void RequestAgenda(FocalObject focal, boolean byUid) {
	if (focal != null) {
	    // For focal id x the request ends in "'x", or in ":uid x" with byUid.
	    RequestAgenda(null, focal, ApexMsg.GetAgenda + (byUid ? ":uid " : "'") + focal.getID(),
			  null);
	}
    }

    /**
     * The agenda of a Pert box's task, named "task-" and its uid, which the server takes as the
     * task's id too.
     */
    public void RequestAgendaForTask(String uid) {
	// The uid is looked up as a focal object id and the agenda is then requested by uid.
	RequestAgenda(FocalObject.findFocalObject(this, uid), true);
    }

    /**
     * Reads the reply's task forms into an agenda model for the given page, or a new one.
     */
    public void RequestAgenda(final AgendaPanel panel, final FocalObject focal,
			      final String request, String wrapper) {
	SendMsgWithWrapper(request, "agenda", new ReplyHandler() {
		void replied(Vector lines) {
		    // A reply that does not parse to a list gives an empty task list, yet a page is still
		    // made or a model set. Each element must be a list for TaskNode.parse.
		    Object forms = Sexp.parseString(join(lines));
		    ArrayList tasks = new ArrayList();
		    for (int i = 0; (forms instanceof ArrayList) && (i < ((ArrayList) forms).size());
			 i++) {
			tasks.add(TaskNode.parse((ArrayList) ((ArrayList) forms).get(i)));
		    }
		    AgendaModel model = new AgendaModel(tasks);
		    // A new page keeps the request so it can ask again; a given panel just takes the new
		    // model.
		    if (panel == null) {
			addPage(new AgendaPanel(TraceView.this, focal, request, model),
				"Agenda: " + focal.getID());
		    } else {
			panel.setModel(model);
		    }
		}
	    }, wrapper);
    }

    public void RequestStateVariables(String id, boolean includeTaskSvs) {
	RequestStateVariables(null, FocalObject.findFocalObject(this, id), includeTaskSvs, null);
    }

    /**
     * The server's CSV goes through a temporary file into the page's table.
     */
    public void RequestStateVariables(final StateVariablePanel panel, final FocalObject focal,
				      final boolean includeTaskSvs, String wrapper) {
	// The object is sent as a quoted symbol, followed by the task flag.
	SendMsgWithWrapper(ApexMsg.GetStateVariableInfo + "'" + focal.getID() + " "
			   + lispBoolean(includeTaskSvs), "state variables", new ReplyHandler() {
				   void replied(Vector lines) {
				       StateVariablePanel page = panel;
				       // A new page is added before its table is filled.
				       if (page == null) {
					   page = new StateVariablePanel(TraceView.this, focal,
									 includeTaskSvs);
					   addPage(page, "State variables: " + focal.getID());
				       } else {
					   // a floated page follows the focus, into a table of its own
					   page.setFocalObjects(focalVector(focal.getID()));
					   // The old rows are cleared before the new CSV is parsed into the same
					   // table.
					   page.tablePanel.clearTableModel();
				       }
				       try {
					   // The CSV is written to a temporary file because parseFile reads from a
					   // path; the file is deleted once parsed. On an IOException the message goes
					   // to standard error and the page gets no new rows.
					   File csv = File.createTempFile("sherpa-sv", ".csv");
					   FileWriter out = new FileWriter(csv);
					   out.write(join(lines));
					   out.close();
					   page.parseFile(csv.getPath());
					   csv.delete();
				       } catch (IOException e) {
					   System.err.println(e);
				       }
				   }
			       }, wrapper);
    }

    public void RequestStateVariablesExport(final String filename, FocalObject focal,
					    boolean includeTaskSvs) {
	// The server writes the file itself; the client only reports the name in the status bar when
	// the reply arrives.
	sherpa.SendMsg(ApexMsg.ExportStateVariableInfo + "'" + focal.getID() + " "
		       + lispBoolean(includeTaskSvs) + " \"" + filename + "\"",
		       "export state variables", new ReplyHandler() {
			       void replied(Vector lines) {
				   sherpa.statusBar.updateNetText("exported to " + filename);
			       }
			   });
    }
}
