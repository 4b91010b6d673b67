// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A JTree that starts without sample data. */
public class Tree extends JTree {
  private final StatusText myEmptyText = new StatusText(this);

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

  /** Painted in place of the rows while the tree shows none. */
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    String text = myEmptyText.getText();
    if (getRowCount() > 0 || text.isEmpty()) return;
    g.setColor(Color.GRAY);
    FontMetrics metrics = g.getFontMetrics();
    g.drawString(text, Math.max(4, (getWidth() - metrics.stringWidth(text)) / 2), 12 + metrics.getAscent());
  }
}
