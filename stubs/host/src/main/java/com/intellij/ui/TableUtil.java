// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JTable;
import java.awt.Rectangle;

public final class TableUtil {
  private TableUtil() {
  }

  public static void scrollSelectionToVisible(JTable table) {
    int row = table.getSelectedRow();
    if (row < 0) return;
    int column = Math.max(0, table.getSelectedColumn());
    Rectangle rect = table.getCellRect(row, column, true);
    table.scrollRectToVisible(rect);
  }
}
