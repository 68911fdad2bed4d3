/*
 * Presents a tree of TaskNode objects as a tree table with eleven fixed columns, some of which can
 * be hidden. Column metadata lives in one static table that is split into name, class and
 * visibility arrays when the class loads. Visibility is static, so it is shared by every instance.
 * Column indexes passed in count only visible columns; getColumnName, getColumnClass and
 * getValueAt first map them to positions in the full table through getTrueColumn. Children are
 * read straight from TaskNode.getChildren.
 */
package sherpa.agenda;

import java.util.ArrayList;

import sherpa.swingx.AbstractTreeTableModel;
import sherpa.swingx.TreeTableModel;

/**
 * This class is the model for an Agenda tree construct.
 * The TaskNode is the object held in the tree data structure.
 * This data model represents the tree in a table.
 * 
 * @see sherpa.swingx.AbstractTreeTableModel
 */
public class AgendaModel extends AbstractTreeTableModel
{

	// -------------------------------------------------------------------------
	// Column Constants.
	// -------------------------------------------------------------------------
	private static final String TASK = "Task";
	private static final String TASK_ID = "Task ID";
	private static final String MONITOR_STATE = "Monitor State";
	private static final String TASK_STATE = "Task State";
	private static final String RESOURCES = "Resources";
	private static final String TIME_IN_STATE = "Time in State";
	private static final String CREATED_TIME = "Created Time";
	private static final String PENDING_TIME = "Pending Time";
	private static final String ENABLED_TIME = "Enabled Time";
	private static final String ONGOING_TIME = "Ongoing Time";
	private static final String TERMINATED_TIME = "Terminated Time";

	

    /**
     * Each row holds the column name, the class returned by getColumnClass and the initial
     * visibility. Row order fixes the true column numbers 0 to 10 that the switch in getValueAt
     * relies on, so reordering rows needs matching switch cases.
     */
    private static Object[][] COL_INFO = {
		// 2nd value must be the class of the field you're showing (if it
		// isn't a primitive wrapper). 3rd value must be the initial visibility of
		// the column.
		{
		    TASK, TreeTableModel.class, new Boolean(true)
		}, {
		    TASK_ID, TaskNode.TaskId.class, new Boolean(true)
		}, {
			MONITOR_STATE, TaskNode.MonitorsState.class, new Boolean(true)
		}, {
			TASK_STATE, TaskNode.TaskState.class, new Boolean(true)
		}, {
			RESOURCES, String.class, new Boolean(true)
		}, {
			TIME_IN_STATE, String.class, new Boolean(true)
		}, {
			CREATED_TIME, String.class, new Boolean(false)
		}, {
			PENDING_TIME, String.class, new Boolean(false)
		}, {
			ENABLED_TIME, String.class, new Boolean(false)
		}, {
			ONGOING_TIME, String.class, new Boolean(false)
		}, {
			TERMINATED_TIME, String.class, new Boolean(false) 
		}
    };	
    
	public static String[] COL_NAMES;

	private static Class[] COL_CLASSES;
    
	/**
	 * Static, so a change made through setColVisibility on any model applies to all AgendaModel
	 * instances.
	 */
	private static boolean[] COL_VISIBILITY;

	static
	{
	    // Splits COL_INFO into the name, class and visibility arrays.
		int len = COL_INFO.length;
	    COL_NAMES = new String[len];
	    COL_CLASSES = new Class[len];
	    COL_VISIBILITY = new boolean[len];
	    for (int i = 0; i < COL_INFO.length; i++) {
		COL_NAMES[i] = (String)COL_INFO[i][0];
		COL_CLASSES[i] = (Class)COL_INFO[i][1];
		COL_VISIBILITY[i] = ((Boolean)COL_INFO[i][2]).booleanValue();
	    }
	}

    /**
     * Constructor
     */
    public AgendaModel() {
	super(null);
	root = new TaskNode("Task 0");

    }

    /**
     * Constructor
     */
    public AgendaModel(ArrayList children) {
	super(null);
	// The list's elements become the root's children, under a root with a fixed label.
	root = new TaskNode("AgendaRoot");
	((TaskNode) root).setChildren(children);
    }

