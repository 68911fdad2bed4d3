/*
 * Implements the Swing TreeNode interface for a tree of tasks, which is normally built by the
 * static parse method from nested list forms. parse reads positional fields from a form, wraps the
 * id, state and monitor list in the inner TaskId, TaskState and MonitorsState objects, and builds
 * subtasks depth-first through addSubtasks. addSubtasks and setChildren also set each child's
 * parent link, and getPath follows those links upward. The inner objects give the colour and
 * tooltip data a MultiColorTableCellRenderer uses to draw the id, state and monitor columns.
 */
package sherpa.agenda;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import sherpa.trace.MultiColorTableCellRenderer;
import sherpa.util.StringUtil;

public class TaskNode implements TreeNode {
    /**
     * Read only by the protected id constructor, which uses all but the last entry, so its
     * placeholder children get the states Ongoing, Enabled, Pending and Created.
     */
    String[] STATES = {"Ongoing", "Enabled", "Pending", "Created", "Prehistory"};

    private TaskId id;
    private String description;
    private TaskState state;
    private MonitorsState monitorsState;
    /**
     * These placeholder values stay on nodes made with the no-argument constructor; the full
     * constructor replaces all of them.
     */
    private String resources = "resource";
    private String createTime = "0";
    private String pendingTime = "1";
    private String enabledTime = "2";
    private String ongoingTime = "3";
    private String terminatedTime = "4";
    private String timeInState = "5";
    private TaskNode parent;
    /**
     * A null array marks a leaf, because isLeaf only checks for null; a non-null array makes the
     * node a branch even when it is empty.
     */
    protected TaskNode[] children;

    public TaskNode() {
    }

    /**
     * The id and monitors arguments must not be null, because TaskId reads the id's length and
     * MonitorsState reads the list's size.
     */
    public TaskNode(String id, String description, String state,
            ArrayList monitors, String resources, String createTime,
            String pendingTime, String enabledTime, String ongoingTime,
            String terminatedTime, String timeInState) {
        super();
        this.id = new TaskId(id);
        this.description = description;
        this.state = new TaskState(state);
        this.monitorsState = new MonitorsState(monitors);
        this.resources = resources;
        this.createTime = createTime;
        this.pendingTime = pendingTime;
        this.enabledTime = enabledTime;
        this.ongoingTime = ongoingTime;
        this.terminatedTime = terminatedTime;
        this.timeInState = timeInState;
    }

    protected TaskNode(String id) {
        this.id = new TaskId(id);
        // With five STATES this gives N = 4 children, with ids such as "<id> subtask 0" through
        // "<id> subtask 3"; their parent and description fields are left null.
        int N = STATES.length - 1;
        this.children = new TaskNode[N];
        for (int i = 0; i < N; i++) {
            TaskNode st = new TaskNode();
            st.setId(id + " subtask " + i);
            st.setState(new TaskState(STATES[i]));
            this.children[i] = st;
        }
    }

    protected TaskId getTaskId() {
        return this.id;
    }

    protected String getId() {
        return this.id.toString();
    }

    protected String getDescription() {
        return this.description;
    }

    protected TaskState getState() {
        return this.state;
    }

    protected MonitorsState getMonitorsState() {
        return this.monitorsState;
    }

    protected String getResources() {
        return this.resources;
    }

    protected String getTimeInState() {
        return this.timeInState;
    }

    protected String getCreateTime() {
        return this.createTime;
    }

    protected String getPendingTime() {
        return this.pendingTime;
    }

    protected String getEnabledTime() {
        return this.enabledTime;
    }

    protected String getOngoingTime() {
        return this.ongoingTime;
    }

    protected String getTerminatedTime() {
        return this.terminatedTime;
    }

    protected void setId(String id) {
        this.id = new TaskId(id);
    }

    protected void setState(TaskState state) {
        this.state = state;
    }

    /**
     * The comparison ignores case, so "TERMINATED" also counts; a missing TaskState or a null
     * state string gives false.
     */
    protected boolean isTerminated() {
        boolean res = false;
        TaskState taskState = getState();
        if (taskState != null) {
            String state = taskState.getState();
            if ((state != null) && (state.equalsIgnoreCase("Terminated"))) {
                res = true;
            }
        }

        return res;
    }

    public TreeNode getParent() {
        return this.parent;
    }

    public boolean isLeaf() {
        return this.children == null;
    }

    public TaskNode[] getChildren() {
        return this.children;
    }

    public TreeNode getChildAt(int index) {
        TreeNode res = null;

        // An index outside the array returns null instead of throwing.
        if ((index < this.children.length) && (index >= 0)) {
            res = this.children[index];
        }
        return res;
    }

