// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** Typing over a tree selects the next row whose path matches the typed text. */
public class TreeSpeedSearch {
  private final JTree myTree;

  public TreeSpeedSearch(JTree tree) {
    myTree = tree;
    tree.addKeyListener(new SpeedSearchTyping(this::find));
  }

  private void find(String pattern) {
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      if (path != null && isMatchingElement(path, pattern)) {
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
        return;
      }
    }
  }

  protected boolean isMatchingElement(Object element, String pattern) {
    Object last = element instanceof TreePath path ? path.getLastPathComponent() : element;
    return last != null && last.toString().toLowerCase().contains(pattern.toLowerCase());
  }
}
