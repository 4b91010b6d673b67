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
}
