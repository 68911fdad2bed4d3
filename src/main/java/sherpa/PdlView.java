/*
 * Edits a PDL procedure as a scrolling Swing form. A PdlProc model holds the index and profile
 * fields and an ordered list of steps, and each step has its own text fields and ordered waitfor
 * entries; PdlView builds panels around those model-owned fields. ConstructPanel discards and
 * rebuilds the whole view, toolbar included, from the model, so every move, delete, collapse,
 * expand or clear edits the model first and then calls it. Because the text fields belong to the
 * model and are re-added to the new panels, typed text survives a rebuild. Adding a step or a
 * waitfor is cheaper: the model entry is appended and only its own panel is built and attached.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/** Visual view of a PDL procedure 
 */
class PdlView extends JScrollPane
{
    // root document
    private Sherpa sherpa = null;

    /**
     * Rebuilt by every ConstructPanel call; step spacers and step panels are appended to it in
     * model order.
     */
    protected JPanel	    pdlPanel = null;	// panel that holds PDL steps
    protected BoxLayout	    layout = null;	// layout for PDL steps
    /**
     * The model being edited; the delete-chart button replaces it with a fresh PdlProc.
     */
    protected PdlProc	    pdl = new PdlProc();
    /**
     * When true, steps are built with only their tag and description row, with no buttons, role,
     * priority or waitfor rows.
     */
    protected boolean	    collapsed = false;
    /**
     * Recreated on each rebuild; HandleToolBarEvent tells the buttons apart by comparing the event
     * source with these fields, so the fields must point at the current toolbar.
     */
    protected JButton	    tbNewStep;
    protected JButton	    tbCollapse;
    protected JButton	    tbExpand;
    protected JButton	    tbDelete;

    static final Color labelClr = Color.black;
    /**
     * Preferred width in pixels shared by the step tag field, the Waitfor label and the waitfor
     * field, so those columns start at the same width.
     */
    static final int stepTagWidth = 80;
    /**
     * Inset on every side of each grid cell; zero packs the cells edge to edge.
     */
    static final int gridPad = 0;
    /**
     * Height in pixels of the spacer placed above each expanded step.
     */
    static final int stepGap = 15;


    public PdlView(Sherpa s)
    {
	// Must be set before ConstructPanel runs, because ConstructButton builds the toolbar buttons
	// through it.
	sherpa = s;
	ConstructPanel();
    }

