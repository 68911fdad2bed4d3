/*
 * Runs the main window: it starts on the splash card, opens an ApexLink to the server, reads the
 * server info and then either switches to the trace card or shows the agreement first. One int of
 * enable bits in enableState drives the interface: setEnableState fires it as a property change
 * and passes it to MainToolBar. Menu items are SherpaActions, each built with a requires mask, an
 * excludes mask and, as a string, the name of a public handler of this class; those handlers take
 * an ActionEvent and mostly forward to the TraceView. Server requests go through SendMsg with an
 * event handler, and SendAndWait blocks by polling a LineCollector until the reply ends.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.FontUIResource;

import sherpa.util.StringUtil;

/**
 * The main window of Sherpa: the splash page until the link to the server is up and the
 * agreement is signed, then the trace view. Menu items are SherpaActions whose enable bits follow
 * the connection and the application state.
 */
public class Sherpa extends JFrame {

    /**
     * The level set through SetDebug and read through GetDebug; each entry of DEBUG_LEVLES begins
     * with the level it sits at in the array.
     */
    public static int DebugFeatures = 0;
    public static final String[] DEBUG_LEVLES = {
	"0 - none", "1 - commands", "2 - lines", "3 - polling", "4 - bytes"
    };
    /**
     * Both are filled from the server info in Connect.
     */
    public static String ApexVer = "";
    public static String LispImplemenation = "";

    /**
     * The page of the server's documentation opened by the web site button; the server info
     * replaces it with its home folder.
     */
    static String WebSite = "";

    // enable bits fired as the enableState property
    public static final int CONNECTED = 1;
    /**
     * Each bit is a distinct power of two so states combine with |; e.g. connected, loaded and
     * focused on an agent is 1 | 2 | 8 | 16 = 27.
     */
    public static final int APP_LOADED = 2;
    public static final int APP_DONE = 4;
    public static final int FOCUS = 8;
    public static final int AGENT_FOCUS = 16;
    public static final int RUNNING = 32;

    /**
     * -1 only until the first setEnableState; setEnableBits treats a negative value as 0, so no
     * bits carry over from it.
     */
    int enableState = -1;
    ApexLink apexLink = null;
    /**
     * Set from the server info's multithread tag, true only when the value matches LispTrue
     * ignoring case.
     */
    boolean multithreaded = false;
    private boolean hideNullInspect = false;
    private boolean verboseInspect = true;

    public StatusBar statusBar = null;
    public TraceView traceView = null;
    MainToolBar mainToolBar = null;
    FocusToolBar focusToolBar = null;
    Splash splash = null;
    DebugWindow debugWindow = null;
    private JPanel cards = null;
    private JFileChooser appChooser = null;

    public Action actionGc = null;
    public Action actionSysProps = null;