    /**
     * Children are matched by identity (==), not equals, and the result is -1 when the node is not
     * a direct child.
     */
    public int getIndex(TreeNode node) {
        int index = -1;

        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] == node) {
                index = i;
                break;
            }
        }

        return index;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public Enumeration children() {
        // The anonymous enumeration reads the outer children field on every call, so it walks
        // whatever array is current; past the end, nextElement returns null rather than throwing.
        Enumeration res = new Enumeration() {
            int count = 0;

            public boolean hasMoreElements() {
                return (children != null) ? (count < children.length) : false;
            }

            public Object nextElement() {
                Object res = null;
                if (count < children.length) {
                    res = children[count++];
                }
                return res;
            }
        };
        return res;
    }

    public int getChildCount() {
        return (children != null) ? children.length : 0;
    }

    public TreeNode[] getPath() {
        return getPathToRoot(this, 0);
    }

    /**
     * n counts the nodes already visited; on reaching null above the root, the method allocates an
     * array of that size, and each frame fills slot length - n on the way back. For C under B
     * under root A, the array has length 3 and gets A at 0, B at 1 and C at 2. A null argument
     * with n = 0 returns null.
     */
    protected TreeNode[] getPathToRoot(TreeNode T, int n) {
        if (T == null) {
            if (n == 0)
                return null;
            else
                return new TaskNode[n];
        } else {
            n++;
            TreeNode np[] = getPathToRoot(T.getParent(), n);
            np[np.length - n] = T;
            return np;
        }
    }

    public String toString() {
        // This is null on nodes built by the id or no-argument constructors.
        return this.description;
    }

    /**
     * Every element must be a TaskNode, or the cast throws ClassCastException; the old children
     * array is replaced, not merged.
     */
    public void setChildren(ArrayList subtasks) {
        int size = subtasks.size();
        this.children = new TaskNode[size];
        for (int i = 0; i < size; i++) {
            TaskNode sti = (TaskNode) subtasks.get(i);
            this.children[i] = sti;
            sti.parent = this;
        }
    }

    /**
     * Create subtasks from the given formArray
     * 
     * @param formArray
     */
    public void addSubtasks(ArrayList formArray) {
        // Each element of formArray must itself be an ArrayList form; each is parsed recursively,
        // so a whole subtree is built before it is attached here.
        ArrayList subtasks = new ArrayList();
        Iterator iterator = formArray.iterator();
        while (iterator.hasNext()) {
            ArrayList form = (ArrayList) iterator.next();
            TaskNode subtask = parse(form);
            subtasks.add(subtask);
        }

        int size = subtasks.size();
        this.children = new TaskNode[size];
        for (int i = 0; i < size; i++) {
            TaskNode sti = (TaskNode) subtasks.get(i);
            this.children[i] = sti;
            sti.parent = this;
        }
    }

    /**
     * Indexes at or past the end return null, so a short form simply leaves its trailing fields
     * missing.
     */
    private static Object getSafe(ArrayList array, int index) {
        Object result = null;
        if (index < array.size()) {
            result = array.get(index);
        }
        return result;
    }

    /**
     * Parse the form (list structure)
     * 
     * @param formArray
     */
    public static TaskNode parse(ArrayList formArray) {
        // Fields are read by position: 0 id, 1 description, 2 state, 3 create time, 4 enabled
        // time, 5 time in state, 6 resources, 7 monitors, 8 subtasks, 9 pending, 10 ongoing, 11
        // terminated. This order differs from the constructor's parameter order. Casts to String
        // throw ClassCastException if an element at those positions is a list.
        String id = StringUtil.getTrimmedString(StringUtil.getNonNilString((String) getSafe(formArray, 0)));
        // The description and resources may be lists, so they go through listToString instead of a
        // String cast.
        String description = StringUtil.listToString(getSafe(formArray, 1));
        String state = StringUtil.getNonNilString((String) getSafe(formArray, 2));
        String createTime = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 3)));
        String enabledTime = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 4)));
        String timeInState = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 5)));
        String resources = StringUtil.getNonNilString(StringUtil.listToString(getSafe(formArray, 6)));

        // Anything other than a list at position 7, including a missing entry, becomes an empty
        // list, so MonitorsState always gets a non-null list.
        Object Omonitors = getSafe(formArray, 7);
        ArrayList monitors = new ArrayList();
        if (Omonitors instanceof ArrayList) {
            monitors = (ArrayList) Omonitors;
        }
        Object subtasksO = getSafe(formArray, 8);

        String pendingTime = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 9)));
        String ongoingTime = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 10)));
        String terminatedTime = StringUtil.trimQuotes(StringUtil.getNonNilString((String) getSafe(formArray, 11)));

        TaskNode task = new TaskNode(id, description, state, monitors, resources, createTime, pendingTime, enabledTime,
                ongoingTime, terminatedTime, timeInState);

        // When position 8 holds no list, children stays null and the node is a leaf.
        if (subtasksO instanceof ArrayList) {
            ArrayList subtasks = (ArrayList) subtasksO;
            task.addSubtasks(subtasks);
        }
        return task;
    }

    /**
     * The non-static inner class needs an enclosing TaskNode; its single range colours the whole
     * id, from 0 to id.length(), in blue.
     */
    public class TaskId extends MultiColorTableCellRenderer.MultiColoredObject {
        Vector colorRanges = new Vector();
        String id;

        public TaskId(String id) {
            this.id = id;
            this.colorRanges.add(new MultiColorTableCellRenderer.ColorRange(0, id.length(), Color.BLUE));
        }

        public Vector getColorRanges() {
            return this.colorRanges;
        }

        public String getId() {
            return this.id;
        }

        public String toString() {
            return this.id;
        }
    }

    public class TaskState {
        String state = null;

        public TaskState(String state) {
            this.state = state;
        }

        public String getState() {
            return this.state;
        }

        public Color getColor() {
            // Enabled, Created and any unknown or null state all come out black.
            Color res = Color.BLACK;
            if (this.state != null) {
                String stateEntry = this.state;
                if (stateEntry.equalsIgnoreCase("Ongoing")) {
                    res = Color.GREEN.darker();
                } else if (stateEntry.equalsIgnoreCase("Enabled")) {
                    res = Color.BLACK;
                } else if (stateEntry.equalsIgnoreCase("Pending")) {
                    res = Color.RED;
                } else if (stateEntry.equalsIgnoreCase("Created")) {
                    res = Color.BLACK;
                } else if (stateEntry.equalsIgnoreCase("Prehistory")) {
                    res = Color.BLUE;
                } else if (stateEntry.equalsIgnoreCase("Terminated")) {
                    res = Color.GRAY;
                }
            }
            return res;
        }

        public String toString() {
            return this.state;
        }
    }

    public class MonitorsState extends MultiColorTableCellRenderer.MultiColoredObject {
        String[] ids;
        String[] states;
        String[] summaries;
        /**
         * fullState, toolTip and the arrays keep their initial values when the monitor list is
         * empty; in that case ids stays null.
         */
        String fullState = "";
        StringBuffer toolTipBuffy = new StringBuffer("<HTML>");
        String toolTip = "";
        Vector colorRanges = new Vector();

        public MonitorsState(ArrayList monitorsForms) {
            int len = monitorsForms.size();
            // currentIdx is where the next state starts in fullState, and k is that state's last
            // character. For the states "Satisfied" and "Unsatisfied", the ranges are (0, 8) and
            // (10, 20), and fullState is "Satisfied Unsatisfied ". Adding 2 steps past the last
            // character and the separating space.
            int currentIdx = 0;
            int k = 0;
            StringBuffer buffyForFullState = new StringBuffer();
            if (len > 0) {
                this.ids = new String[len];
                this.states = new String[len];
                this.summaries = new String[len];

                for (int i = 0; i < len; i++) {
                    String id, state, summary;
                    Object oform = monitorsForms.get(i);
                    // An entry that is not a list leaves null slots in ids, states and summaries,
                    // and adds no colour range or text.
                    if (oform instanceof ArrayList) {
                        ArrayList form = (ArrayList) oform;
                        // Each monitor form must hold at least three String elements (id, state,
                        // summary); fewer throws IndexOutOfBoundsException.
                        id = StringUtil.getTrimmedString((String) form.get(0));
                        state = StringUtil.getTrimmedString((String) form.get(1));
                        summary = StringUtil.getTrimmedString((String) form.get(2));
                        k = currentIdx + state.length() - 1;
                        this.ids[i] = id;
                        this.states[i] = state;
                        this.summaries[i] = summary;
                        this.colorRanges.add(new MultiColorTableCellRenderer.ColorRange(currentIdx, k, getColor(state)));
                        buffyForFullState.append(state).append(" ");
                        currentIdx = k + 2;
                        // Six is the length of the opening "<HTML>", so <HR> goes between
                        // summaries but not before the first one.
                        if (this.toolTipBuffy.length() > 6) {
                            this.toolTipBuffy.append("<HR>");
                        }
                        this.toolTipBuffy.append(summary);
                    }
                }
                this.toolTipBuffy.append("</HTML>");
                this.toolTip = this.toolTipBuffy.toString();
                this.fullState = buffyForFullState.toString();
            }
        }

        public String getIdAtCaret(int caret) {
            String res = null;
            // The caret is mapped to a colour range by the inherited getColorRangeIndex, and that
            // range's position is used as the index into ids; -1 gives null.
            int idx = getColorRangeIndex(caret);
            if (idx != -1) {
                res = this.ids[idx];
            }
            return res;
        }

        public Vector getColorRanges() {
            return this.colorRanges;
        }

        public String getToolTip() {
            return this.toolTip;
        }

        /**
         * The whole monitor cell defaults to black; the per-state colours come from the ranges
         * built in the constructor.
         */
        public Color getColor() {
            return Color.BLACK;
        }

        public Color getColor(String monitorState) {
            // Matching ignores case, and any state other than the three named ones stays black.
            Color res = Color.BLACK;
            if (monitorState != null) {
                if (monitorState.equalsIgnoreCase("Satisfied")) {
                    res = Color.GREEN.darker();
                } else if (monitorState.equalsIgnoreCase("Partially Satisfied")) {
                    res = Color.YELLOW.darker();
                } else if (monitorState.equalsIgnoreCase("Unsatisfied")) {
                    res = Color.RED;
                }
            }
            return res;
        }

        public String toString() {
            return this.fullState;
        }
    }
}
