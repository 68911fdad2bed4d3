package sherpa.agenda;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import sherpa.ApexMsg;
import sherpa.FocalObject;
import sherpa.MenuUtil;
import sherpa.Sherpa;
import sherpa.SherpaPanel;
import sherpa.SherpaToolBar;
import sherpa.TraceView;
import sherpa.swingx.JTreeTable;
import sherpa.trace.MultiColorTableCellRenderer;
import sherpa.util.TreeUtil;

/**
 * Agenda Viewer: the tasks of an agent or a task as a tree table, task and monitor states in their
 * colours. Ids in the table open views of their objects.
 */
public class AgendaPanel extends SherpaPanel {

    private String request = null;
    private AgendaModel model = null;
    private JTreeTable treeTable = null;
    private JScrollPane scrollPane = null;

    /**
     * @param request the command that fills this page again when the application moves on.
     */
    public AgendaPanel(TraceView traceView, FocalObject focalObject, String request,
		       AgendaModel model) {
	super(traceView, focalObject);
	this.request = request;
	this.model = model;
	setLayout(new BorderLayout());
	SherpaToolBar toolBar = new SherpaToolBar();
	JButton columns = new JButton("Columns");
	columns.setToolTipText("show or hide columns");
	columns.addMouseListener(new PopupMenuMouseListener(this, createColumnsMenu()));
	toolBar.add(columns);
	toolBar.add(Box.createHorizontalGlue());
	toolBar.add(createSpawnButton());
	add(toolBar, BorderLayout.NORTH);
	scrollPane = new JScrollPane();
	add(scrollPane, BorderLayout.CENTER);
	setModel(model);
    }

