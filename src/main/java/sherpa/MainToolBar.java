/*
 * Builds a two-row toolbar for the main window: the first row holds page history, find, reload,
 * reset, run control and trace, the second the views of the focal objects, the tree buttons and
 * freeze. Each button is bound to a ToolBarAction whose actionPerformed finds the TraceView
 * through SherpaToolBar.getTraceView on the event and makes one request of it. The frame pushes
 * its enable bits in through setEnableState, which enables the actions; the overridden setEnabled
 * methods of play and step also swap play with pause and enable the step arrow. Play and pause,
 * and Hide Tree and Show Tree, are each a pair of buttons sharing one slot, and every method that
 * touches a pair sets both buttons, so exactly one of each pair is visible.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * The main window's toolbar: page history, find, run control, trace and the views of the focal
 * objects. Its actions follow the enable bits of the frame.
 */
public class MainToolBar extends SherpaToolBar {

    /**
     * Package-private so the nested static actions can reach them through their toolBar field:
     * PlayAction swaps play and pause, StepAction and StepDialogAdapter use the step arrow.
     */
    JButton playButton = null;
    JButton pauseButton = null;
    JButton stepDialogButton = null;
    /**
     * removeHideTreeButton and removeShowTreeButton swap these two, so only one is visible at a
     * time.
     */
    private JButton hideTreeButton = null;
    private JButton showTreeButton = null;

    /**
     * Created once in the constructor and enabled by setEnableState; each JButton built from an
     * action follows that action's enabled state.
     */
    private Action backAction, forwardAction, findAction, reloadAction, resetAction;
    private Action playAction, pauseAction, stepAction, traceAction, traceFileAction;
    private Action pertAction, diagramAction, inspectAction, agendaAction, noticeAction;
    private Action pdlAction, stateVarsAction, hideTreeAction, showTreeAction, freezeAction;

    public MainToolBar() {
	// Row one holds the history and run buttons, row two the views; GridLayout gives both rows the
	// same height.
	setLayout(new GridLayout(2, 1));
	backAction = new BackAction(this, "Back", "previous page",
				    Sherpa.LoadImage("images/back.gif"));
	forwardAction = new ForwardAction(this, "Forward", "next page",
					  Sherpa.LoadImage("images/forward.gif"));
	findAction = new FindAction("Find");
	reloadAction = new ReloadAction(this, "Reload", "load the application again",
					Sherpa.LoadImage("images/reload.gif"));
	resetAction = new ResetAction(this, "Reset", "reset the application",
				      Sherpa.LoadImage("images/reset.gif"));
	playAction = new PlayAction(this, "Play", "run the application",
				    Sherpa.LoadImage("images/play.gif"));
	pauseAction = new PauseAction(this, "Pause", "pause the application",
				      Sherpa.LoadImage("images/pause.gif"));
	stepAction = new StepAction(this, "Step", "step the application",
				    Sherpa.LoadImage("images/step.gif"));
	traceAction = new TraceAction(this, "Trace", "trace of the application",
				      Sherpa.LoadImage("images/trace.gif"));
	traceFileAction = new TraceFileAction(this, "Trace to File", "write the trace to a file");
	pertAction = new PertAction(this, "Pert", "Pert chart of the focal agents",
				    Sherpa.LoadImage("images/pert.gif"));
	diagramAction = new DiagramAction(this, "Diagram", "diagram of the focal object",
					  Sherpa.LoadImage("images/diagram.gif"));
	inspectAction = new InspectAction(this, "Inspect", "inspect the focal objects",
					  Sherpa.LoadImage("images/inspect.gif"));
	agendaAction = new AgendaAction(this, "Agenda", "agenda of the focal agent",
					Sherpa.LoadImage("images/agenda.gif"));
	noticeAction = new NoticeAction(this, "Notice", "", null);
	pdlAction = new PdlAction(this, "PDL", "procedures of the focal agent",
				  Sherpa.LoadImage("images/pdl.gif"));
	stateVarsAction = new StateVarsAction(this, "State Vars",
					      "state variables of the focal agent",
					      Sherpa.LoadImage("images/statevars.gif"));
	hideTreeAction = new HideTreeAction(this, "Hide Tree", "hide the object tree",
					    Sherpa.LoadImage("images/hidetree.gif"));
	showTreeAction = new ShowTreeAction(this, "Show Tree", "show the object tree",
					    Sherpa.LoadImage("images/showtree.gif"));
	freezeAction = new FreezeAction(this, "Freeze", "freeze the views",
					Sherpa.LoadImage("images/freeze.gif"));

	// Back and forward are drop-down pairs whose arrows open the back or forward page history.
	JPanel run = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	run.add(createDropDown(button(backAction), true));
	run.add(createDropDown(button(forwardAction), false));
	run.add(button(findAction));
	run.add(button(reloadAction));
	run.add(button(resetAction));
	playButton = button(playAction);
	run.add(playButton);
	pauseButton = button(pauseAction);
	// Pause starts hidden in the slot it shares with play; PlayAction and setEnableState swap the
	// two.
	pauseButton.setVisible(false);
	run.add(pauseButton);
	JButton step = button(stepAction);
	// The step arrow is kept in stepDialogButton, which StepAction.setEnabled enables and disables
	// together with step.
	stepDialogButton = new JButton(Sherpa.LoadImage("images/lildown.gif"));
	stepDialogButton.setToolTipText("step dialog");
	// The new JPanel becomes the pair's container through the adapter's buttonPanel field.
	run.add(createDropDown(step, stepDialogButton,
			       new StepDialogAdapter(this, stepDialogButton, step, new JPanel())));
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
	// Show Tree starts hidden; the two tree actions swap it with Hide Tree.
	showTreeButton.setVisible(false);
	views.add(showTreeButton);
	views.add(button(freezeAction));
	add(views);
    }

