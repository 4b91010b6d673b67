// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.table;

import com.intellij.util.ui.ListTableModel;

public class TableView<Item> extends JBTable {
  public TableView(ListTableModel<Item> model) {
    super(model);
  }

  /** The renderer the column's info gives for the row's item, else the table's. */
  @Override
  @SuppressWarnings("unchecked")
  public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
    javax.swing.table.TableCellRenderer renderer =
      getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(getRow(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  /** The editor the column's info gives for the row's item, else the table's. */
  @Override
  @SuppressWarnings("unchecked")
  public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
    javax.swing.table.TableCellEditor editor =
      getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getEditor(getRow(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public @org.jetbrains.annotations.NotNull java.util.List<Item> getItems() {
    return getListTableModel().getItems();
  }

  public Item getRow(int row) {
    return getItems().get(convertRowIndexToModel(row));
  }

  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row == -1 ? null : getRow(row);
  }

  public java.util.List<Item> getSelectedObjects() {
    java.util.List<Item> result = new java.util.ArrayList<>();
    for (int row : getSelectedRows()) if (row < getItems().size()) result.add(getItems().get(convertRowIndexToModel(row)));
    return result;
  }
}
