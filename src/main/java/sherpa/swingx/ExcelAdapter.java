package sherpa.swingx;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste of table cells through the system clipboard, in the tab-separated form that
 * spreadsheets use: ctrl-C copies the selected cells, one line a row and a tab between cells;
 * ctrl-V pastes such text into the table, its first cell at the first selected cell.
 */
public class ExcelAdapter
{
    private final JTable table;

    /**
     * Constructor. Binds ctrl-C and ctrl-V on the table while it has the focus.
     */
    public ExcelAdapter(JTable table)
    {
        this.table = table;

        // A WHEN_FOCUSED binding is looked up before the table's ancestor bindings, so these keys
        // take over the table's own copy and paste while it has the focus.
        table.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "excelCopy");
        table.getActionMap().put("excelCopy", new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                copy();
            }
        });

        table.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "excelPaste");
        table.getActionMap().put("excelPaste", new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                paste();
            }
        });
    }

    /**
     * Puts the selected cells on the clipboard; an empty cell gives an empty field.
     */
    private void copy()
    {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        // With no selection there is nothing to copy, so it only beeps.
        if ((rows.length == 0) || (cols.length == 0))
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        for (int r = 0; r < rows.length; r++)
        {
            for (int c = 0; c < cols.length; c++)
            {
                // Tabs go only between cells and every row ends in a newline. A 2 by 2 selection
                // of a, b, c, d gives "a\tb\nc\td\n".
                if (c > 0)
                    buffer.append('\t');
                Object value = table.getValueAt(rows[r], cols[c]);
                // A null cell adds nothing, leaving its field empty. Other values go in as their
                // toString.
                if (value != null)
                    buffer.append(value);
            }
            buffer.append('\n');
        }

        StringSelection selection = new StringSelection(buffer.toString());
        // StringSelection is also a ClipboardOwner, so it serves as its own owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Writes the clipboard's text into the table from the first selected cell on. Cells past the
     * table's edges, and cells the model will not let be edited, are left as they are.
     */
    private void paste()
    {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        // Only the first selected cell is used as the anchor, and the rest of the selection does
        // not bound the paste.
        if ((rows.length == 0) || (cols.length == 0))
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String text;
        try
        {
            text = (String) clipboard.getData(DataFlavor.stringFlavor);
        }
        catch (UnsupportedFlavorException e)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        catch (IOException e)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The pattern takes both \r\n and \n line ends. split drops trailing empty strings, so a
        // final newline adds no row.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            int row = rows[0] + i;
            // The -1 limit keeps trailing empty cells, so "a\t" gives two cells and writes an
            // empty string into the second.
            String[] cells = lines[i].split("\t", -1);
            for (int j = 0; j < cells.length; j++)
            {
                int col = cols[0] + j;
                // Anchored at row 2, column 1, the text "x\ty\nz" sets (2,1) to x, (2,2) to y and
                // (3,1) to z. Every value is written as a String.
                if ((row < table.getRowCount()) && (col < table.getColumnCount()) && table.isCellEditable(row, col))
                    table.setValueAt(cells[j], row, col);
            }
        }
    }
}
