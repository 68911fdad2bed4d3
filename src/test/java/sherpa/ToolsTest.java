/*
 * Checks the debug window, the ad hoc command dialog and the settings file. With debug level one,
 * each request is echoed as "-> (...)" in the window's text area and in sherpa.log under the home
 * folder; the window's buttons and Alt+G add or clear output. The ad hoc dialog sends a heartbeat,
 * then a typed command, and both replies are awaited in that same output. The settings test saves,
 * resets and reloads to show values come back from the file.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

import org.junit.After;
import org.junit.Test;

/**
 * Job 18: the debug window and the ad hoc command; the settings file that SherpaUIDefaults.main
 * writes (job 19).
 */
public class ToolsTest extends SherpaTestCase {

    /**
     * DebugFeatures is static, so it is reset after each test so later tests in the same JVM start
     * with debugging off.
     */
    @After
    public void debugOff() {
	Sherpa.DebugFeatures = 0;
    }

    private JTextArea output() {
	return find(sherpa.debugWindow, JTextArea.class);
    }

    /**
     * "(?s)" lets "." match newlines, so the pattern may lie anywhere in the multi-line output.
     */
    private void waitForOutput(final String regex) throws Exception {
	waitFor(new Callable<Boolean>() {
		public Boolean call() {
		    return output().getText().matches("(?s).*" + regex + ".*");
		}
	    });
    }

    @Test
    public void debugLevelOneShowsRequestsInWindowAndLogFile() throws Exception {
	connectAndAgree();
	// Before the level is raised no request line has been echoed.
	assertFalse(output().getText().contains("-> ("));
	onEdt(new Runnable() {
		public void run() {
		    // Choosing index 1 in the window's combo box sets debug level 1, which GetDebug
		    // confirms below.
		    find(sherpa.debugWindow, JComboBox.class).setSelectedIndex(1);
		    view.RequestTrace();
		}
	    });
	assertEquals(1, sherpa.GetDebug());
	// A request line is the arrow, the command, a number, a space and the closing parenthesis.
	waitForOutput("-> \\(sherpa-output-trace \\d+ \\)\n");
	// The log sits in user.home, which SherpaTestCase creates before each test.
	File log = new File(System.getProperty("user.home"), "sherpa.log");
	assertTrue(new String(Files.readAllBytes(log.toPath())).contains("-> (sherpa-output-trace"));

	click(sherpa.debugWindow, "Clear Output");
	assertEquals("", output().getText());
	click(sherpa.debugWindow, "GC");
	onEdt(new Runnable() {
		public void run() {
		    // The key listeners are called directly with a typed Alt+G event, so no focus is
		    // needed.
		    KeyEvent altG = new KeyEvent(output(), KeyEvent.KEY_TYPED, 0,
						 KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'g');
		    for (KeyListener listener : output().getKeyListeners()) {
			listener.keyTyped(altG);
		    }
		}
	    });
	// Two "GC: used" lines, one from the GC button and one from Alt+G, since Clear Output emptied
	// the area first.
	waitForOutput("GC: used .*GC: used ");
    }

    @Test
    public void adhocHeartbeatAndTypedCommandRepliesReachDebugOutput() throws Exception {
	connectAndAgree();
	sherpa.SetDebug(1);
	SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    sherpa.adhoc(null);
		}
	    });
	final JDialog adhoc = waitForDialog("Ad Hoc APEX Command");
	click(adhoc, "send");
	// The back-reference \1 makes the ack carry the same number as the heartbeat it answers.
	waitForOutput("-> \\(sherpa-heartbeat (\\d+) \\)\n<- sherpa\\1ack\n");

	onEdt(new Runnable() {
		public void run() {
		    // Replacing the field text sends the ServerInfo command, whose reply holds a version.
		    find(adhoc, JTextField.class).setText(ApexMsg.ServerInfo);
		}
	    });
	click(adhoc, "send");
	waitForOutput("Adhoc[^\n]*: version ");
    }

    @Test
    public void settingsSaveAndLoadBackPortColourAndFont() throws Exception {
	String path = new File(System.getProperty("user.home"), "tools.properties").getPath();
	Color colour = new Color(16, 32, 48);
	Font font = new FontUIResource("Serif", Font.BOLD, 15);
	SherpaUIDefaults.put(SherpaUIDefaults.PORT, new Integer(6001));
	SherpaUIDefaults.put(SherpaUIDefaults.TRACE_BACKGROUND, colour);
	SherpaUIDefaults.put(SherpaUIDefaults.TRACE_FONT, font);
	SherpaUIDefaults.save(path);
	// Resetting to defaults before loading shows the values below come from the file, not from
	// memory.
	SherpaUIDefaults.loadDefaults();
	SherpaUIDefaults.load(path);
	assertEquals(6001, SherpaUIDefaults.getInt(SherpaUIDefaults.PORT));
	assertEquals(colour, SherpaUIDefaults.getColor(SherpaUIDefaults.TRACE_BACKGROUND));
	assertEquals(font, SherpaUIDefaults.getFont(SherpaUIDefaults.TRACE_FONT));

	// a malformed number keeps its setting, and the other keys still load
	Files.write(new File(path).toPath(), java.util.Arrays.asList(
	    SherpaUIDefaults.PORT + "=60x1", SherpaUIDefaults.TRACE_BACKGROUND + "=#405060"));
	// The port "60x1" does not parse, so 6001 stays; "#405060" is hex for red 64, green 80, blue
	// 96.
	SherpaUIDefaults.load(path);
	assertEquals(6001, SherpaUIDefaults.getInt(SherpaUIDefaults.PORT));
	assertEquals(new Color(64, 80, 96), SherpaUIDefaults.getColor(SherpaUIDefaults.TRACE_BACKGROUND));
    }
}
