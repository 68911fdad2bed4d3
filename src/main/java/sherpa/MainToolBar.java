package sherpa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The main window's toolbar: page history, find, run control, trace and the views of the focal
 * objects. Its actions follow the enable bits of the frame.
 */
public class MainToolBar extends SherpaToolBar {

    JButton playButton = null;
    JButton pauseButton = null;
    JButton stepDialogButton = null;
    private JButton hideTreeButton = null;
    private JButton showTreeButton = null;

    private Action backAction, forwardAction, findAction, reloadAction, resetAction;
    private Action playAction, pauseAction, stepAction, traceAction, traceFileAction;
    private Action pertAction, diagramAction, inspectAction, agendaAction, noticeAction;
    private Action pdlAction, stateVarsAction, hideTreeAction, showTreeAction, freezeAction;

    public MainToolBar() {
	setLayout(new GridLayout(2, 1));
	backAction = new MainToolBar$1(this, "Back", "previous page",
				       Sherpa.LoadImage("images/back.gif"));
	forwardAction = new MainToolBar$2(this, "Forward", "next page",
					  Sherpa.LoadImage("images/forward.gif"));
	findAction = new MainToolBar$3("Find");
	reloadAction = new MainToolBar$4(this, "Reload", "load the application again",
					 Sherpa.LoadImage("images/reload.gif"));
	resetAction = new MainToolBar$5(this, "Reset", "reset the application",
					Sherpa.LoadImage("images/reset.gif"));
	playAction = new MainToolBar$6(this, "Play", "run the application",
				       Sherpa.LoadImage("images/play.gif"));
	pauseAction = new MainToolBar$7(this, "Pause", "pause the application",
					Sherpa.LoadImage("images/pause.gif"));
	stepAction = new MainToolBar$8(this, "Step", "step the application",
				       Sherpa.LoadImage("images/step.gif"));
	traceAction = new MainToolBar$9(this, "Trace", "trace of the application",
					Sherpa.LoadImage("images/trace.gif"));
	traceFileAction = new MainToolBar$10(this, "Trace to File", "write the trace to a file");
	pertAction = new MainToolBar$11(this, "Pert", "Pert chart of the focal agents",
					Sherpa.LoadImage("images/pert.gif"));
	diagramAction = new MainToolBar$12(this, "Diagram", "diagram of the focal object",
					   Sherpa.LoadImage("images/diagram.gif"));
	inspectAction = new MainToolBar$13(this, "Inspect", "inspect the focal objects",
					   Sherpa.LoadImage("images/inspect.gif"));
	agendaAction = new MainToolBar$14(this, "Agenda", "agenda of the focal agent",
					  Sherpa.LoadImage("images/agenda.gif"));
	noticeAction = new MainToolBar$15(this, "Notice", "", null);
	pdlAction = new MainToolBar$16(this, "PDL", "procedures of the focal agent",
				       Sherpa.LoadImage("images/pdl.gif"));
	stateVarsAction = new MainToolBar$17(this, "State Vars",
					     "state variables of the focal agent",
					     Sherpa.LoadImage("images/statevars.gif"));
	hideTreeAction = new MainToolBar$18(this, "Hide Tree", "hide the object tree",
					    Sherpa.LoadImage("images/hidetree.gif"));
	showTreeAction = new MainToolBar$19(this, "Show Tree", "show the object tree",
					    Sherpa.LoadImage("images/showtree.gif"));
	freezeAction = new MainToolBar$20(this, "Freeze", "freeze the views",
					  Sherpa.LoadImage("images/freeze.gif"));

	JPanel run = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	run.add(createDropDown(button(backAction), true));
	run.add(createDropDown(button(forwardAction), false));
	run.add(button(findAction));
	run.add(button(reloadAction));
	run.add(button(resetAction));
	playButton = button(playAction);
	run.add(playButton);
	pauseButton = button(pauseAction);
	pauseButton.setVisible(false);
	run.add(pauseButton);
	JButton step = button(stepAction);
	stepDialogButton = new JButton(Sherpa.LoadImage("images/lildown.gif"));
	stepDialogButton.setToolTipText("step dialog");
	run.add(createDropDown(step, stepDialogButton,
			       new MainToolBar$23(this, stepDialogButton, step, new JPanel())));
	run.add(button(traceAction));
	run.add(button(traceFileAction));
	add(run);

	JPanel views = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	views.add(button(inspectAction));
	views.add(button(diagramAction));
	views.add(button(pertAction));
	views.add(button(agendaAction));
	views.add(button(pdlAction));
	views.add(button(stateVarsAction));
	hideTreeButton = button(hideTreeAction);
	views.add(hideTreeButton);
	showTreeButton = button(showTreeAction);
	showTreeButton.setVisible(false);
	views.add(showTreeButton);
	views.add(button(freezeAction));
	add(views);
    }

