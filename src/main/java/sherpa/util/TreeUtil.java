package sherpa.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
   tree utilities for jtrees.
**/
public class TreeUtil {

    /**
       Compare the paths of destTree to the paths of sourceTree. Expand any
       items in destTree to match those in sourceTree.
     **/
    static public void expandSame (JTree sourceTree, JTree destTree) {
        // Paths are keyed by TreePath.toString, so nodes match by the text of each node on the
        // path, not by identity. Paths with the same text share one key.
        Hashtable h = new Hashtable ();
        getExpandedNodes (sourceTree, h);
        setExpandedNodes (destTree, h);
    }

    /**
       Collect the expanded paths of the tree, starting at the root, into the given table
       keyed by their string form.
     **/
    static public void getExpandedNodes (JTree tree, Hashtable h) {
        TreeModel model = tree.getModel ();
        // The model's nodes must be TreeNodes. The root itself is never stored, only its
        // descendants.
        Object rootNode = model.getRoot ();
        TreePath treePath = new TreePath (rootNode);

        getExpandedNodes (tree, treePath, h);
    }
    static public void getExpandedNodes (JTree tree, TreePath treePath, Hashtable h) {
        TreeNode parent = (TreeNode) treePath.getLastPathComponent ();

        // process all my children.
        if (!(parent.getChildCount () < 0)) {
            Enumeration children = parent.children ();
            while (children.hasMoreElements ()) {
                Object obj = children.nextElement ();
                TreePath childTreePath = treePath.pathByAddingChild (obj);
                // Every descendant is visited whatever its state, so the cost covers the whole
                // tree.
                if (tree.isExpanded (childTreePath)) {
                    h.put (childTreePath.toString (), childTreePath);
                }
                // call recursively
                getExpandedNodes (tree, childTreePath, h);
            }
        }        
    }
    /**
       Create a path object from the root, and expand or collapse the tree
       for all children according to the given table.
     **/
    static public void setExpandedNodes (JTree tree, Hashtable h) {
        TreeModel model = tree.getModel ();
        TreeNode rootNode = (TreeNode) model.getRoot ();
        TreePath treePath = new TreePath (rootNode);

        setExpandedNodes (tree, treePath, h);
    }