    /**
     * Builds a toolbar button from the Sherpa root and routes its clicks to HandleToolBarEvent;
     * for example, icon "del" loads images/del.gif.
     */
    JButton ConstructButton(String icon, String hint)
    {
	JButton b = sherpa.ConstructImageButton("images/" + icon + ".gif");
	b.setToolTipText(hint);
	b.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		HandleToolBarEvent(e);
	    }
	});
	return b;
    }

    /**
     * Rebuilds the entire view from the model and installs it as the scroll pane's viewport
     * content; it runs on construction and after any change that reorders, removes or hides steps
     * or waitfors.
     */
    void ConstructPanel()
    {
	JPanel p = new JPanel();
        setViewportView(p);

	p.setLayout(new BorderLayout());
	// A new toolbar is built on each call, which replaces the tb* button fields.
	p.add(ConstructToolbar(), "North");

	pdlPanel = new JPanel();
	layout = new BoxLayout(pdlPanel, BoxLayout.Y_AXIS);
	pdlPanel.setLayout(new BoxLayout(pdlPanel, BoxLayout.Y_AXIS));
	p.add(pdlPanel, "Center");

	JPanel p0 = new JPanel();
	p0.setLayout(new BoxLayout(p0, BoxLayout.X_AXIS));
	// Created before the Index row because l0 borrows its preferred size, so both field labels are
	// equally wide and the two fields line up.
	JLabel l = new JLabel(" Profile ");
	JLabel l0 = new JLabel(" Index");
	l0.setPreferredSize(l.getPreferredSize());
	l0.setForeground(labelClr);
	p0.add(l0);
	// The model's own field is added here, so a rebuild moves the same field, text included, into
	// the new panel.
	p0.add(pdl.indexField);
	pdl.indexField.setToolTipText("index of this PDL procedure");
	p0.setAlignmentX(Component.LEFT_ALIGNMENT);
	// Capping the maximum height at the minimum height keeps the vertical BoxLayout from
	// stretching this row when the view is taller than its content; the width stays unbounded.
	p0.setMaximumSize(new Dimension(p0.getMaximumSize().width,
	    p0.getMinimumSize().height));
	pdlPanel.add(p0);

	p0 = new JPanel();
	p0.setLayout(new BoxLayout(p0, BoxLayout.X_AXIS));
	l.setForeground(labelClr);
	p0.add(l);
	p0.add(pdl.profileField);
	pdl.profileField.setToolTipText("profile of this PDL procedure");
	p0.setAlignmentX(Component.LEFT_ALIGNMENT);
	p0.setMaximumSize(new Dimension(p0.getMaximumSize().width,
	    p0.getMinimumSize().height));
	pdlPanel.add(p0);

	// Steps are built in model order, so the order on screen matches pdl.steps.
	for (int s=0; s < pdl.steps.size(); s++)
	    ConstructStep((PdlProc.Step)pdl.steps.elementAt(s));
    }

    //  *---------------------------------------*
    //  |  Step    [tag__]  [descrip____]  [Up] |
    //  |          Role     [___________] [Del] |
    //  | [Newwf]  Priority [___________] [Dn]  |
    //  |          Waitfor  [___________]       |
    //  |          Waitfor  [___________]       |
    //  *---------------------------------------*
    JPanel ConstructStep(final PdlProc.Step step)
    {
	// Each build makes a fresh panel laid out on a four-column grid: label, tag, description or
	// role/priority, then buttons. Grid rows 0 to 2 hold the header, role and priority rows, and
	// waitfors start at row 3.
	step.panel = new JPanel();
	GridBagLayout gbl = new GridBagLayout();
	step.panel.setLayout(gbl);
	// One constraints object is reused for every cell, so fill and anchor carry over until they
	// are reset. The EAST anchor set for Role applies to every later cell, and fill NONE from the
	// delete button also applies to the new-waitfor button.
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(gridPad, gridPad, gridPad, gridPad);

	JLabel label = new JLabel(" Step ");
	label.setForeground(labelClr);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbl.setConstraints(label, gbc);
	step.panel.add(label);

	step.tagField.setPreferredSize(new Dimension(stepTagWidth,
	    step.tagField.getPreferredSize().height));
        step.tagField.setToolTipText("tag for this step");
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(step.tagField, gbc);
	step.panel.add(step.tagField);

        step.descripField.setToolTipText("description of this step");
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	// Only weighted columns take spare width, so the description's column absorbs it while the tag
	// keeps its fixed preferred width.
	gbc.weightx = 0.75;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(step.descripField, gbc);
	step.panel.add(step.descripField);

	// A collapsed step ends after its header row, with no spacer, no waitfor rows and no buttons;
	// its upButton and dnButton keep whatever an earlier expanded build left in them.
	if (!collapsed)
	{
	    // The up and down buttons are stored on the step so the enabling loop below can reach them
	    // by position; the delete and new-waitfor buttons are only needed here and stay local.
	    step.upButton =
		new JButton(new ImageIcon(getToolkit().getImage(
		    ClassLoader.getSystemResource("images/up.gif"))));
            step.upButton.setToolTipText("move this step up");
	    SetButtonSize(step.upButton);
	    gbc.gridx = 3;
	    gbc.gridy = 0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 1;
	    gbl.setConstraints(step.upButton, gbc);
	    step.panel.add(step.upButton);
	    step.upButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // The view is rebuilt only when the model changed; MoveStepUp returns false for the
		    // first step.
		    if (pdl.MoveStepUp(step))
			ConstructPanel();
		}
	    });


	    JLabel lbrole = new JLabel("Role");
	    lbrole.setForeground(labelClr);
	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 1;
	    gbc.anchor = GridBagConstraints.EAST;
	    gbl.setConstraints(lbrole, gbc);
	    step.panel.add(lbrole);

            step.roleField.setToolTipText("roll of this step");
	    gbc.gridx = 2;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbl.setConstraints(step.roleField, gbc);
	    step.panel.add(step.roleField);

	    JButton delButton =
		new JButton(new ImageIcon(getToolkit().getImage(
		    ClassLoader.getSystemResource("images/del.gif"))));
            delButton.setToolTipText("delete this step");
	    SetButtonSize(delButton);
	    gbc.gridx = 3;
	    gbc.gridy = 1;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    gbl.setConstraints(delButton, gbc);
	    step.panel.add(delButton);
	    delButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Removes the step from the model; the rebuild then drops its panel, since only listed
		    // steps are built again.
		    if (pdl.DeleteStep(step))
			ConstructPanel();
		}
	    });


	    JButton addwfBtn =
	        new JButton(new ImageIcon(getToolkit().getImage(
		    ClassLoader.getSystemResource("images/newwf.gif"))));
	    SetButtonSize(addwfBtn);
	    addwfBtn.setToolTipText("add a new wait for to this step");
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 1;
	    gbl.setConstraints(addwfBtn, gbc);
	    step.panel.add(addwfBtn);
	    addwfBtn.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Appends the new waitfor row without a full rebuild.
		    NewWaitfor(step);
		}
	    });

	    JLabel lbprio = new JLabel("Priority");
	    lbprio.setForeground(labelClr);
	    gbc.gridx = 1;
	    gbc.gridy = 2;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbl.setConstraints(lbprio, gbc);
	    step.panel.add(lbprio);

            step.priorityField.setToolTipText("priority of this step");
	    gbc.gridx = 2;
	    gbc.gridy = 2;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbl.setConstraints(step.priorityField, gbc);
	    step.panel.add(step.priorityField);

	    step.dnButton =
	        new JButton(new ImageIcon(getToolkit().getImage(
		    ClassLoader.getSystemResource("images/down.gif"))));
	    SetButtonSize(step.dnButton);
            step.dnButton.setToolTipText("move this step down");
	    gbc.gridx = 3;
	    gbc.gridy = 2;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbc.weighty = 0;
	    gbl.setConstraints(step.dnButton, gbc);
	    step.panel.add(step.dnButton);
	    step.dnButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (pdl.MoveStepDown(step))
			ConstructPanel();
		}
	    });

	    // step spacer
	    Dimension minSize = new Dimension(0, stepGap);
	    Dimension prefSize = new Dimension(0, stepGap);
	    Dimension maxSize = new Dimension(Short.MAX_VALUE, stepGap);
	    // Added to pdlPanel before the step panel, so the 15-pixel gap sits above every expanded
	    // step, the first one included.
	    pdlPanel.add(new Box.Filler(minSize, prefSize, maxSize));

	    // Waitfor rows are placed inside step.panel's grid, so step.panel has to exist before this
	    // loop.
	    for (int wf=0; wf < step.waitfors.size(); wf++)
		ConstructWaitfor(step, (PdlProc.Step.Waitfor)step.waitfors.elementAt(wf));

	    // Refreshes every step's buttons, not only this one's, because adding a step changes which
	    // step is last. With three steps, up is disabled for index 0 and down for index 2. During
	    // a full rebuild, later steps may still hold buttons from the previous build, but each is
	    // corrected when its own ConstructStep runs.
	    for (int s=0; s < pdl.steps.size(); s++)
	    {
		PdlProc.Step other = (PdlProc.Step)pdl.steps.elementAt(s);
		// steps added while collapsed have no buttons yet
		if (other.upButton != null)
		    other.upButton.setEnabled(s > 0);
		if (other.dnButton != null)
		    other.dnButton.setEnabled(s < (pdl.steps.size() - 1));
	    }
	}

	// Caps the height at the minimum height so the vertical box layout does not give spare height
	// to step panels.
	step.panel.setMaximumSize(new Dimension(step.panel.getMaximumSize().width,
	    step.panel.getMinimumSize().height));
	step.panel.setAlignmentX(Component.LEFT_ALIGNMENT);
	    
	pdlPanel.add(step.panel);

	// hide, invalidate and show again so the step list is laid out anew
	pdlPanel.setVisible(false);
	layout.invalidateLayout(pdlPanel);
	pdlPanel.setVisible(true);
	return step.panel;
    }

    /**
     * Creates fresh buttons on each call and points the fields at them.
     */
    JToolBar ConstructToolbar()
    {
	JToolBar t = new JToolBar();

	tbNewStep = ConstructButton("newstep", "add new step to PDL procedure");
	t.add(tbNewStep);

	tbCollapse = ConstructButton("collapse", "collapse PDL view");
	t.add(tbCollapse);

	tbExpand = ConstructButton("expand", "expand PDL view");
	t.add(tbExpand);

	t.addSeparator();

	tbDelete = ConstructButton("del", "delete chart");
	t.add(tbDelete);

	// Collapse and expand are enabled opposite to each other, so only the button that changes the
	// current state can be clicked.
	tbCollapse.setEnabled(!collapsed);
	tbExpand.setEnabled(collapsed);

	return t;
    }

    //  *--------------------------------------------*
    //  | Waitfor   [__________]  [Up] [Del] [Dn]    |
    //  *--------------------------------------------*
    JPanel ConstructWaitfor(final PdlProc.Step step, final PdlProc.Step.Waitfor wf)
    {
	// Builds one waitfor row (label, expression field, up, delete and down buttons) and places it
	// inside the step's grid, not in pdlPanel. wf must already be in step.waitfors, because its
	// index selects the grid row.
	JPanel panel = new JPanel();

	GridBagLayout gbl = new GridBagLayout();
	panel.setLayout(gbl);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.insets = new Insets(gridPad, gridPad, gridPad, gridPad);

	JLabel l = new JLabel("Waitfor");
	// Widened to the tag width so the waitfor rows line up under the step fields.
	l.setPreferredSize(new Dimension(stepTagWidth, l.getPreferredSize().height));
	l.setForeground(labelClr);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbl.setConstraints(l, gbc);
	panel.add(l);

        wf.waitforField.setPreferredSize(new Dimension(stepTagWidth,
	    wf.waitforField.getPreferredSize().height));
        wf.waitforField.setToolTipText("waitfor expression");
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbl.setConstraints(wf.waitforField, gbc);
	panel.add(wf.waitforField);

	wf.upButton =
	    new JButton(new ImageIcon(getToolkit().getImage(
		ClassLoader.getSystemResource("images/up.gif"))));
        wf.upButton.setToolTipText("move this waitfor up");
	SetButtonSize(wf.upButton);
	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbl.setConstraints(wf.upButton, gbc);
	panel.add(wf.upButton);
	wf.upButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		// Reordering needs a full rebuild, because each row's grid position comes from its index
		// at build time.
		if (step.MoveWaitforUp(wf))
		    ConstructPanel();
	    }
	});

	JButton delButton =
	    new JButton(new ImageIcon(getToolkit().getImage(
		ClassLoader.getSystemResource("images/del.gif"))));
        delButton.setToolTipText("delete this waitfor");
	SetButtonSize(delButton);
	gbc.gridx = 3;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbl.setConstraints(delButton, gbc);
	panel.add(delButton);
	delButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		if (step.DeleteWaitfor(wf))
		    ConstructPanel();
	    }
	});

	wf.dnButton =
	    new JButton(new ImageIcon(getToolkit().getImage(
		ClassLoader.getSystemResource("images/down.gif"))));
        wf.dnButton.setToolTipText("move this waitfor down");
	SetButtonSize(wf.dnButton);
	gbc.gridx = 4;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weightx = 0;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbl.setConstraints(wf.dnButton, gbc);
	panel.add(wf.dnButton);
	wf.dnButton.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		if (step.MoveWaitforDown(wf))
		    ConstructPanel();
	    }
	});


	panel.setMaximumSize(new Dimension(panel.getMaximumSize().width,
	    panel.getMinimumSize().height));

	gbc.gridx = 1;
	// Rows 0 to 2 are the step's header, role and priority, so waitfor index 0 lands on row 3 and
	// index 2 on row 5.
	gbc.gridy = 3 /* waitfor start row */ + step.GetWaitforIdx(wf);
	// Spanning two columns puts the row under the tag and description fields, between the step's
	// left and right button columns.
	gbc.gridwidth = 2;
	gbc.gridheight = 1;
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	GridBagLayout stepgbl = (GridBagLayout)step.panel.getLayout();
	stepgbl.setConstraints(panel, gbc);
	step.panel.add(panel);
	// The step panel gained a row, so its height cap is recomputed from the new minimum height.
	step.panel.setMaximumSize(new Dimension(step.panel.getMaximumSize().width,
	    step.panel.getMinimumSize().height));

	int w;
	// Enables buttons by position as for steps: with two waitfors, the first has only down enabled
	// and the second only up. Every waitfor in the list must already carry its buttons at this
	// point.
	for (w=0; w < step.waitfors.size(); w++)
	{
	    ((PdlProc.Step.Waitfor)step.waitfors.elementAt(w)).upButton.setEnabled(w > 0);
	    ((PdlProc.Step.Waitfor)step.waitfors.elementAt(w)).dnButton.setEnabled(w < (step.waitfors.size() - 1));
	}

	// hide, invalidate and show again so the step list is laid out anew
	pdlPanel.setVisible(false);
	layout.invalidateLayout(pdlPanel);
	pdlPanel.setVisible(true);
	return panel;
    }

    /**
     * Compares the source against the current toolbar buttons; collapse and expand set the flag
     * before rebuilding, because ConstructPanel reads it for every step.
     */
    public void HandleToolBarEvent(ActionEvent e)
    {
	if (e.getSource() == tbNewStep) NewStep();
	if (e.getSource() == tbCollapse)
	{
	    collapsed = true;
	    tbCollapse.setEnabled(!collapsed);
	    tbExpand.setEnabled(collapsed);
	    ConstructPanel();
	}
	if (e.getSource() == tbExpand)
	{
	    collapsed = false;
	    tbCollapse.setEnabled(!collapsed);
	    tbExpand.setEnabled(collapsed);
	    ConstructPanel();
	}
	if (e.getSource() == tbDelete)
	{
	    // The chart starts again as a new, empty procedure.
	    pdl = new PdlProc();
	    // The rebuild shows the new model's empty index and profile fields and no steps.
	    ConstructPanel();
	}
    }

    JPanel NewStep()
    {
	PdlProc.Step s = pdl.NewStep();
	// The default tag uses the step count after adding, so the first step gets S1 and a step added
	// to three existing ones gets S4.
	s.tagField.setText("S" + pdl.steps.size());
	return ConstructStep(s);
    }

    JPanel NewWaitfor(PdlProc.Step step)
    {
	PdlProc.Step.Waitfor wf = step.NewWaitfor();
	// Waitfors are numbered the same way within one step, so the step's first waitfor is WF1.
	wf.waitforField.setText("WF" + step.waitfors.size());
	return ConstructWaitfor(step, wf);
    }

    /**
     * Removes the margin and sizes the button to its icon, so the button must have an icon.
     */
    public void SetButtonSize(JButton b)
    {
	b.setMargin(new Insets(0, 0, 0, 0));
	b.setSize(new Dimension(b.getIcon().getIconWidth(),
	    b.getIcon().getIconHeight()));
    }

    /**
     * Holds the procedure's data, and each Step owns its fields and its ordered waitfors. Lookups
     * compare by identity, so an entry is found only as the exact object stored in the list.
     */
    public static class PdlProc
    {
	JTextField indexField = new JTextField();
	JTextField profileField = new JTextField();
	/**
	 * Raw Vector of Step elements; callers cast each element.
	 */
	protected Vector steps = new Vector();

	public Step NewStep()
	{
	    Step s = new Step();
	    steps.addElement(s);
	    return s;
	}

	/**
	 * Returns -1 for a step not in the list, which each mutator below treats as a no-op returning
	 * false.
	 */
	int GetStepIdx(Step s)
	{
	    for (int i=0; i < steps.size(); i++)
		if (steps.elementAt(i) == s) return i;
	    return -1;
	}

	boolean MoveStepUp(Step s)
	{
	    int idx = GetStepIdx(s);
	    if (idx <= 0) return false;
	    // Swaps the step with its predecessor: moving C up in [A, B, C] gives [A, C, B].
	    steps.setElementAt(steps.elementAt(idx - 1), idx);
	    steps.setElementAt(s, idx - 1);
	    return true;
	}

	boolean MoveStepDown(Step s)
	{
	    int idx = GetStepIdx(s);
	    // Returns false for an absent step or the last one, for example index 2 of three steps.
	    if ((idx == -1) || (idx == (steps.size() - 1))) return false;
	    steps.setElementAt(steps.elementAt(idx + 1), idx);
	    steps.setElementAt(s, idx + 1);
	    return true;
	}

	boolean DeleteStep(Step s)
	{
	    int idx = GetStepIdx(s);
	    if (idx < 0) return false;
	    steps.removeElementAt(idx);
	    return true;
	}

	/**
	 * Its fields persist across rebuilds. panel and the up/down buttons are replaced by each build
	 * and stay null until one runs; the buttons are only made in expanded mode.
	 */
	public static class Step
	{
	    protected JTextField tagField = new JTextField();
	    protected JTextField descripField = new JTextField();
	    protected JTextField roleField = new JTextField();
	    protected JTextField priorityField = new JTextField();
	    protected JButton upButton = null;
	    protected JButton dnButton = null;

	    protected JPanel panel = null;
	    protected Vector waitfors = new Vector();

	    /**
	     * Identity search like GetStepIdx; returns -1 if the waitfor is absent.
	     */
	    int GetWaitforIdx(Waitfor wf)
	    {
		for (int i=0; i < waitfors.size(); i++)
		    if (waitfors.elementAt(i) == wf) return i;
		return -1;
	    }

	    boolean MoveWaitforUp(Waitfor wf)
	    {
		int idx = GetWaitforIdx(wf);
		if (idx <= 0) return false;
		// The same swap as MoveStepUp, applied within this step's waitfors.
		waitfors.setElementAt(waitfors.elementAt(idx - 1), idx);
		waitfors.setElementAt(wf, idx - 1);
		return true;
	    }

	    boolean MoveWaitforDown(Waitfor wf)
	    {
		int idx = GetWaitforIdx(wf);
		if ((idx == -1) || (idx == (waitfors.size() - 1))) return false;
		waitfors.setElementAt(waitfors.elementAt(idx + 1), idx);
		waitfors.setElementAt(wf, idx + 1);
		return true;
	    }

	    boolean DeleteWaitfor(Waitfor wf)
	    {
		int idx = GetWaitforIdx(wf);
		if (idx < 0) return false;
		waitfors.removeElementAt(idx);
		return true;
	    }

	    public Waitfor NewWaitfor()
	    {
		Waitfor wf = new Waitfor();
		waitfors.addElement(wf);
		return wf;
	    }

	    /**
	     * One waitfor entry: its expression field plus the up and down buttons that
	     * ConstructWaitfor assigns.
	     */
	    public static class Waitfor
	    {
		protected JTextField waitforField = new JTextField();
		protected JButton upButton = null;
		protected JButton dnButton = null;
	    }
	}
    }
}