    private static JButton button(Action action) {
	JButton button = new JButton(action);
	button.setMargin(new Insets(1, 2, 1, 2));
	return button;
    }

    /**
     * A button with a small arrow beside it that opens the page history.
     */
    private JPanel createDropDown(JButton primary, boolean back) {
	JButton arrow = new JButton(Sherpa.LoadImage("images/lildown.gif"));
	arrow.setToolTipText(back ? "back history" : "forward history");
	JPanel panel = new JPanel();
	RightSideMouseAdapter adapter = back ?
	    (RightSideMouseAdapter) new MainToolBar$22(this, arrow, primary, panel) :
	    new MainToolBar$21(this, arrow, primary, panel);
	return createDropDown(primary, arrow, adapter);
    }

    private JPanel createDropDown(JButton primary, JButton arrow, RightSideMouseAdapter adapter) {
	JPanel panel = adapter.buttonPanel;
	panel.setLayout(new BorderLayout());
	arrow.setMargin(new Insets(0, 0, 0, 0));
	arrow.addMouseListener(adapter);
	panel.add(primary, BorderLayout.CENTER);
	panel.add(arrow, BorderLayout.EAST);
	panel.setMaximumSize(panel.getPreferredSize());
	return panel;
    }

    /**
     * The drop-down half of a button: pressing it opens its popup, and pointing at it outlines
     * the pair.
     */
    abstract class RightSideMouseAdapter extends MouseAdapter {
	final JButton me;
	final JButton primaryAction;
	final JPanel buttonPanel;

	RightSideMouseAdapter(JButton me, JButton primaryAction, JPanel buttonPanel) {
	    this.me = me;
	    this.primaryAction = primaryAction;
	    this.buttonPanel = buttonPanel;
	}

	public void mousePressed(MouseEvent e) {
	    if (me.isEnabled() && primaryAction.isEnabled()) {
		maybeShowPopup(e);
	    }
	}

	public void mouseEntered(MouseEvent e) {
	    buttonPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}

	public void mouseExited(MouseEvent e) {
	    buttonPanel.setBorder(null);
	}

	abstract void maybeShowPopup(MouseEvent e);
    }

    void removeHideTreeButton() {
	hideTreeButton.setVisible(false);
	showTreeButton.setVisible(true);
    }

    void removeShowTreeButton() {
	showTreeButton.setVisible(false);
	hideTreeButton.setVisible(true);
    }

    void showStepDialog(MouseEvent e) {
	new StepDialog(getTraceView(e)).show(e.getComponent());
    }

    /**
     * Enables each action by the frame's bits: everything needs a loaded application, play and
     * step an unfinished one that is not running, and the views a focus that fits them.
     */
    void setEnableState(int state) {
	int loaded = Sherpa.CONNECTED | Sherpa.APP_LOADED;
	boolean app = (state & loaded) == loaded;
	boolean open = app && ((state & Sherpa.APP_DONE) == 0);
	boolean focus = app && ((state & Sherpa.FOCUS) != 0);
	boolean agent = focus && ((state & Sherpa.AGENT_FOCUS) != 0);
	Action[] appActions = { backAction, forwardAction, findAction, reloadAction, resetAction,
				traceAction, traceFileAction, hideTreeAction, showTreeAction,
				freezeAction };
	for (int i = 0; i < appActions.length; i++) {
	    appActions[i].setEnabled(app);
	}
	playAction.setEnabled(open && ((state & Sherpa.RUNNING) == 0));
	if ((state & Sherpa.RUNNING) != 0) {
	    // However the play started, pause takes the place of play while it runs.
	    playButton.setVisible(false);
	    pauseButton.setVisible(true);
	}
	pauseAction.setEnabled(open);
	stepAction.setEnabled(open && ((state & Sherpa.RUNNING) == 0));
	inspectAction.setEnabled(focus);
	diagramAction.setEnabled(focus);
	pertAction.setEnabled(agent);
	agendaAction.setEnabled(agent);
	pdlAction.setEnabled(agent);
	stateVarsAction.setEnabled(agent);
    }
}
