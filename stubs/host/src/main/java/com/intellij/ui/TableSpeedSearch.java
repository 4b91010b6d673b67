// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JTable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Typing over a table selects the first row with a cell that contains the typed text. */
public class TableSpeedSearch {
  private final JTable myTable;
  private final StringBuilder myPattern = new StringBuilder();
  private long myLastKey;

  public TableSpeedSearch(JTable table) {
    myTable = table;
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (Character.isISOControl(c)) return;
        long now = System.currentTimeMillis();
        if (now - myLastKey > 1500) myPattern.setLength(0);
        myLastKey = now;
        myPattern.append(c);
        find(myPattern.toString().toLowerCase());
      }
    });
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
