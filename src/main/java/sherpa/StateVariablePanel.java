/*
 * Shows a focal object's state variables in a table and lets the user refresh, filter or export
 * them. A toolbar with a checkbox, an export button and a spawn button sits above a
 * GenericTablePanel. The focal object and the checkbox decide what the panel asks traceView for.
 * Rows arrive through setTableModel or parseFile, and each then sizes every column to fit. The
 * checkbox setting is kept twice: per panel in includeTaskSvs, and for all panels in the static
 * GLOBAL_includeTaskSvs, which only requestNewView reads.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import sherpa.util.TableUtil;

/** Create State Variable Panel */
public class StateVariablePanel extends SherpaPanel {

    GenericTablePanel tablePanel = null;
    /**
     * Every panel's checkbox writes this field, so the last panel toggled decides the setting that
     * requestNewView uses.
     */
    static boolean GLOBAL_includeTaskSvs = true;
    boolean includeTaskSvs = true;
    /**
     * Static and created on the first export, so all panels share one chooser, and it keeps the
     * folder last browsed.
     */
    static JFileChooser fileChooser = null;

//  constructor inherits code from super class
    public StateVariablePanel(TraceView traceView, FocalObject focalObject,
            boolean includeTaskSvs)
    {
        super(traceView, focalObject);
        this.includeTaskSvs = includeTaskSvs;
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        initToolBar();
        tablePanel = new GenericTablePanel();
        add(tablePanel, BorderLayout.CENTER);
        setFont(traceView.getCurrentFont());
    }

    /**
     * Must run after the table holds its rows, because widths are measured from the current cells;
     * setTableModel and parseFile call it for that reason, while initBlank does not.
     */
    public void initColumnWidths(JTable table) {
        for(int i = 0; i < table.getColumnCount(); i++) {
            adjustColumnSize(table.getColumn(table.getColumnName(i)));
        }
    }

    private void adjustColumnSize(TableColumn col) {
        // A column with a 40-pixel header and a 55-pixel widest cell gets 55 + 2 = 57. Setting the
        // minimum as well keeps the column from being squeezed below its content.
        int w = getPreferredWidthForColumn(col) + 2;
        col.setPreferredWidth(w);
        col.setMinWidth(w);
    }

    private int getPreferredWidthForColumn(TableColumn col) {
        JTable table = tablePanel.getTableComponent();
        int headerWidth = TableUtil.columnHeaderWidth(table, col);
        int cellWidth = TableUtil.widestCellInColumn(table, col);

        return Math.max(headerWidth, cellWidth);
    }

    private void initToolBar()
    {
        SherpaToolBar toolBar = new SherpaToolBar();
        JCheckBox includeTaskSvButton = new JCheckBox(
                new AbstractAction("Include task state vars") {

                    public void actionPerformed(ActionEvent e) {
                        // The checkbox already reports its new state here; both the panel's
                        // setting and the shared setting change before the data is requested
                        // again.
                        boolean flag = ((JCheckBox) e.getSource()).isSelected();
                        includeTaskSvs = flag;
                        GLOBAL_includeTaskSvs = flag;
                        refreshDisplay();
                    }
                }
        );
        // Starts from the value given to the constructor, not from the shared static setting.
        includeTaskSvButton.setSelected(includeTaskSvs);

        toolBar.add(Box.createHorizontalStrut(5));
        toolBar.add(includeTaskSvButton);
        toolBar.add(Box.createHorizontalStrut(15));
        toolBar.add(createExportButton());
        // The glue pushes the spawn button to the right edge of the toolbar.
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(createSpawnButton());
        add(toolBar, BorderLayout.NORTH);
    }