    /**
     * Narrow margins keep the buttons compact; the button takes its properties and enabled state
     * from the action.
     */
    private static JButton button(Action action) {
	JButton button = new JButton(action);
	button.setMargin(new Insets(1, 2, 1, 2));
	return button;
    }

    /**
     * A button with a small arrow beside it that opens the page history.
     */
    private JPanel createDropDown(JButton primary, boolean back) {
	// The adapter is built around the empty panel first because the three-argument createDropDown
	// takes that panel back out of adapter.buttonPanel and fills it.
	JButton arrow = new JButton(Sherpa.LoadImage("images/lildown.gif"));
	arrow.setToolTipText(back ? "back history" : "forward history");
	JPanel panel = new JPanel();
	RightSideMouseAdapter adapter = back ?
	    new BackHistoryAdapter(this, arrow, primary, panel) :
	    new ForwardHistoryAdapter(this, arrow, primary, panel);
	return createDropDown(primary, arrow, adapter);
    }

    /**
     * Puts primary in the centre and arrow at the east of the adapter's panel, and hooks the
     * adapter to the arrow alone, so pressing the primary runs its action while pressing the arrow
     * opens the popup.
     */
    private JPanel createDropDown(JButton primary, JButton arrow, RightSideMouseAdapter adapter) {
	JPanel panel = adapter.buttonPanel;
	panel.setLayout(new BorderLayout());
	arrow.setMargin(new Insets(0, 0, 0, 0));
	arrow.addMouseListener(adapter);
	panel.add(primary, BorderLayout.CENTER);
	panel.add(arrow, BorderLayout.EAST);
	// Capping the maximum size at the preferred size keeps the pair from stretching in a layout
	// that honours maximum sizes.
	panel.setMaximumSize(panel.getPreferredSize());
	return panel;
    }

    /**
     * The drop-down half of a button: pressing it opens its popup, and pointing at it outlines
     * the pair.
     */
    abstract class RightSideMouseAdapter extends MouseAdapter {
	/**
	 * me is the arrow the adapter listens on, primaryAction the button beside it, and buttonPanel
	 * the panel holding both, whose border shows the hover outline.
	 */
	final JButton me;
	final JButton primaryAction;
	final JPanel buttonPanel;

	RightSideMouseAdapter(JButton me, JButton primaryAction, JPanel buttonPanel) {
	    this.me = me;
	    this.primaryAction = primaryAction;
	    this.buttonPanel = buttonPanel;
	}

	/**
	 * The popup opens only when both the arrow and its primary button are enabled, so no history
	 * or step dialog opens while the action itself is off.
	 */
	public void mousePressed(MouseEvent e) {
	    if (me.isEnabled() && primaryAction.isEnabled()) {
		maybeShowPopup(e);
	    }
	}

	/**
	 * Entering the arrow outlines the whole pair with a raised bevel; leaving it removes the
	 * border again.
	 */
	public void mouseEntered(MouseEvent e) {
	    buttonPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}

	public void mouseExited(MouseEvent e) {
	    buttonPanel.setBorder(null);
	}

	abstract void maybeShowPopup(MouseEvent e);
    }

    /**
     * Called once the tree is hidden, by both this toolbar's Hide Tree action and the frame's Hide
     * Object Tree menu handler, so the buttons match either way.
     */
    void removeHideTreeButton() {
	hideTreeButton.setVisible(false);
	showTreeButton.setVisible(true);
    }

    void removeShowTreeButton() {
	showTreeButton.setVisible(false);
	hideTreeButton.setVisible(true);
    }

