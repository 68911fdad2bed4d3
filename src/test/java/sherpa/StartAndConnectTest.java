/*
 * Drives the main frame from start-up through connecting and the agreement dialog, against the
 * engine server and frame that SherpaTestCase starts before each test. The tests check the splash
 * page and menus before any connection, the connected state and the about dialog after agreeing,
 * the return to the splash page on decline, and that a PDL request still gets its reply after an
 * unhandled message. The last test points the port at a closed socket to reach the network error
 * path.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 1 to 4: the frame starts on the splash page, connects, and passes the agreement.
 */
public class StartAndConnectTest extends SherpaTestCase {

    @Test
    public void startsOnSplashWithMenus() {
	assertTrue(sherpa.splash.isShowing());
	assertFalse(sherpa.traceView.isShowing());
	assertEquals("File", sherpa.getJMenuBar().getMenu(0).getText());
	assertEquals(5, sherpa.getJMenuBar().getMenuCount());
	assertFalse(sherpa.isConnected());
    }

    @Test
    public void agreeConnectsAndAboutShowsServerVersion() throws Exception {
	connectAndAgree();
	assertTrue(sherpa.isConnected());
	assertTrue(view.isShowing());
	assertEquals("INITIALIZED", sherpa.statusBar.getSimState());
	// invokeLater, not onEdt, leaves the test thread free to poll for the dialog; invokeAndWait
	// would not return until about does.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    sherpa.about(null);
		}
	    });
	// The about dialog is found by its class, not its title, among all showing windows.
	final JDialog about = waitFor(new Callable<JDialog>() {
		public JDialog call() {
		    for (java.awt.Window w : java.awt.Window.getWindows()) {
			if ((w instanceof AboutDlg) && w.isShowing()) {
			    return (JDialog) w;
			}
		    }
		    return null;
		}
	    });
	// A non-empty version keeps the label search below from matching an empty label by chance.
	assertTrue(Sherpa.ApexVer.length() > 0);
	assertNotNull(labelWithText(about, Sherpa.ApexVer));
    }

    /**
     * Depth-first search through nested containers, like SherpaTestCase.button but matching label
     * text; gives the first match or null.
     */
    private static JLabel labelWithText(java.awt.Container c, String text) {
	for (java.awt.Component child : c.getComponents()) {
	    if ((child instanceof JLabel) && text.equals(((JLabel) child).getText())) {
		return (JLabel) child;
	    }
	    if (child instanceof java.awt.Container) {
		JLabel found = labelWithText((java.awt.Container) child, text);
		if (found != null) {
		    return found;
		}
	    }
	}
	return null;
    }

    @Test
    public void declineReturnsToSplashUnconnected() throws Exception {
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    sherpa.Connect("");
		}
	    });
	click(waitForDialog("Agreement"), "Decline");
	waitFor(new Callable<Boolean>() {
		public Boolean call() {
		    return !sherpa.isConnected() && sherpa.splash.isShowing();
		}
	    });
	// The CONNECTED bit must also be clear, not just isConnected false.
	assertEquals(0, sherpa.enableState & Sherpa.CONNECTED);
    }

    @Test
    public void aReplyWithoutHandlerAndADataLineStartingWithSherpaKeepTheLinkListening()
	throws Exception {
	// The first PDL string starts with "sherpa", the data line the test name says must not stop
	// the link listening.
	File app = File.createTempFile("notes", ".app");
	Files.write(app.toPath(), Arrays.asList("(app \"notes\" nil)",
	    "(object rover agent nil \"Rover\" :pdl (\"sherpa, plan the day\" \"(procedure)\"))"));
	// Loaded before connectAndAgree so it is in place when the client connects.
	server.load(app.getPath());
	connectAndAgree();
	// The AppState message gets a reply with no handler; the PDL request after it shows the link
	// still answers.
	sherpa.apexLink.SendMsg(new ApexMsg(ApexMsg.AppState), "state");
	onEdt(() -> view.RequestPdl("rover"));
	TracePanel page = waitForPage(TracePanel.class, null);
	// Both PDL strings must appear, joined by a newline, at the start of the page text.
	waitFor(() -> ((javax.swing.text.JTextComponent) page.getFindFocusComponent()).getText()
		.startsWith("sherpa, plan the day\n(procedure)"));
	app.delete();
    }

    @Test
    public void connectWhereNothingListensReportsFailure() throws Exception {
	// Port 0 takes a free port, which is closed again at once so nothing listens there when
	// Connect tries it.
	ServerSocket free = new ServerSocket(0);
	SherpaUIDefaults.put(SherpaUIDefaults.PORT, new Integer(free.getLocalPort()));
	free.close();
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    sherpa.Connect("");
		}
	    });
	// Disposing the error dialog keeps it from outliving the test.
	waitForDialog("Network Error").dispose();
	assertFalse(sherpa.isConnected());
	assertTrue(sherpa.splash.isShowing());
    }
}
