// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JTable;

/** Typing over a table selects the first row with a cell that contains the typed text. */
public class TableSpeedSearch {
  private final JTable myTable;

  public TableSpeedSearch(JTable table) {
    myTable = table;
    table.addKeyListener(new SpeedSearchTyping(pattern -> find(pattern.toLowerCase())));
  }

  private void find(String pattern) {
    for (int row = 0; row < myTable.getRowCount(); row++) {
      for (int column = 0; column < myTable.getColumnCount(); column++) {
        Object value = myTable.getValueAt(row, column);
        if (value != null && value.toString().toLowerCase().contains(pattern)) {
          myTable.getSelectionModel().setSelectionInterval(row, row);
          myTable.scrollRectToVisible(myTable.getCellRect(row, column, true));
          return;
        }
      }
    }
  }
}
