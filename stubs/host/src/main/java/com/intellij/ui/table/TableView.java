// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;

public class TableView<Item> extends JBTable {
  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }
}