    private JButton createExportButton() {
        Action action = new AbstractAction("Export to CSV") {

            public void actionPerformed(ActionEvent e) {
                exportToCsv();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, "export to CSV file");
        return new JButton(action);
    }

    final void exportToCsv() {
        if (fileChooser == null)
        {
            fileChooser = new JFileChooser();
        }
        int result = fileChooser.showSaveDialog(this);
        File file = fileChooser.getSelectedFile();
        // Cancelling, or approving with no file chosen, does nothing.
        if (result == JFileChooser.APPROVE_OPTION && file != null)
        {
            //change to forward slash in case we are running on Windows
            String filename = file.getAbsolutePath().replaceAll( "\\\\", "/" );
            // Every backslash has been replaced, so C:\data\sv.csv is sent as C:/data/sv.csv; the
            // export uses this panel's own task setting.
            traceView.RequestStateVariablesExport(filename, getFocalObject(),
                    includeTaskSvs);
        }
    }

    public void setTableModel(DefaultTableModel model) {
        tablePanel.setTableModel(model);
        initColumnWidths(tablePanel.getTableComponent());
    }

    public void parseFile(String path) {
        tablePanel.parseCsvFile(path);
        initColumnWidths(tablePanel.getTableComponent());
    }

    /**
     * Placeholder table: one "Time" column holding a single row with a space, and no column
     * resizing.
     */
    public void initBlank() {
        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Time", new Object[]{" "});

        this.tablePanel.setTableModel(model);
    }

    final void refreshDisplay() {
        // Clears the rows, then asks traceView again with the current checkbox state and a null
        // wrapper.
        tablePanel.clearTableModel();
        traceView.RequestStateVariables(this, getFocalObject(), includeTaskSvs,
                null);
    }

    public String getTitle() {
        String objectID = getFocalObjectID();
        return "State Variables: " + objectID;
    }

    @Override
    public JComponent getFindFocusComponent() {
        return tablePanel.getTableComponent();
    }

    /**
     * Returns true only for exactly one object, but requests new data only when that object is an
     * agent or below one; any other count returns false and changes nothing.
     */
    public boolean resetFocalObjects(Vector newFocalObjects) {
        if (newFocalObjects.size() == 1) {
            FocalObject focal = (FocalObject) newFocalObjects.elementAt(0);
            String focalId = focal.getID();

            if (traceView.isAgentOrDescendant(focalId)) {
                traceView.RequestStateVariables(this, focal, includeTaskSvs, null);
            }
            return true;
        } else {
            return false;
        }
    }

    public SherpaPanel clone(TraceView aTraceView)
    {
        // The copy keeps this panel's focal object and task setting, and gets this panel's current
        // model through setTableModel, so it shows the same rows without a new request.
        StateVariablePanel dup =
                new StateVariablePanel(aTraceView, getFocalObject(), includeTaskSvs);

        DefaultTableModel model = tablePanel.getTableModel();
        dup.setTableModel(model);

        return dup;
    }

    public boolean requestNewView(String agentId)
    {
        if (!traceView.isAgentOrDescendant(agentId)) {
            return false;
        }
        // Uses the shared static setting, because no single panel's choice applies to a view
        // opened by agent id.
        traceView.RequestStateVariables(agentId, GLOBAL_includeTaskSvs);
        return true;
    }

    public void updateWithWrapper(Vector focalObjects, String wrapper)
    {
        // Only the first object is used; an empty vector leaves the table untouched.
        if (focalObjects.size() >= 1)
        {
            FocalObject focal = (FocalObject) focalObjects.elementAt(0);

            tablePanel.clearTableModel();

            traceView.RequestStateVariables(this, focal, includeTaskSvs, wrapper);
        }
    }

    /**
     * Accepts a name only when it ends in lowercase ".csv"; the stored owner is not read by either
     * method.
     */
    static class CsvFilter extends FileFilter {
        private final StateVariablePanel owner;

        CsvFilter(StateVariablePanel owner) {
            super();
            this.owner = owner;
        }

            public boolean accept(File f) {
                String filename = f.getName();
                return filename.endsWith(".csv");
            }

            public String getDescription() {
                return "*.csv";
            }

    }
}
