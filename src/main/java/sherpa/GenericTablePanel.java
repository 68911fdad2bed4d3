/*
 * Wraps a JTable in a scroll pane and keeps the table's DefaultTableModel reachable so callers can
 * read, replace or clear it. The no-argument constructor and clearTableModel use a model that
 * refuses all cell edits. parseCsvFile fills the current model from a text file, with the first
 * line as column names and each later line as a row. main is a demo that loads one fixed file into
 * a window.
 */
package sherpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import sherpa.swingx.ExcelAdapter;
import sherpa.util.CSVRE;

public class GenericTablePanel extends JPanel {
      /**
       * Kept in step with the table by setTableModel, so getTableModel returns the model the table
       * shows.
       */
      DefaultTableModel tableModel = null;
      JTable table = null;
      
      public GenericTablePanel(){
          super();
          initComponents(new NonEditingTableModel());
      }
      
      static class NonEditingTableModel extends DefaultTableModel{
          public NonEditingTableModel(){
              super();
          }
            /**
             * Refusing every edit makes the table read-only while cells can still be selected.
             */
            public boolean isCellEditable(int row, int column)
            { 
              return false;
            }    
      }
      
      public GenericTablePanel(DefaultTableModel tableModel){
          super();
          initComponents(tableModel);
      }
      
      private void initComponents(DefaultTableModel tableModel) {
          this.tableModel = tableModel;
          
          setLayout(new BorderLayout());
          table = new JTable(tableModel);
          // With auto-resize off, columns keep their preferred widths, so a wide table scrolls
          // sideways instead of squeezing its columns.
          table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
          table.setColumnSelectionAllowed(true);
          table.setRowSelectionAllowed(true);
          // The adapter binds its copy and paste keys on the table.
          new ExcelAdapter(table);
          
          // Create a scroll pane and add the table to it.
          JScrollPane scrollPane = new JScrollPane(table);

          scrollPane.getViewport().setBackground(Color.white);
          scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);

          add(scrollPane, BorderLayout.CENTER);
      }
      
      public JTable getTableComponent(){
          return table;
      }
      
      public DefaultTableModel getTableModel(){
          return this.tableModel;
      }
      
      public void clearTableModel(){
          setTableModel(new NonEditingTableModel());
      }
      
      public void setTableModel(DefaultTableModel tableModel){
          // A caller's own model is used as given, so its cells are editable only if that model
          // allows it.
          this.tableModel = tableModel;
          table.setModel(tableModel);
      }
      
      public void parseCsvFile(String fileName){
          CSVRE csvre = new CSVRE();
          
          boolean firstLine = true;
          // Rows are appended to the current model rather than replacing it; if that model already
          // has columns, the file's first line adds more columns.
          try (BufferedReader fis = new BufferedReader(new FileReader(fileName))) {
              String inLine = "";
              
              while ((inLine = fis.readLine()) != null) {
                  List records = csvre.parse(inLine);
                // DefaultTableModel fits each added row to the column count, so short lines are
                // padded with nulls and extra fields are dropped.
                if(firstLine){
                    addColumns(records);
                    firstLine = false;
                } else
                    addRow(records);
              }
          }catch(IOException e){
              // An IOException is only printed, and any rows read before it stay in the model.
              System.err.println(e);
          }
          
      }
      
      private void addColumns(List records){
          for(Iterator i=records.iterator(); i.hasNext(); ){
              Object obj = i.next();
              // Each parsed field is cast to String to serve as a column name.
              tableModel.addColumn((String)obj);
          }
      }
      
      private void addRow(List records){
          tableModel.addRow(records.toArray());
      }
      
        /**
         * Builds the panel, loads a fixed CSV file into it and shows it in a frame whose close
         * ends the whole JVM.
         */
        static public void main(String[] args) {
            final GenericTablePanel gTablePanel = new GenericTablePanel();
            System.out.println("HERE");
            
            gTablePanel.parseCsvFile("c:/tmp/sv.csv2");
            System.out.println("TTTHERE");
            
        JFrame frame = new JFrame("Table Viewer");

        Container content = frame.getContentPane();
        content.add(gTablePanel);
        frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent event) {
            System.exit(0);
          }
        });
        frame.pack();
        frame.show();
      }
      
  }
