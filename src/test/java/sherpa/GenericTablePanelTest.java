/*
 * Writes a small CSV to a temporary file and checks that GenericTablePanel.parseCsvFile turns the
 * first line into column names and the other lines into rows, keeping commas inside quoted fields,
 * turning doubled quotes into one, and reading an empty field as an empty string.
 */
package sherpa;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Reads a CSV file whose quoted fields hold commas and doubled quotes into the panel's table.
 */
public class GenericTablePanelTest
{
    @Test
    public void parseCsvFileMakesHeaderColumnsAndRows() throws IOException
    {
        File csv = File.createTempFile("statevars", ".csv");
        csv.deleteOnExit();
        FileWriter out = new FileWriter(csv);
        // The third header field is quoted because it holds a comma.
        out.write("name,value,\"note, long\"\n");
        out.write("altitude,1200,\"climbing, slowly\"\n");
        // The first field holds doubled quotes inside quotes, and the second field is empty.
        out.write("\"call \"\"sign\"\"\",,plain\n");
        out.close();

        GenericTablePanel panel = new GenericTablePanel();
        panel.parseCsvFile(csv.getPath());
        DefaultTableModel model = panel.getTableModel();

        assertEquals(3, model.getColumnCount());
        assertEquals("name", model.getColumnName(0));
        assertEquals("note, long", model.getColumnName(2));

        // The header line is not counted, so two lines give two rows.
        assertEquals(2, model.getRowCount());
        assertEquals("altitude", model.getValueAt(0, 0));
        assertEquals("1200", model.getValueAt(0, 1));
        assertEquals("climbing, slowly", model.getValueAt(0, 2));
        assertEquals("call \"sign\"", model.getValueAt(1, 0));
        assertEquals("", model.getValueAt(1, 1));
        assertEquals("plain", model.getValueAt(1, 2));
    }
}
