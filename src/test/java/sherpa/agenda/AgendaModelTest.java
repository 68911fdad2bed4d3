package sherpa.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import javax.swing.JTree;

import org.junit.Test;

import sherpa.swingx.JTreeTable;
import sherpa.util.Sexp;

/**
 * An agenda parsed from task forms, shown in a tree table.
 */
public class AgendaModelTest
{
    /** One task with a monitor and one pending subtask, in TaskNode.parse's field order. */
    private static final String FORMS =
        "((t1 \"Do thing\" ongoing 0 100 50 (r1) ((m1 satisfied \"x\"))"
        + " ((t2 \"Sub\" pending 0 NIL 0 NIL NIL NIL 0 NIL NIL)) 0 100 NIL))";

    @Test
    public void treeTableShowsTasksThroughTheTreeRows()
    {
        ArrayList tasks = new ArrayList();
        // The parse gives the outer list; each element is one task form.
        ArrayList forms = (ArrayList) Sexp.parseString(FORMS);
        for (int i = 0; i < forms.size(); i++)
            tasks.add(TaskNode.parse((ArrayList) forms.get(i)));

        JTreeTable table = new JTreeTable(new AgendaModel(tasks));
        JTree tree = table.getTree();

        // The root is shown expanded, so t1 is visible and its subtask is not.
        assertEquals(2, table.getRowCount());
        // Row 0 is the root and row 1 is t1; expanding t1 shows t2 at row 2.
        tree.expandRow(1);
        assertEquals(3, table.getRowCount());

        // The first column is drawn by the tree.
        assertSame(tree, table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0));

        // Columns are found by header, so reordering them does not break the checks.
        int idCol = columnNamed(table, "Task ID");
        int stateCol = columnNamed(table, "Task State");
        int monitorCol = columnNamed(table, "Monitor State");
        assertEquals("t1", table.getValueAt(1, idCol).toString());
        assertEquals("t2", table.getValueAt(2, idCol).toString());
        assertEquals("ongoing", table.getValueAt(1, stateCol).toString());
        assertEquals("pending", table.getValueAt(2, stateCol).toString());
        // The trailing space is part of the expected text for the single monitor m1.
        assertEquals("satisfied ", table.getValueAt(1, monitorCol).toString());

        // Collapsing t1 hides t2 again.
        tree.collapseRow(1);
        assertEquals(2, table.getRowCount());
    }

    private static int columnNamed(JTreeTable table, String name)
    {
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            if (name.equals(table.getColumnName(i)))
                return i;
        }
        // Fails the test, naming the missing header.
        throw new AssertionError("no column " + name);
    }
}
