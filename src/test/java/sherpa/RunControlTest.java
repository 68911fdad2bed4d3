/*
 * Checks loading and running an application: reloading from the recent-apps menu, an application
 * that cannot load, play and pause from the button and from the method, a finished run that turns
 * off play and step until reset, and the step dialog by step count and by time point. The @Before
 * method connects before each test. waitForTime compares the status bar with TraceView.FormatTime
 * of a count of milliseconds.
 */
package sherpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 5 to 7: loading an application, play, pause, step and reset, and the step dialog.
 */
public class RunControlTest extends SherpaTestCase {

    @Before
    public void connect() throws Exception {
	connectAndAgree();
    }

    private void waitForTime(final long ms) throws Exception {
	waitFor(() -> sherpa.statusBar.getSimTime().equals(TraceView.FormatTime(ms)));
    }

    @Test
    public void recentAppLoadsAfreshThenThreeStepsReachTheirTime() throws Exception {
	step(2);
	onEdt(() -> view.RequestTrace());
	waitForPage(TracePanel.class, null);
	// Item 4 of the first menu is the load submenu; it is selected, as opening it would do, before
	// its items are read.
	JMenu load = (JMenu) sherpa.getJMenuBar().getMenu(0).getMenuComponent(4);
	onEdt(() -> load.setSelected(true));
	for (java.awt.Component item : load.getMenuComponents()) {
	    if ((item instanceof JMenuItem) && "depot-delivery".equals(((JMenuItem) item).getText())) {
		onEdt(() -> ((JMenuItem) item).doClick());
	    }
	}
	// Reloading must set the title and time 0 and leave no current page, even though a trace page
	// was open.
	waitFor(() -> sherpa.getTitle().equals("Sherpa - depot-delivery"));
	waitForTime(0);
	assertNull(view.getCurrentSherpaPanel());
	// The path of the loaded application is kept in the UI defaults.
	assertTrue(SherpaUIDefaults.getString(SherpaUIDefaults.LAST_APP_PATH).endsWith("example.app"));
	step(3);
	// Three steps from the start must end at half a second, paused.
	assertEquals("0:00:00.500", sherpa.statusBar.getSimTime());
	assertEquals("PAUSED", sherpa.statusBar.getSimState());
    }

    @Test
    public void unloadableAppShowsTheServersErrorAndAbortResets() throws Exception {
	// invokeLater is used because the error dialog is modal and would block a waiting call on the
	// event thread.
	SwingUtilities.invokeLater(() -> sherpa.loadApp("/no/such/dir/none.app"));
	JDialog error = waitForDialog("APEX Error");
	assertTrue(String.valueOf(find(error, JOptionPane.class).getMessage())
		   .contains("cannot load application /no/such/dir/none.app"));
	click(error, "Abort");
	// Abort must disconnect, show the splash and reset the title.
	waitFor(() -> !sherpa.isConnected() && sherpa.splash.isShowing());
	assertEquals("Sherpa", sherpa.getTitle());
    }

    @Test
    public void playSwapsToPauseAndPauseLeavesALaterTime() throws Exception {
	// The same check runs once through the toolbar button and once by calling play directly.
	for (Runnable play : new Runnable[] { () -> sherpa.mainToolBar.playButton.doClick(),
					      () -> sherpa.play(null) }) {
	    // The time is taken before play so that the wait proves it moved on.
	    final String before = sherpa.statusBar.getSimTime();
	    onEdt(play);
	    waitFor(() -> sherpa.mainToolBar.pauseButton.isVisible()
		    && !sherpa.statusBar.getSimTime().equals(before));
	    assertFalse(sherpa.mainToolBar.playButton.isVisible());
	    onEdt(() -> sherpa.mainToolBar.pauseButton.doClick());
	    waitFor(() -> sherpa.statusBar.getSimState().equals("PAUSED")
		    && sherpa.mainToolBar.playButton.isVisible());
	}
    }

    @Test
    public void finishedAppDisablesPlayAndStepUntilReset() throws Exception {
	// Pausing after 100 steps lets one step run the application to DONE.
	onEdt(() -> view.setStepPause(StepDialog.PAUSE_NUM_STEPS, "100"));
	step(1);
	waitFor(() -> sherpa.statusBar.getSimState().equals("DONE"));
	assertFalse(sherpa.mainToolBar.playButton.getAction().isEnabled());
	assertFalse(sherpa.mainToolBar.stepDialogButton.isEnabled());
	onEdt(() -> sherpa.resetApp(null));
	waitForTime(0);
	assertTrue(sherpa.mainToolBar.playButton.getAction().isEnabled());
    }

    private StepDialog openStepDialog() throws Exception {
	final javax.swing.JButton arrow = sherpa.mainToolBar.stepDialogButton;
	// A press on the arrow opens the Step Dialog; clearInputs empties it so each test starts
	// blank.
	onEdt(() -> arrow.dispatchEvent(new MouseEvent(arrow, MouseEvent.MOUSE_PRESSED,
						       System.currentTimeMillis(), 0, 2, 2, 1, false)));
	StepDialog dialog = (StepDialog) waitForDialog("Step Dialog");
	onEdt(() -> dialog.clearInputs());
	return dialog;
    }

    /**
     * Fills one row of the dialog as a user does, then presses its Step button.
     */
    private void stepWith(StepDialog dialog, javax.swing.JRadioButton row,
			  javax.swing.JTextField field, String text) throws Exception {
	onEdt(() -> {
		row.setSelected(true);
		dialog.clearOtherTextFields(row);
		field.setText(text);
	    });
	// invokeLater is used because a refused entry opens a modal message.
	SwingUtilities.invokeLater(() -> button(dialog, "Step").doClick());
    }

    @Test
    public void stepDialogStepsByCountAndRefusesText() throws Exception {
	StepDialog dialog = openStepDialog();
	stepWith(dialog, dialog.numStepsRB, dialog.numStepsTextField, "2");
	waitForTime(200);
	stepWith(dialog, dialog.numStepsRB, dialog.numStepsTextField, "abc");
	JDialog message = waitForDialog("Message");
	assertMessage(message, "Number of steps must be an integer");
	click(message, "OK");
	// The status bar is refreshed before checking that the refused step left the time at 200 ms.
	onEdt(() -> view.updateAppState());
	assertEquals(TraceView.FormatTime(200), sherpa.statusBar.getSimTime());
    }

    @Test
    public void timepointStepsThereAndAPastOneReverts() throws Exception {
	StepDialog dialog = openStepDialog();
	stepWith(dialog, dialog.timepointRB, dialog.timepointTextField, "2 sec");
	waitForTime(2000);
	// From 2 seconds, "5 sec" steps to 5000 ms.
	stepWith(dialog, dialog.timepointRB, dialog.timepointTextField, "5 sec");
	waitForTime(5000);
	// A time point already passed is expected to end at 7000 ms and leave the dialog set back to
	// step count.
	stepWith(dialog, dialog.timepointRB, dialog.timepointTextField, "1 sec");
	waitForTime(7000);
	assertTrue(dialog.numStepsRB.isSelected());
	// Text that is not a duration must be refused with a message.
	stepWith(dialog, dialog.timepointRB, dialog.timepointTextField, "soon");
	JDialog message = waitForDialog("Message");
	assertMessage(message, "Timepoint must be a valid duration expression");
	click(message, "OK");
    }

    private static void assertMessage(JDialog dialog, String text) {
	assertEquals(text, find(dialog, JOptionPane.class).getMessage());
    }
}
