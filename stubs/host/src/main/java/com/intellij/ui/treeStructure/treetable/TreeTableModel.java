// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.treeStructure.treetable;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel {
  int getColumnCount();

  String getColumnName(int column);

  @SuppressWarnings("rawtypes")
  Class getColumnClass(int column);

  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object aValue, Object node, int column);

  void setTree(JTree tree);
}