    /**
     * The step dialog gets the trace view found from the event and is shown relative to the
     * pressed component.
     */
    void showStepDialog(MouseEvent e) {
	new StepDialog(getTraceView(e)).show(e.getComponent());
    }

    /**
     * Enables each action by the frame's bits: everything needs a loaded application, play and
     * step an unfinished one that is not running, and the views a focus that fits them.
     */
    void setEnableState(int state) {
	// CONNECTED and APP_LOADED must both be set: state 1 (connected only) gives app false, and
	// every action goes off.
	int loaded = Sherpa.CONNECTED | Sherpa.APP_LOADED;
	boolean app = (state & loaded) == loaded;
	// Each flag builds on the one before, so open, focus and agent are all false without a loaded
	// application.
	boolean open = app && ((state & Sherpa.APP_DONE) == 0);
	boolean focus = app && ((state & Sherpa.FOCUS) != 0);
	boolean agent = focus && ((state & Sherpa.AGENT_FOCUS) != 0);
	Action[] appActions = { backAction, forwardAction, findAction, reloadAction, resetAction,
				traceAction, traceFileAction, hideTreeAction, showTreeAction,
				freezeAction };
	for (int i = 0; i < appActions.length; i++) {
	    appActions[i].setEnabled(app);
	}
	// Worked example: state 11 (connected, loaded, focus) enables play, pause, step, inspect and
	// diagram but not the agent views; state 43 adds RUNNING and disables play and step while
	// pause stays enabled.
	playAction.setEnabled(open && ((state & Sherpa.RUNNING) == 0));
	if ((state & Sherpa.RUNNING) != 0) {
	    // However the play started, pause takes the place of play while it runs.
	    playButton.setVisible(false);
	    pauseButton.setVisible(true);
	}
	// Pause needs only a loaded application that is not done, running or not.
	pauseAction.setEnabled(open);
	stepAction.setEnabled(open && ((state & Sherpa.RUNNING) == 0));
	inspectAction.setEnabled(focus);
	diagramAction.setEnabled(focus);
	// These four need an agent focus, and agent is only true when focus is too.
	pertAction.setEnabled(agent);
	agendaAction.setEnabled(agent);
	pdlAction.setEnabled(agent);
	stateVarsAction.setEnabled(agent);
    }

