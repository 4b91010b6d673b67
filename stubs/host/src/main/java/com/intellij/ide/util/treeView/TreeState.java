// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ide.util.treeView;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;

/** The expanded and selected rows of a tree, by the text of their path. */
public class TreeState {
  private final List<List<String>> myExpanded = new ArrayList<>();
  private final List<List<String>> mySelected = new ArrayList<>();

  /**
   * Rows are keyed only by String.valueOf of each path component, so equal texts collide; the
   * platform also records each node's type and index.
   */
  private static List<String> key(TreePath path) {
    List<String> key = new ArrayList<>();
    for (Object component : path.getPath()) key.add(String.valueOf(component));
    return key;
  }

  public static TreeState createOn(JTree tree) {
    TreeState state = new TreeState();
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (path != null && tree.isExpanded(path)) state.myExpanded.add(key(path));
    }
    TreePath[] selection = tree.getSelectionPaths();
    if (selection != null) for (TreePath path : selection) state.mySelected.add(key(path));
    return state;
  }

  public boolean isEmpty() {
    return myExpanded.isEmpty() && mySelected.isEmpty();
  }

  public void applyTo(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      TreePath path = tree.getPathForRow(row);
      if (path == null) continue;
      List<String> key = key(path);
      if (myExpanded.contains(key)) tree.expandPath(path);
      if (mySelected.contains(key)) tree.addSelectionPath(path);
    }
  }
}
