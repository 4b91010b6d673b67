// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Typing over a tree selects the next row whose path matches the typed text. */
public class TreeSpeedSearch {
  private final JTree myTree;
  private final StringBuilder myPattern = new StringBuilder();
  private long myLastKey;

  public TreeSpeedSearch(JTree tree) {
    myTree = tree;
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (Character.isISOControl(c)) return;
        long now = System.currentTimeMillis();
        if (now - myLastKey > 1500) myPattern.setLength(0);
        myLastKey = now;
        myPattern.append(c);
        find(myPattern.toString());
      }
    });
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
