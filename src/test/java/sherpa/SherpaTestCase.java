package sherpa;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

import engine.EngineServer;

/**
 * Starts the engine stand-in with the example application on a free loopback port and the main
 * frame pointed at it, as the program joins them. Settings go to the test's home folder.
 */
public abstract class SherpaTestCase {

    protected EngineServer server;
    protected Sherpa sherpa;
    protected TraceView view;

    @Before
    public void startSherpa() throws Exception {
	// The home folder may not exist under the test runner, and the settings and sherpa.log are
	// written there.
	new File(System.getProperty("user.home")).mkdirs();
	// Port 0 lets the system pick a free port, which getPort reads back below.
	server = new EngineServer(0);
	server.load("stubs/engine/example.app");
	server.start();
	new SherpaUIDefaults();
	// Set before the frame is built, so Connect reaches this server rather than a saved port.
	SherpaUIDefaults.put(SherpaUIDefaults.PORT, new Integer(server.getPort()));
	SherpaUIDefaults.put(SherpaUIDefaults.LAST_HOST, "");
	// Focal objects are static and would otherwise carry over from an earlier test.
	FocalObject.clearAllFocalObjects();
	// invokeAndWait, so sherpa is set by the time traceView is read below.
	onEdt(new Runnable() {
		public void run() {
		    sherpa = new Sherpa();
		    sherpa.setVisible(true);
		}
	    });
	view = sherpa.traceView;
    }

    @After
    public void stopSherpa() throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    // apexLink is null when the test never connected.
		    if (sherpa.apexLink != null) {
			sherpa.apexLink.Close(true);
		    }
		    // Dialogs left open by a failed test are disposed too, so waitForDialog in the next
		    // test cannot pick them up.
		    for (Window w : Window.getWindows()) {
			w.dispose();
		    }
		}
	    });
	server.close();
    }

    /**
     * Presses Start's Connect, agrees to the agreement and waits for the object tree.
     */
    protected void connectAndAgree() throws Exception {
	// invokeLater leaves this thread free to answer the Agreement dialog that Connect opens.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    sherpa.Connect("");
		}
	    });
	click(waitForDialog("Agreement"), "Agree");
	waitFor(new Callable<Boolean>() {
		public Boolean call() {
		    return (sherpa.enableState & Sherpa.APP_LOADED) != 0;
		}
	    });
    }

    /**
     * Steps the application n times, waiting for each step's new time in the status bar.
     */
    protected void step(int n) throws Exception {
	for (int i = 0; i < n; i++) {
	    // Each step must change the shown time, or the wait fails after ten seconds.
	    final String before = sherpa.statusBar.getSimTime();
	    onEdt(new Runnable() {
		    public void run() {
			view.Step();
		    }
		});
	    waitFor(new Callable<Boolean>() {
		    public Boolean call() {
			return !sherpa.statusBar.getSimTime().equals(before);
		    }
		});
	}
    }

    /**
     * Makes the object the focus, as a click in the object tree does.
     */
    protected void focus(final String id) throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    view.setFocusLocation(FocalObject.getFullPathFromObjectID(view, id));
		}
	    });
    }

    /**
     * Waits for a new page of the given class and returns it.
     */
    protected <T extends SherpaPanel> T waitForPage(final Class<T> type, final SherpaPanel old)
	throws Exception {
	// A page identical to old does not count, so a caller can wait for a replacement; null accepts
	// any page of the type.
	return type.cast(waitFor(new Callable<Object>() {
		public Object call() {
		    SherpaPanel page = view.getCurrentSherpaPanel();
		    return (type.isInstance(page) && (page != old)) ? page : null;
		}
	    }));
    }

    protected static void onEdt(Runnable r) throws Exception {
	SwingUtilities.invokeAndWait(r);
    }

    /**
     * Polls until the condition gives true or a non-null value, for up to ten seconds.
     */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
	// 200 polls of 50 ms give the ten seconds.
	for (int i = 0; i < 200; i++) {
	    T value = condition.call();
	    // Both null and Boolean.FALSE mean not yet; any other value is returned.
	    if ((value != null) && !Boolean.FALSE.equals(value)) {
		return value;
	    }
	    Thread.sleep(50);
	}
	// fail throws, so the return below is never reached.
	fail("timed out waiting");
	return null;
    }

    protected static JDialog waitForDialog(final String title) throws Exception {
	return waitFor(new Callable<JDialog>() {
		public JDialog call() {
		    for (Window w : Window.getWindows()) {
			// getWindows can still list hidden or disposed windows, hence the isShowing check.
			if ((w instanceof JDialog) && w.isShowing()
			    && title.equals(((JDialog) w).getTitle())) {
			    return (JDialog) w;
			}
		    }
		    return null;
		}
	    });
    }

    /**
     * Depth-first in component order; returns the first match, or null.
     */
    protected static <T extends Component> T find(Container c, Class<T> type) {
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child)) {
		return type.cast(child);
	    }
	    if (child instanceof Container) {
		T found = find((Container) child, type);
		if (found != null) {
		    return found;
		}
	    }
	}
	return null;
    }

    /**
     * Matches the exact button text; null if none.
     */
    protected static AbstractButton button(Container c, String text) {
	for (Component child : c.getComponents()) {
	    if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText())) {
		return (AbstractButton) child;
	    }
	    if (child instanceof Container) {
		AbstractButton found = button((Container) child, text);
		if (found != null) {
		    return found;
		}
	    }
	}
	return null;
    }

    protected static void click(final Container c, final String text) throws Exception {
	onEdt(new Runnable() {
		public void run() {
		    // A missing button throws here, on the EDT, and invokeAndWait reports it to the test.
		    button(c, text).doClick();
		}
	    });
    }
}
