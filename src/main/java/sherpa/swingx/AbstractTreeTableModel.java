package sherpa.swingx;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The root and the listener bookkeeping of a TreeTableModel. Subclasses give the children, the
 * leaves and the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    /**
     * The root node; subclasses may set it after calling the constructor.
     */
    protected Object root;

    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Constructor
     */
    public AbstractTreeTableModel(Object root)
    {
        this.root = root;
    }

    public Object getRoot()
    {
        return root;
    }

    /**
     * Finds the child by identity among the children of the parent; -1 when it is not one of them.
     */
    public int getIndexOfChild(Object parent, Object child)
    {
        int count = getChildCount(parent);
        for (int i = 0; i < count; i++)
        {
            // Nodes are compared by identity, not equals, so two equal but distinct nodes are
            // never confused.
            if (getChild(parent, i) == child)
                return i;
        }
        return -1;
    }

    /**
     * The nodes hold their own values, so nothing is stored here; listeners are told that the node
     * at the end of the path changed.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        Object node = path.getLastPathComponent();
        TreePath parentPath = path.getParentPath();
        TreeModelEvent event;
        // A path with no parent is the root. Its event carries no child indices, which marks the
        // path's own node as the changed one.
        if (parentPath == null)
        {
            // The root itself changed.
            event = new TreeModelEvent(this, path, null, null);
        }
        else
        {
            int index = getIndexOfChild(parentPath.getLastPathComponent(), node);
            event = new TreeModelEvent(this, parentPath, new int[] { index }, new Object[] { node });
        }

        // getListeners hands back a fresh array, so a listener may add or remove listeners while
        // it is being told.
        TreeModelListener[] listeners = (TreeModelListener[]) listenerList.getListeners(TreeModelListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].treeNodesChanged(event);
        }
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
        listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        listenerList.remove(TreeModelListener.class, listener);
    }
}