    /**
     * Shows a new model, keeping the rows that were expanded.
     */
    public void setModel(AgendaModel newModel) {
	// The table being replaced is held until the end so that its font and its open rows can carry
	// over to the new one.
	JTreeTable old = treeTable;
	model = newModel;
	// A fresh table is built on every call, so the renderers and mouse listeners below are
	// attached again each time.
	treeTable = new AntialiasedTreeTable(this, model);
	// the root only holds the tasks
	treeTable.getTree().setRootVisible(false);
	treeTable.getTree().setShowsRootHandles(true);
	treeTable.setDefaultRenderer(MultiColorTableCellRenderer.MultiColoredObject.class,
				     new MultiColorTableCellRenderer());
	treeTable.setDefaultRenderer(TaskNode.TaskState.class, new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value,
							       boolean selected, boolean focus,
							       int row, int col) {
		    super.getTableCellRendererComponent(table, value, selected, focus, row, col);
		    if (value instanceof TaskNode.TaskState) {
			setForeground(((TaskNode.TaskState) value).getColor());
		    }
		    return this;
		}
	    });
	treeTable.getTree().addMouseListener(new TreeMouseListener(this, treeTable.getTree()));
	treeTable.addMouseListener(new TableMouseListener(this, treeTable, treeTable.getTree()));
	treeTable.addMouseMotionListener(new TableMouseMotionListener(this, treeTable));
	// Only the first model opens every row. Later models reopen just the rows that were open in
	// the old table.
	if (old != null) {
	    treeTable.setFont(old.getFont());
	    TreeUtil.expandSame(old.getTree(), treeTable.getTree());
	} else {
	    TreeUtil.expandAll(treeTable.getTree(), true);
	}
	// Swapping the viewport view takes the old table off the page.
	scrollPane.setViewportView(treeTable);
    }

    /**
     * One check box a column but the first, which can't be hidden.
     */
    private JPopupMenu createColumnsMenu() {
	JPopupMenu menu = new JPopupMenu();
	for (int i = 1; i < AgendaModel.COL_NAMES.length; i++) {
	    final int col = i;
	    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(AgendaModel.COL_NAMES[i],
								 model == null || model.getColVisibility(i));
	    // The listener reads the model and treeTable fields when it fires, so after setModel it
	    // acts on the current ones.
	    item.addChangeListener(new ChangeListener() {
		    public void stateChanged(ChangeEvent e) {
			// Button models also report rollover and pressing as changes. Comparing with the model
			// first keeps those from rebuilding the columns.
			if (item.isSelected() != model.getColVisibility(col)) {
			    model.setColVisibility(col, item.isSelected());
			    ((AbstractTableModel) treeTable.getModel()).fireTableStructureChanged();
			}
		    }
		});
	    menu.add(item);
	}
	return menu;
    }

    int toModel(JTreeTable table, int viewColumn) {
	return table.convertColumnIndexToModel(viewColumn);
    }

    /**
     * A click on a task id or on a monitor in the monitor state opens a view of that object;
     * with shift or control it toggles the object in the focus, and a right click shows its menu.
     */
    void handleClick(Object value, int row, int col, MouseEvent event) {
	String id = null;
	if (value instanceof TaskNode.TaskId) {
	    id = ((TaskNode.TaskId) value).getId();
	} else if (value instanceof TaskNode.MonitorsState) {
	    // A monitor state cell holds several ids as text. A throwaway field with the cell's bounds
	    // and the table's font turns the click into a character offset. For a cell at x 100, a
	    // click at x 130 is tested at x 30 inside the field.
	    Rectangle rect = treeTable.getCellRect(row, col, true);
	    JTextField field = new JTextField(value.toString());
	    field.setFont(treeTable.getFont());
	    field.setBounds(rect);
	    int caret = field.viewToModel(new Point(event.getX() - rect.x, event.getY() - rect.y));
	    id = ((TaskNode.MonitorsState) value).getIdAtCaret(caret);
	}
	// Any other cell, or an offset that gives no id, does nothing.
	if (id == null) {
	    return;
	}
	if (SwingUtilities.isRightMouseButton(event)) {
	    showPopupMenu(treeTable, id, event.getX(), event.getY());
	} else if (event.isShiftDown() || event.isControlDown()) {
	    traceView.toggleFromFocusLocation(id);
	} else {
	    traceView.RequestNewView(id);
	}
    }

    void debugSelections(String where) {
	if (Sherpa.DebugFeatures >= 2) {
	    System.out.println("Agenda selection " + where + ": rows "
			       + java.util.Arrays.toString(treeTable.getSelectedRows()));
	}
    }

    /**
     * The tree only paints inside the table, so its menus are shown on the table.
     */
    void showPopupMenu(JComponent component, String id, int x, int y) {
	// When the component given is not on screen, the table anchors the menu instead.
	MenuUtil.showObjectPopupMenu(traceView, component.isShowing() ? component : treeTable,
				     id, x, y);
    }

    public void setFont(Font font) {
	super.setFont(font);
	// treeTable is null until the constructor reaches setModel, so a font set before then only
	// reaches the panel.
	if (treeTable != null) {
	    treeTable.setFont(font);
	}
    }

    public String getTitle() {
	return "Agenda: " + getFocalObjectID();
    }

    public JComponent getFindFocusComponent() {
	return treeTable;
    }

    /**
     * Follows a single agent, or an object inside one.
     */
    public boolean resetFocalObjects(Vector focalObjects) {
	// Any other selection is declined with false and leaves the page as it was.
	if (focalObjects.size() == 1) {
	    FocalObject focal = (FocalObject) focalObjects.elementAt(0);
	    if (focal.isAgentOrDescendant()) {
		setFocalObjects(focalObjects);
		// The request is stored so that later updates and clones repeat it for this focal object.
		request = ApexMsg.GetAgenda + "'" + focal.getID();
		traceView.RequestAgenda(this, focal, request, null);
		return true;
	    }
	}
	return false;
    }

    public SherpaPanel clone(TraceView newTrace) {
	// The new panel is built on model.clone() and the same request.
	return new AgendaPanel(newTrace, getFocalObject(), request, (AgendaModel) model.clone());
    }

    public void updateWithWrapper(Vector focalObjects, String wrapper) {
	// Repeats the stored request and passes the wrapper through.
	traceView.RequestAgenda(this, getFocalObject(), request, wrapper);
    }

    /**
     * Ids in the agenda are tasks and monitors, which are inspected.
     */
    public boolean requestNewView(String value) {
	return false;
    }
}
