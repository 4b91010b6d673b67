// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Rectangle;

/** A JTree that starts without sample data. */
public class Tree extends JTree {
  public Tree() {
    this(null);
  }

  public Tree(TreeModel model) {
    super(model);
  }

  /** The renderer component of the row at the point, as painted. */
  public Component getDeepestRendererComponentAt(int x, int y) {
    int row = getRowForLocation(x, y);
    if (row < 0) return null;
    TreePath path = getPathForRow(row);
    Rectangle bounds = getRowBounds(row);
    Component component = getCellRenderer().getTreeCellRendererComponent(this, path.getLastPathComponent(), isRowSelected(row),
                                                                       isExpanded(row), getModel().isLeaf(path.getLastPathComponent()), row, false);
    if (bounds != null) component.setBounds(bounds);
    return component;
  }
}
