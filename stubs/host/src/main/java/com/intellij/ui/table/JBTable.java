// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public JBTable(TableModel model, javax.swing.table.TableColumnModel columnModel) {
    super(model, columnModel);
  }

  public boolean getShowGrid() {
    return getShowHorizontalLines() && getShowVerticalLines();
  }

  public int getSelectionMode() {
    return getSelectionModel().getSelectionMode();
  }

  public void setShowColumns(boolean value) {
    if (getTableHeader() != null) getTableHeader().setVisible(value);
  }

  private final com.intellij.util.ui.StatusText myEmptyText = new com.intellij.util.ui.StatusText(this);

  public com.intellij.util.ui.StatusText getEmptyText() {
    return myEmptyText;
  }
}