    public Sherpa() {
	super("Sherpa");
	ImageIcon icon = LoadImage("images/apex.gif");
	if (icon != null) {
	    setIconImage(icon.getImage());
	}
	// These two actions are not added to the menu bar here; they are public fields.
	actionGc = new SherpaAction("GC", null, "run the garbage collector", null,
				    0, 0, this, "gc");
	actionSysProps = new SherpaAction("System Properties", null,
					  "list the system properties", null,
					  0, 0, this, "sysProps");
	statusBar = new StatusBar();
	debugWindow = new DebugWindow(this);

	// The trace view is built before the menu bar because createMenuBar reads
	// traceView.cloneAction and traceView.pageHistory.
	traceView = new TraceView(this);
	splash = new Splash(this);
	mainToolBar = new MainToolBar();
	focusToolBar = new FocusToolBar();

	JPanel toolBars = new JPanel(new BorderLayout());
	toolBars.add(mainToolBar, BorderLayout.NORTH);
	toolBars.add(focusToolBar, BorderLayout.SOUTH);
	cards = new JPanel(new CardLayout());
	cards.add(splash, "splash");
	cards.add(traceView, "trace");
	getContentPane().add(toolBars, BorderLayout.NORTH);
	getContentPane().add(cards, BorderLayout.CENTER);
	getContentPane().add(statusBar, BorderLayout.SOUTH);
	setJMenuBar(createMenuBar());

	setBounds(SherpaUIDefaults.getInt(SherpaUIDefaults.LAST_WINDOW_X),
		  SherpaUIDefaults.getInt(SherpaUIDefaults.LAST_WINDOW_Y),
		  SherpaUIDefaults.getInt(SherpaUIDefaults.LAST_WINDOW_WIDTH),
		  SherpaUIDefaults.getInt(SherpaUIDefaults.LAST_WINDOW_HEIGHT));
	// Closing the window goes through exit, which saves the bounds and settings and tells the
	// server before quitting.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    exit(null);
		}
	    });
	// Starts with no bits set, so every item that needs the link is off; mainToolBar must exist by
	// now, as setEnableState calls it.
	setEnableState(0);
    }

    public static void main(String[] args) {
	// SherpaUIDefaults is constructed before the frame, whose constructor reads the window bounds
	// from it.
	new SherpaUIDefaults();
	Sherpa sherpa = new Sherpa();
	sherpa.setVisible(true);
	if (SherpaUIDefaults.getBoolean(SherpaUIDefaults.AUTOCONNECT)) {
	    sherpa.Connect(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_HOST));
	}
    }

    private JMenuBar createMenuBar() {
	// Each item gets two masks, the bits it requires and the bits that exclude it; Play, for one,
	// requires 3 (connected and loaded) and is excluded by 36 (done or running), matching what
	// MainToolBar.setEnableState does for its play button.
	int linked = CONNECTED;
	int loaded = CONNECTED | APP_LOADED;
	JMenuBar bar = new JMenuBar();

	JMenu file = new JMenu("File");
	file.add(action("Connect", "connect to the server", 0, linked, "connect"));
	file.add(action("Server Location...", "choose the server's host", 0, linked, "serverLocation"));
	// Connect and Server Location take CONNECTED as their excludes mask while Disconnect takes it
	// as its requires mask; Disconnect's handler is reset.
	file.add(action("Disconnect", "disconnect and reset", linked, 0, "reset"));
	file.addSeparator();
	// This action names no handler; the submenu's items are rebuilt each time it opens.
	final JMenu load = new JMenu(new SherpaAction("Load Application", null,
						      "load an application", null, linked, 0,
						      this, null));
	load.addMenuListener(new MenuListener() {
		public void menuSelected(MenuEvent e) {
		    // Runs on each opening, so the recent list is fetched again, through a blocking
		    // SendAndWait, every time.
		    fillLoadMenu(load);
		}
		public void menuDeselected(MenuEvent e) {}
		public void menuCanceled(MenuEvent e) {}
	    });
	file.add(load);
	file.add(action("Reload Application", "load the application again", loaded, 0, "reloadApp"));
	file.add(action("Save Trace...", "write the trace to a file", loaded, 0, "saveTrace"));
	file.addSeparator();
	file.add(action("Exit", "save the settings and quit", 0, 0, "exit"));
	bar.add(file);

	JMenu edit = new JMenu("Edit");
	edit.add(action("Find...", "find on the current page", loaded, 0, "find",
			KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK)));
	edit.add(action("Font...", "trace font", 0, 0, "font"));
	bar.add(edit);

	JMenu view = new JMenu("View");
	view.add(action("Back", "previous page", loaded, 0, "back"));
	view.add(action("Forward", "next page", loaded, 0, "forward"));
	view.addSeparator();
	view.add(action("Trace", "trace of the application", loaded, 0, "trace"));
	int focused = loaded | FOCUS;
	int agentFocused = focused | AGENT_FOCUS;
	view.add(action("Inspect", "inspect the focal objects", focused, 0, "inspect"));
	view.add(action("Diagram", "diagram of the focal object", focused, 0, "diagram"));
	view.add(action("Pert", "Pert chart of the focal agents", agentFocused, 0, "pert"));
	view.add(action("Agenda", "agenda of the focal agent", agentFocused, 0, "agenda"));
	view.add(action("PDL", "procedures of the focal agent", agentFocused, 0, "pdl"));
	view.add(action("State Variables", "state variables of the focal agent", agentFocused, 0,
			"stateVariables"));
	view.addSeparator();
	view.add(action("Hide Object Tree", "hide the object tree", loaded, 0, "hideTree"));
	view.add(action("Show Object Tree", "show the object tree", loaded, 0, "showTree"));
	// Clone uses the trace view's own action rather than a SherpaAction, so no enable masks are
	// given here.
	view.add(new JMenuItem(traceView.cloneAction));
	final JMenu pages = new JMenu("Pages");
	pages.addMenuListener(new MenuListener() {
		public void menuSelected(MenuEvent e) {
		    // Refilled from the page history each time the submenu opens.
		    traceView.pageHistory.fillMenu(pages);
		}
		public void menuDeselected(MenuEvent e) {}
		public void menuCanceled(MenuEvent e) {}
	    });
	view.add(pages);
	view.addSeparator();
	view.add(action("Debug Window", "show the debug output", 0, 0, "debug"));
	bar.add(view);

	JMenu run = new JMenu("Application");
	run.add(action("Play", "run the application", loaded, APP_DONE | RUNNING, "play"));
	run.add(action("Pause", "pause the application", loaded, APP_DONE, "pause"));
	run.add(action("Step", "step the application", loaded, APP_DONE | RUNNING, "step"));
	run.add(action("Step Dialog...", "step by steps, to a time or by an interval",
		       loaded, APP_DONE, "stepDialog"));
	run.add(action("Reset", "reset the application", loaded, 0, "resetApp"));
	run.addSeparator();
	run.add(action("Ad Hoc Command...", "send a command to the server", linked, 0, "adhoc"));
	run.add(action("PDL Editor", "edit a procedure", 0, 0, "pdlEditor"));
	bar.add(run);

	JMenu help = new JMenu("Help");
	help.add(action("About", "versions and memory", 0, 0, "about"));
	bar.add(help);
	return bar;
    }

    /**
     * Wraps a SherpaAction naming a handler of this frame in a menu item, with no keystroke.
     */
    private JMenuItem action(String name, String description, int requires, int excludes,
			     String method) {
	return action(name, description, requires, excludes, method, null);
    }

    private JMenuItem action(String name, String description, int requires, int excludes,
			     String method, KeyStroke key) {
	return new JMenuItem(new SherpaAction(name, null, description, key, requires, excludes,
					      this, method));
    }

    /**
     * Sets the enable bits and tells every SherpaAction and the main toolbar.
     */
    void setEnableState(int state) {
	// The old value goes with the event; Swing fires nothing when old and new are equal, but the
	// toolbar is updated either way.
	int old = enableState;
	enableState = state;
	firePropertyChange(SherpaAction.EnablePropertyName, old, state);
	mainToolBar.setEnableState(state);
    }

    /**
     * Replaces the bits of mask with those of bits.
     */
    void setEnableBits(int mask, int bits) {
	// Bits outside mask are kept and bits of bits outside mask are dropped; e.g. from 43,
	// setEnableBits(RUNNING, 0) gives 11, and from -1, setEnableBits(CONNECTED, CONNECTED) gives
	// 1.
	setEnableState((Math.max(enableState, 0) & ~mask) | (bits & mask));
    }

    // ------------------------------------------------------------------
    // The link to the server
    // ------------------------------------------------------------------

    public StatusBar.NetDisplayThread getNetDisplayThread() {
	return statusBar.getNetDisplayThread();
    }

    /**
     * Opens the link to the server on host ("" for this machine) at the port of the settings, then
     * asks the server info. A failure is reported and leaves Sherpa unconnected.
     */
    public void Connect(String host) {
	// A Connect while already linked does nothing.
	if (isConnected()) {
	    return;
	}
	try {
	    // An empty host passes null to getByName, which gives the loopback address.
	    InetAddress address =
		InetAddress.getByName(StringUtil.isEmptyString(host) ? null : host);
	    apexLink = new ApexLink();
	    apexLink.setResponseTimeout(SherpaUIDefaults.getInt(SherpaUIDefaults.RESPONSE_TIMEOUT));
	    apexLink.Open(address, SherpaUIDefaults.getInt(SherpaUIDefaults.PORT), this);
	} catch (IOException e) {
	    // An unknown host is an IOException too, so any failure lands here; dropping apexLink
	    // keeps isConnected false.
	    apexLink = null;
	    getNetDisplayThread().Reset();
	    JOptionPane.showMessageDialog(this,
					  "Unable to connect to host: " +
					  (StringUtil.isEmptyString(host) ? "this machine" : host) +
					  "\n" + e.getMessage(),
					  "Network Error", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// The server info comes back as lines of a tag, a space and a value; a null reply (failed or
	// unsent) drops the link at once.
	Vector info = SendAndWait(ApexMsg.ServerInfo, "server info");
	if (info == null) {
	    reset(null);
	    return;
	}
	String signed = "";
	for (Enumeration e = info.elements(); e.hasMoreElements(); ) {
	    String line = (String) e.nextElement();
	    int space = line.indexOf(' ');
	    // A line with no space is a bare tag with an empty value; the value is everything after
	    // the first space, trimmed, so "T  v " gives tag "T" and value "v".
	    String tag = (space == -1) ? line : line.substring(0, space);
	    String value = (space == -1) ? "" : line.substring(space + 1).trim();
	    if (tag.equals(ApexMsg.ServerVerTag)) {
		ApexVer = value;
	    } else if (tag.equals(ApexMsg.ImplementationTag)) {
		LispImplemenation = value;
	    } else if (tag.equals(ApexMsg.MultiThreadTag)) {
		multithreaded = value.equalsIgnoreCase(ApexMsg.LispTrue);
	    } else if (tag.equals(ApexMsg.ApexHomeTag)) {
		// The home folder becomes a file: URI that showApexWebSite opens.
		WebSite = new File(value).toURI().toString();
	    } else if (tag.equals(ApexMsg.AgreementSigned)) {
		signed = value;
	    }
	}
	// Unless the server reports the agreement signed, its text goes into a modal AgreeDialog, and
	// the switch to the trace card is left to signAgreement.
	if (signed.equalsIgnoreCase(ApexMsg.LispTrue)) {
	    connected();
	} else {
	    Vector text = SendAndWait(ApexMsg.PrintAgreement, "agreement");
	    AgreeDialog dialog = new AgreeDialog(this, true);
	    dialog.setTitle("Agreement");
	    // A null agreement reply leaves the dialog empty rather than failing.
	    for (int i = 0; (text != null) && (i < text.size()); i++) {
		dialog.append(text.elementAt(i) + "\n");
	    }
	    dialog.show();
	}
    }

    public boolean isConnected() {
	return (apexLink != null) && apexLink.IsConnected();
    }

    public void signAgreement() {
	// A failed or unsent sign request disconnects.
	if (SendAndWait(ApexMsg.SignAgreement, "sign agreement") != null) {
	    connected();
	} else {
	    reset(null);
	}
    }

    /**
     * The link is up and the agreement signed: the trace view replaces the splash page.
     */
    private void connected() {
	// Only the CONNECTED bit is set; the other bits are kept.
	setEnableBits(CONNECTED, CONNECTED);
	((CardLayout) cards.getLayout()).show(cards, "trace");
	splash.refresh();
	traceView.updateAppState();
	// The test reads enableState after traceView.updateAppState, so whatever that call sets is
	// taken into account; otherwise autoload loads the last application path.
	if ((enableState & APP_LOADED) != 0) {
	    traceView.appLoaded();
	} else if (SherpaUIDefaults.getBoolean(SherpaUIDefaults.AUTOLOAD)) {
	    loadApp(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_APP_PATH));
	}
    }

    /**
     * Closes the link (telling the server) and returns to the splash page.
     */
    public void reset(ActionEvent e) {
	if (apexLink != null) {
	    apexLink.Close(true);
	    apexLink = null;
	}
	traceView.clear();
	getNetDisplayThread().Reset();
	statusBar.updateSimState("");
	statusBar.updateSimTime("");
	// Clearing every bit turns off all linked items before the splash page returns.
	setEnableState(0);
	((CardLayout) cards.getLayout()).show(cards, "splash");
	splash.refresh();
    }

    /**
     * Sends command and hands the reply to handler; when the link is down the handler is ended at
     * once with a nack, so nobody waits for it. Returns whether the command went out.
     */
    public boolean SendMsg(String command, String description, ApexLink.EventHandler handler) {
	return SendMsg(new ApexMsg(command), description, handler);
    }

    /**
     * When not connected, or when sending throws, the handler is ended with ERR_NACK and false is
     * returned, so a caller polling that handler still finishes.
     */
    boolean SendMsg(ApexMsg msg, String description, ApexLink.EventHandler handler) {
	if (isConnected()) {
	    try {
		apexLink.SendMsg(msg, description, handler);
		return true;
	    } catch (IOException e) {
		System.err.println("Unable to send " + description + ": " + e.getMessage());
	    }
	}
	if (handler != null) {
	    handler.SignalEventTerminated(ApexLink.EventHandler.ERR_NACK);
	}
	return false;
    }

    /**
     * Collects the data lines of one reply.
     */
    static class LineCollector extends ApexLink.EventAdapter {
	/**
	 * lines gathers every data line of the reply; failed is set by any error report, and
	 * SendAndWait then returns null.
	 */
	Vector lines = new Vector();
	boolean failed = false;

	public void HandleApexEvent(long msgId, String line) {
	    lines.add(line);
	}

	public void EventError(long msgId, int errorCode) {
	    failed = true;
	}
    }

    /**
     * Sends command and waits for its reply. Returns the data lines, or null when the command
     * failed or could not be sent.
     */
    Vector SendAndWait(String command, String description) {
	// Polls IsDone every 20 ms, blocking the calling thread until the reply ends; SendMsg ends the
	// handler itself when the command can't be sent.
	LineCollector collector = new LineCollector();
	SendMsg(command, description, collector);
	while (!collector.IsDone()) {
	    Sleep(20);
	}
	return collector.failed ? null : collector.lines;
    }

    // ------------------------------------------------------------------
    // Applications
    // ------------------------------------------------------------------

    /**
     * Loads the application at path. On success the pages and the object cache are cleared and the
     * object tree is fetched anew; a failure shows the server's error.
     */
    void loadApp(final String path) {
	// An empty path does nothing.
	if (StringUtil.isEmptyString(path)) {
	    return;
	}
	// The converted path is sent in double quotes after the LoadApp command.
	final String lispPath = StringUtil.convertToLispFilename(path);
	// Subclassing LineCollector lets the reply's lines reach appLoaded once the event ends.
	final LineCollector handler = new LineCollector() {
		public void EventEnded(long msgId) {
		    // invokeLater runs appLoaded on the Swing event thread, as it changes the title, the
		    // settings and the trace view.
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				appLoaded(lispPath, lines);
			    }
			});
		}

		// Only an ERR_APEX error shows the server's error dialog; other codes show nothing.
		public void EventError(long msgId, int errorCode) {
		    if (errorCode == ERR_APEX) {
			showApexErrorDialog(Sherpa.this);
		    }
		}
	    };
	SendMsg(ApexMsg.LoadApp + "\"" + lispPath + "\"", "load application", handler);
    }

    /**
     * Keeps the loaded application's name and path, and starts its pages afresh.
     */
    private void appLoaded(String lispPath, Vector lines) {
	// The file name is the default; a reply line of AppNameTag and a space overrides it, the last
	// such line winning, e.g. a path ending in demo.lisp with no name line gives "demo.lisp".
	String name = new File(lispPath).getName();
	for (int i = 0; i < lines.size(); i++) {
	    String line = (String) lines.elementAt(i);
	    if (line.startsWith(ApexMsg.AppNameTag + " ")) {
		name = line.substring(ApexMsg.AppNameTag.length() + 1).trim();
	    }
	}
	// The name and path are saved, so reloadApp and autoload find this application later.
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_APP_NAME, name);
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_APP_PATH, lispPath);
	SherpaUIDefaults.save();
	setTitle("Sherpa - " + name);
	// The focal objects and the pages are cleared before the trace view's state is updated for the
	// new application.
	FocalObject.clearAllFocalObjects();
	traceView.clear();
	traceView.updateAppState();
	traceView.appLoaded();
    }

    /**
     * Lists the server's recent applications, then a file chooser.
     */
    private void fillLoadMenu(JMenu menu) {
	menu.removeAll();
	// Without a link no request is sent and only Browse is offered.
	Vector apps = isConnected() ? SendAndWait(ApexMsg.RecentApps, "recent applications") : null;
	for (int i = 0; (apps != null) && (i < apps.size()); i++) {
	    // Each line is a name, then optionally a path; a lone token is both name and path.
	    StringTokenizer st = new StringTokenizer((String) apps.elementAt(i));
	    if (st.hasMoreTokens()) {
		String name = st.nextToken();
		// nextToken("") returns the rest of the line, so a path with spaces stays whole: "demo
		// /apps/my demo.lisp" gives the path "/apps/my demo.lisp".
		final String path = st.hasMoreTokens() ? st.nextToken("").trim() : name;
		JMenuItem item = new JMenuItem(new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
			    loadApp(path);
			}
		    });
		item.setToolTipText(path);
		menu.add(item);
	    }
	}
	// The separator goes in only when recent items were added.
	if (menu.getItemCount() > 0) {
	    menu.addSeparator();
	}
	menu.add(new JMenuItem(new AbstractAction("Browse...") {
		public void actionPerformed(ActionEvent e) {
		    // The chooser is made once and kept, starting in the folder of the last application
		    // path.
		    if (appChooser == null) {
			appChooser = new JFileChooser(new File(SherpaUIDefaults.getString(
				SherpaUIDefaults.LAST_APP_PATH)).getParentFile());
		    }
		    if (appChooser.showOpenDialog(Sherpa.this) == JFileChooser.APPROVE_OPTION) {
			loadApp(appChooser.getSelectedFile().getAbsolutePath());
		    }
		}
	    }));
    }

    public void reloadApp(ActionEvent e) {
	loadApp(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_APP_PATH));
    }

    // ------------------------------------------------------------------
    // Menu handlers
    // ------------------------------------------------------------------

    public void connect(ActionEvent e) {
	Connect(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_HOST));
    }

    public void serverLocation(ActionEvent e) {
	new ApexLocation(this, true).show();
    }

    public void saveTrace(ActionEvent e) {
	traceView.RequestTraceToFile();
    }

    /**
     * Saves the window bounds and the settings, tells the server and quits.
     */
    public void exit(ActionEvent e) {
	// The constructor reads these bounds back on the next start.
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_WINDOW_X, new Integer(getX()));
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_WINDOW_Y, new Integer(getY()));
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_WINDOW_WIDTH, new Integer(getWidth()));
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_WINDOW_HEIGHT, new Integer(getHeight()));
	SherpaUIDefaults.save();
	if (apexLink != null) {
	    apexLink.Close(true);
	}
	System.exit(0);
    }

    public void find(ActionEvent e) {
	traceView.findInFocalView();
    }

    public void font(ActionEvent e) {
	// A null result leaves the font and the settings unchanged.
	Font font = new FontProp(this, true).DoModal(traceView.getCurrentFont());
	if (font != null) {
	    SherpaUIDefaults.put(SherpaUIDefaults.TRACE_FONT, new FontUIResource(font));
	    SherpaUIDefaults.save();
	    // Only the current page is given the new font here; the chosen font is also saved as
	    // TRACE_FONT.
	    SherpaPanel page = traceView.getCurrentSherpaPanel();
	    if (page != null) {
		page.setFont(font);
	    }
	}
    }

    public void back(ActionEvent e) {
	traceView.backPage();
    }

    public void forward(ActionEvent e) {
	traceView.forwardPage();
    }

    public void trace(ActionEvent e) {
	traceView.RequestTrace();
    }

    public void inspect(ActionEvent e) {
	traceView.RequestInspect(traceView.getFocalObjects());
    }

    public void diagram(ActionEvent e) {
	// Unlike the toolbar's diagram action, this handler does no monitor check and sends
	// RequestDiagram for any focal object.
	if (traceView.getFocalObject() != null) {
	    traceView.RequestDiagram(traceView.getFocalObject());
	}
    }

    public void pert(ActionEvent e) {
	traceView.RequestPert(traceView.getFocalObjects());
    }

    public void agenda(ActionEvent e) {
	traceView.RequestAgenda(traceView.getFocalObject(), false);
    }

    public void pdl(ActionEvent e) {
	traceView.RequestPdl(traceView.getFocalObject());
    }

    public void stateVariables(ActionEvent e) {
	if (traceView.getFocalObject() != null) {
	    traceView.RequestStateVariables(traceView.getFocalObject().getID(),
					    StateVariablePanel.GLOBAL_includeTaskSvs);
	}
    }

    public void hideTree(ActionEvent e) {
	traceView.hideObjectTree();
	// Keeps the toolbar's tree buttons in step with the menu.
	mainToolBar.removeHideTreeButton();
    }

    public void showTree(ActionEvent e) {
	traceView.showObjectTree();
	mainToolBar.removeShowTreeButton();
    }

    /**
     * Opens a copy of the current page as a new page of this window.
     */
    public void cloneFromSelf() {
	// The copy is added with the original page's tooltip; a missing page or a null copy adds
	// nothing.
	SherpaPanel page = traceView.getCurrentSherpaPanel();
	if (page != null) {
	    SherpaPanel copy = page.clone(traceView);
	    if (copy != null) {
		traceView.addPage(copy, page.getToolTip());
	    }
	}
    }

    public void debug(ActionEvent e) {
	debugWindow.setVisible(true);
    }

    public void play(ActionEvent e) {
	traceView.Play();
    }

    public void pause(ActionEvent e) {
	traceView.Pause();
    }

    public void step(ActionEvent e) {
	traceView.Step();
    }

    public void stepDialog(ActionEvent e) {
	// The menu's step dialog is shown relative to the frame, the toolbar's relative to the arrow.
	new StepDialog(traceView).show(this);
    }

    public void resetApp(ActionEvent e) {
	traceView.Reset();
    }

    public void adhoc(ActionEvent e) {
	try {
	    // Any exception while building or showing the dialog is printed, and nothing else happens.
	    Adhoc dialog = new Adhoc(apexLink, this);
	    dialog.initComponents();
	    dialog.setVisible(true);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    public void pdlEditor(ActionEvent e) {
	// Each call opens a new, separate editor window.
	JFrame frame = new JFrame("PDL Editor");
	frame.getContentPane().add(new PdlView(this));
	frame.setSize(600, 500);
	frame.setLocationRelativeTo(this);
	frame.setVisible(true);
    }

    public void about(ActionEvent e) {
	new AboutDlg(this).show();
    }

    public void gc(ActionEvent e) {
	Gc();
    }

    public void sysProps(ActionEvent e) {
	// Lists to standard output, as Gc does.
	System.getProperties().list(System.out);
    }

    // ------------------------------------------------------------------
    // Settings kept by the frame
    // ------------------------------------------------------------------

    public int GetDebug() {
	return DebugFeatures;
    }

    public void SetDebug(int level) {
	DebugFeatures = level;
    }

    public boolean isHideNullInspect() {
	return hideNullInspect;
    }

    public boolean isVerboseInspect() {
	return verboseInspect;
    }

    public void setInspectHideNull(boolean hideNull) {
	hideNullInspect = hideNull;
    }

    public void setInspectVerbose(boolean verbose) {
	verboseInspect = verbose;
    }

    // ------------------------------------------------------------------
    // Utilities
    // ------------------------------------------------------------------

    public static void Sleep(long millis) {
	// An interrupt ends the sleep early, and the interrupt flag is set again so the caller can
	// still see it.
	try {
	    Thread.sleep(millis);
	} catch (InterruptedException e) {
	    Thread.currentThread().interrupt();
	}
    }

    /**
     * Loads an image from the classpath; a missing image gives null.
     */
    public static ImageIcon LoadImage(String path) {
	// A leading slash is added when missing so the path resolves from the classpath root rather
	// than this class's package; e.g. images/back.gif becomes /images/back.gif.
	URL url = Sherpa.class.getResource(path.startsWith("/") ? path : "/" + path);
	return (url == null) ? null : new ImageIcon(url);
    }

    public static ImageIcon LoadImage(String path, Component component) {
	URL url = Sherpa.class.getResource(path.startsWith("/") ? path : "/" + path);
	// Same lookup, with the image loaded through the component's toolkit.
	return (url == null) ? null : new ImageIcon(component.getToolkit().getImage(url));
    }

    public JButton ConstructImageButton(String path) {
	JButton button = new JButton(LoadImage(path));
	button.setMargin(new Insets(1, 1, 1, 1));
	return button;
    }

    public static void Gc() {
	Runtime rt = Runtime.getRuntime();
	// Used memory is total minus free, measured before and after; System.gc is only a request, so
	// the two figures may match.
	long before = rt.totalMemory() - rt.freeMemory();
	System.gc();
	long after = rt.totalMemory() - rt.freeMemory();
	System.out.println("GC: used " + before + " -> " + after + " of " + rt.totalMemory());
    }

    /**
     * Opens the server's documentation, as given by the server info, in the desktop's browser.
     */
    public static void showApexWebSite(ActionEvent event) {
	try {
	    // Both checks throw, so the single catch reports them in the same dialog as a failed
	    // browse or a malformed URI.
	    if (StringUtil.isEmptyString(WebSite)) {
		throw new IOException("connect to a server first");
	    }
	    if (!Desktop.isDesktopSupported()) {
		throw new IOException("no desktop browser on this machine");
	    }
	    Desktop.getDesktop().browse(new URI(WebSite));
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(null, "Unable to open " + WebSite + "\n" + e.getMessage());
	}
    }
}
