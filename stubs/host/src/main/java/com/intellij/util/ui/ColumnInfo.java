// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Aspect valueOf(Item item);

  public Class<?> getColumnClass() {
    return String.class;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  /** The renderer of the item's cell in this column; null: the table's default. */
  public javax.swing.table.TableCellRenderer getRenderer(Item item) {
    return null;
  }

  /** The editor of the item's cell in this column; null: the table's default. */
  public javax.swing.table.TableCellEditor getEditor(Item item) {
    return null;
  }
}