    private static class BackAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	BackAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    // ToolBarAction is an inner class of SherpaToolBar, so each action passes the toolbar as
	    // its enclosing instance through toolBar.super.
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    // Goes back one page in the trace view found from the event.
	    SherpaToolBar.getTraceView(event).backPage();
	}
    }

    private static class ForwardAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	ForwardAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).forwardPage();
	}
    }

    /**
     * A plain AbstractAction with only a name: unlike the others it has no tooltip or icon.
     */
    private static class FindAction extends AbstractAction {

	FindAction( String name ) {
	    super( name );
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).findInFocalView();
	}
    }

    private static class ReloadAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	ReloadAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    // A null event still works here: reloadApp loads the last application path kept in the
	    // settings.
	    SherpaToolBar.getTraceView(event).getSherpa().reloadApp(null);
	}
    }

    private static class ResetAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	ResetAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).Reset();
	}
    }

    private static class PlayAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	PlayAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	/**
	 * Swaps in the pause button before asking the trace view to play, so pause is visible at once;
	 * setEnableState repeats the swap when the frame reports RUNNING.
	 */
	public void actionPerformed( ActionEvent event ) {
	    toolBar.playButton.setVisible( false );
	    toolBar.pauseButton.setVisible( true );
	    SherpaToolBar.getTraceView(event).Play();
	}


	/**
	 * Enabling play puts the play button back in place of pause; disabling leaves the visible
	 * button alone, so a running application keeps pause showing.
	 */
	public void setEnabled( boolean enable ) {
	    super.setEnabled(enable);
	    if ( enable ) {
		toolBar.playButton.setVisible( enable );
		toolBar.pauseButton.setVisible( false );
	    }
	}
    }

    private static class PauseAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	PauseAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).Pause();
	}


	public void setEnabled( boolean toEnable ) {
	    super.setEnabled( toEnable );
	}
    }

    private static class StepAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	StepAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).Step();
	}


	/**
	 * The step arrow follows the step action, so the step dialog is off while the application
	 * runs, is done or is not loaded.
	 */
	public void setEnabled( boolean toEnable ) {
	    super.setEnabled( toEnable );
	    toolBar.stepDialogButton.setEnabled( toEnable );
	}
    }

    private static class TraceAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	TraceAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).RequestTrace();
	}
    }

    private static class TraceFileAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	TraceFileAction( final MainToolBar toolBar, String name, String toolTip ) {
	    toolBar.super( name, toolTip );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event).RequestTraceToFile();
	}
    }

    private static class PertAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	PertAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    // Pert and inspect take all focal objects; agenda, PDL and the diagram use only the single
	    // focal object.
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    traceView.RequestPert( traceView.getFocalObjects() );
	}
    }

    private static class DiagramAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	DiagramAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    // With no focal object the click does nothing.
	    FocalObject focal = traceView.getFocalObject();

	    if (focal != null) {
		String id = focal.getID();

		// The object's type is fetched by its id; the comparison with "monitor" ignores case.
		if (traceView.RequestObjectType(id).equalsIgnoreCase("monitor")) {
		    // If we find that it is a monitor, ask for a monitor diagram
		    traceView.RequestMonitor(id);
		}

		else {
		    traceView.RequestDiagram(focal);
		}
	    }
	}
    }

    private static class InspectAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	InspectAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    traceView.RequestInspect( traceView.getFocalObjects() );
	}
    }

    private static class AgendaAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	AgendaAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    traceView.RequestAgenda( traceView.getFocalObject(), false );
	}
    }

    private static class NoticeAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	NoticeAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    SherpaToolBar.getTraceView(event);
	}
    }

    private static class PdlAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	PdlAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    traceView.RequestPdl( traceView.getFocalObject() );
	}
    }

    private static class StateVarsAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	StateVarsAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    FocalObject focal = traceView.getFocalObject();

	    // With no focal object, the click does nothing, as with the diagram action.
	    if (focal != null) {
		// GLOBAL_includeTaskSvs is read at click time, so a change to that static setting applies
		// to the next request.
		traceView.RequestStateVariables(
		    focal.getID(),
		    StateVariablePanel.GLOBAL_includeTaskSvs );
	    }
	}
    }

    private static class HideTreeAction extends SherpaToolBar.ToolBarAction {
	private final MainToolBar toolBar;

	HideTreeAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    // With no trace view the click does nothing and the tree buttons stay as they are.
	    if (traceView != null) {
		traceView.hideObjectTree();
		toolBar.removeHideTreeButton();
	    }
	}
    }

    private static class ShowTreeAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	ShowTreeAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    TraceView traceView = SherpaToolBar.getTraceView(event);
	    if (traceView != null) {
		traceView.showObjectTree();
		toolBar.removeShowTreeButton();
	    }
	}
    }

    private static class FreezeAction extends SherpaToolBar.ToolBarAction {

	private final MainToolBar toolBar;

	FreezeAction( final MainToolBar toolBar, String name, String toolTip, Icon icon ) {
	    toolBar.super( name, toolTip, icon );
	    this.toolBar = toolBar;
	}


	public void actionPerformed( ActionEvent event ) {
	    // The trace view found from the event is the dialog's parent, which places the message
	    // over it.
	    JOptionPane.showMessageDialog( SherpaToolBar.getTraceView(event),
		"Freeze is not available yet." );
	}
    }

    private static class ForwardHistoryAdapter extends MainToolBar.RightSideMouseAdapter {

	private final MainToolBar toolBar;

	ForwardHistoryAdapter( final MainToolBar toolBar, JButton me, JButton primaryAction, JPanel buttonPanel ) {
	    toolBar.super( me, primaryAction, buttonPanel );
	    this.toolBar = toolBar;
	}


	/**
	 * The forward history popup opens at the press point within the arrow.
	 */
	void maybeShowPopup( MouseEvent e ) {
	    SherpaToolBar.getTraceView(e).showForwardPageHistory(
		e.getComponent(), e.getX(), e.getY() );
	}
    }

    private static class BackHistoryAdapter extends MainToolBar.RightSideMouseAdapter {
	private final MainToolBar toolBar;

	BackHistoryAdapter( final MainToolBar toolBar, JButton me, JButton primaryAction, JPanel buttonPanel ) {
	    toolBar.super( me, primaryAction, buttonPanel );
	    this.toolBar = toolBar;
	}


	void maybeShowPopup( MouseEvent e ) {
	    SherpaToolBar.getTraceView(e).showBackPageHistory(
		e.getComponent(), e.getX(), e.getY() );
	}
    }

    private static class StepDialogAdapter extends MainToolBar.RightSideMouseAdapter {

	private final MainToolBar toolBar;

	StepDialogAdapter( final MainToolBar toolBar, JButton me, JButton primaryAction, JPanel buttonPanel ) {
	    toolBar.super( me, primaryAction, buttonPanel );
	    this.toolBar = toolBar;
	}


	void maybeShowPopup( MouseEvent e ) {
	    // Checks the arrow's own enabled state, which StepAction.setEnabled keeps equal to the
	    // step action's.
	    if ( toolBar.stepDialogButton.isEnabled() ) toolBar.showStepDialog(e);
	}
    }
}
