// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the IDE's model, this one does not take column classes from ColumnInfo.getColumnClass, so
 * AbstractTableModel reports Object for every column.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo[] myColumns;
  private final List<Item> myItems;

  public ListTableModel(ColumnInfo[] columns, List<Item> items) {
    myColumns = columns;
    myItems = new ArrayList<>(items);
  }

  /** The selected (sorting) column is not kept: the stand-in's tables do not sort by it. */
  public ListTableModel(ColumnInfo[] columns, List<Item> items, int selectedColumn) {
    this(columns, items);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumns[column].getName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueAt(int row, int column) {
    return myColumns[column].valueOf(myItems.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    myColumns[column].setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void addRows(java.util.Collection<? extends Item> items) {
    for (Item item : items) addRow(item);
  }

  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }

  public ColumnInfo[] getColumnInfos() {
    return myColumns;
  }

  public List<Item> getItems() {
    return myItems;
  }

  public void setItems(List<Item> items) {
    myItems.clear();
    myItems.addAll(items);
    fireTableDataChanged();
  }

  public int indexOf(Item item) {
    return myItems.indexOf(item);
  }
}