    static private void setExpandedNodes (JTree tree, TreePath treePath, Hashtable h) {
        TreeNode parent = (TreeNode) treePath.getLastPathComponent ();

        // process all my children.
        if (!(parent.getChildCount () < 0)) {
            Enumeration children = parent.children ();
            while (children.hasMoreElements ()) {
                Object obj = children.nextElement ();
                TreePath childTreePath = treePath.pathByAddingChild (obj);
                // call recursively
                setExpandedNodes (tree, childTreePath, h);
            }
        }
        // have all my children processed.
        if (h.get (treePath.toString ()) != null) {
            // Children are handled before this node because JTree.expandPath also expands
            // ancestors. Doing the parent first would let an expanded child reopen a parent meant
            // to stay collapsed.
            tree.expandPath (treePath);
        } else if (treePath.getPathCount () != 1) {
            // never collapse root, regardless
            tree.collapsePath (treePath);
        }
    }
    /**
       Return the treePath for the given tree node (denoted by give TreeNode value).
       Create the path to this node by accumulating through getParent ().
     **/
    static public TreePath getTreePathForNode (TreeNode node) {
        List list = new ArrayList ();

        // get a path to the root.
        for (; node != null;) {
            // Nodes are collected up to the root, then reversed so the root comes first. A null
            // node leaves the array empty, which TreePath rejects with IllegalArgumentException.
            list.add (node);
            node = node.getParent ();
        }
        // reverse the list.
        Collections.reverse (list);

        return new TreePath (list.toArray ());
    }
    /**
       Append a _copy_ of the oldTree nodes the newTree instance.
       If oldTree has any children, recurse on each (using a Depth-Primary algorithm).
     **/
    static public void copyTree (DefaultMutableTreeNode oldTree, DefaultMutableTreeNode newTree) {
        // copy all of my children. Ask them to recuse.
        if (oldTree.getChildCount () > 0) {
            Enumeration children = oldTree.children ();

            while (children.hasMoreElements ()) {
                DefaultMutableTreeNode oldChild = (DefaultMutableTreeNode)children.nextElement ();
                DefaultMutableTreeNode newChild = null;
                // DefaultMutableTreeNode.clone is shallow: the copy has no parent or children and
                // shares the user object, so the recursion below rebuilds the children. Existing
                // children of newTree are kept, and the copies are appended after them.
                newChild = (DefaultMutableTreeNode) oldChild.clone ();
                // append to new tree 
                newTree.add (newChild);
                // call recursively.
                copyTree (oldChild, newChild);
            }
        }
    }
    /**
       expand all the nodes in the givn tree.
     **/
    static public void expandAll (JTree tree, boolean expand) {
        TreeModel model = tree.getModel ();
        TreeNode rootNode = (TreeNode) model.getRoot ();
        TreePath treePath = new TreePath (rootNode);

        expandAll (tree, treePath, expand);
    }
    static private void expandAll (JTree tree, TreePath treePath, boolean expand) {
        TreeNode parent = (TreeNode) treePath.getLastPathComponent ();
        
        // process all my children.
        if (!(parent.getChildCount () < 0)) {
            Enumeration children = parent.children ();
            while (children.hasMoreElements ()) {
                TreeNode obj = (TreeNode)children.nextElement ();
                TreePath childTreePath = treePath.pathByAddingChild (obj);
                // call recursively
                expandAll (tree, childTreePath, expand);
            }
        }
        // have all my children processed.
        if (expand) {
            // Post-order again, so collapsing closes every level, the root included. Expanding a
            // leaf has no effect.
            tree.expandPath (treePath);
        } else {
            tree.collapsePath (treePath);
        }
    }
    /**
       Return a TreePath for the node that maps to the given set of strings.
     **/
    public static TreePath findByName (JTree tree, String[] names) {
        TreeModel model = tree.getModel ();
        TreeNode rootNode = (TreeNode) model.getRoot ();
        TreePath treePath = new TreePath (rootNode);

        // names[0] must match the root's text, e.g. {"root", "a", "b"}. An empty array throws
        // ArrayIndexOutOfBoundsException.
        return findByName (tree, treePath, names, 0, true);
    }
    private static TreePath findByName (JTree tree, TreePath treePath, Object[] names, int depth, boolean useToString) {
        TreeNode parent = (TreeNode) treePath.getLastPathComponent ();
        Object name = parent;
        if (useToString) {
            name = name.toString ();
        }

        // process current
        if (name.equals (names[depth])) {
            if (depth == names.length-1) {
                // At end, found.
                return treePath;
            }
            // The search only descends below a node whose text matched. The first match in child
            // order wins, even when siblings share a name.
            if (!(parent.getChildCount () < 0)) {
                Enumeration children = parent.children ();
                while (children.hasMoreElements ()) {
                    TreeNode obj = (TreeNode)children.nextElement ();
                    TreePath childTreePath = treePath.pathByAddingChild (obj);
                    // call recursively
                    TreePath value = findByName (tree, childTreePath, names, depth+1, useToString);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        // have all my children processed.
        return null;
    }
    /**
       Return the TreeNode that maps to the given set of strings, else null.
     **/
    public static TreeNode findNodeByName (JTree tree, String[] names) {
        TreePath path = findByName (tree, names);
        if (path != null) {
            return (TreeNode)path.getLastPathComponent ();
        } else {
            return null;
        }
    }
    /**
       Expand down to max_depth'th child nodes.
     **/
    public static void expandToDepth (JTree tree, int max_depth) {
        // The model root must be a TreeNode.
        TreePath treePath = new TreePath ((TreeNode)tree.getModel ().getRoot ());
        expandToDepth (tree, treePath, max_depth);
    }
    /**
       Recurse into children while the path count is at most max_depth,
       expanding every visited path.
     **/
    public static void expandToDepth (JTree tree, TreePath treePath, int max_depth) {
        TreeNode parent = (TreeNode) treePath.getLastPathComponent ();

        // The root has path count 1. Recursion continues while the count is at most max_depth, and
        // every visited path is expanded. So max_depth 1 expands the root and its children, and 0
        // or less expands only the root.
        if (treePath.getPathCount () <= max_depth && parent.getChildCount () >= 0) {
            Enumeration children = parent.children ();
            while (children.hasMoreElements ()) {
            TreeNode obj = (TreeNode)children.nextElement ();
                TreePath childTreePath = treePath.pathByAddingChild (obj);
                expandToDepth (tree, childTreePath, max_depth);
            }
        }        
        tree.expandPath (treePath);
    }
    /**
       Return a TreePath for the given node.
       Create a path from the treeNode to its owning root.
     **/
    static public TreePath getPath (TreeNode treeNode) {
        // This gives the same result as getTreePathForNode, and a null node throws for the same
        // reason.
        List list = new ArrayList ();

        // get a path to the root.
        for (; treeNode != null;) {
            list.add (treeNode);
            treeNode = treeNode.getParent ();
        }
        // reverse the list.
        Collections.reverse (list);

        return new TreePath (list.toArray ());
    }
}