    /**
     * Constructor
     */
    public AgendaModel(String rootText) {
	super(null);
	root = new TaskNode(rootText);
    }
    
	// -------------------------------------------------------------------------
	// Methods that need overriding for TableModel abstract class.
	// -------------------------------------------------------------------------
    
    public Object getChild(Object target, int index) {	
	return getChildren(target)[index];
    }
    
    public int getChildCount(Object target) {
		Object[] children = getChildren(target);
	// A node whose children array is null counts as having none.
	return (children == null) ? 0 : children.length;
    }

    /**
     * Counts every visible column, including column 0; with the defaults that gives 6.
     */
    public int getColumnCount() {
	int cols = 0;
	for (int i = 0; i < COL_NAMES.length; i++) {
	    if (COL_VISIBILITY[i])
		cols++;
	}
	return cols;
    }
    
    public String getColumnName(int index) { 
	int trueInd = getTrueColumn(index); return COL_NAMES[trueInd];
    }

    public Class getColumnClass(int index) {
	int trueInd = getTrueColumn(index);
	return COL_CLASSES[trueInd];
    }

    public Object getValueAt(Object target, int index) {
	TaskNode node = (TaskNode) target;
	int trueInd = getTrueColumn(index);
	try {
	    // Only the true column selects the getter; a visible index past the last visible column
	    // maps to 0, so it returns the description.
	    switch (trueInd) {
	    	case 0: 
	    		return node.getDescription();
	    	case 1: 
	    		return node.getTaskId();
	    	case 2:  
	    		return node.getMonitorsState();
	    	case 3:  
	    		return node.getState();
	    	case 4:  
	    		return node.getResources();
	    	case 5:  
	    		return node.getTimeInState();
	    	case 6: 
	    		return node.getCreateTime();
	    	case 7:
	    		return node.getPendingTime();
	    	case 8:
	    		return node.getEnabledTime();
	    	case 9:
	    		return node.getOngoingTime();
	    	case 10:
	    		return node.getTerminatedTime();
	    	default:
	    	    break;
	    }
		

	} catch (SecurityException exc) {
	    	    
	    // A SecurityException from a getter yields null, the same as an unmatched column.
	    return null;
	}
	return null;
    }

    /**
     * Counts visible columns from 1 through index and returns that count. With the defaults, index
     * 3 gives 3. Index 0 or any index at or past the column count gives -1.
     */
    public int getModelIndex(int index) {
	int ret = 0;
	for (int i = 1; i < COL_NAMES.length; i++) {
	    if (COL_VISIBILITY[i])
		ret++;
	    if (i == index)
		return ret;
	}
	return -1;
    }

    /**
     * Walks the columns from 1 and uses up one unit of index per visible column, stopping when
     * index reaches 0. With column 1 hidden, index 2 passes column 1 unchanged, drops to 1 at
     * column 2 and to 0 at column 3, so it returns 3.
     */
    public int getTrueColumn(int index) {
	if (index == 0) {
	    // asked for 1st column, which cannot be hidden
	    return index;
	}
	int trueInd = 0;
	for (trueInd = 1; trueInd < COL_NAMES.length; trueInd++) {
	    if (COL_VISIBILITY[trueInd]) {
		index--;
	    }
	    if (index == 0) {
		// found it!
		return trueInd;
	    }
	}
	// An index larger than the number of visible columns falls back to column 0.
	return 0;
    }

    /**
     * requirements: col != 0 --> any 0th column can't be made hidden
     */
    public void setColVisibility(int col, boolean show) {
	COL_VISIBILITY[col] = show;
    }

    public boolean getColVisibility(int col) {
	return COL_VISIBILITY[col];
    }

    public boolean isLeaf(Object target) {
	return ((TaskNode) target).isLeaf();
    }

    protected Object[] getChildren(Object target) {
	return ((TaskNode) target).getChildren();
    }

    /** clones the model, but doesn't clone the TaskNodes referenced */
    public Object clone() {
	// The new list holds the same TaskNode references, so both models share the nodes but get
	// separate roots.
	ArrayList l = new ArrayList();
	for (int i = 0; i < getChildCount(root); i++) {
	    l.add((TaskNode) getChild(root, i));
	}
	return new AgendaModel(l);
    }

}
