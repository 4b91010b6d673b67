// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui.tree;

import com.intellij.ui.tree.TreeVisitor;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class TreeUtil {
  private TreeUtil() {
  }

  public static Object getUserObject(Object node) {
    return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : node;
  }

  /** Walks the model from the root as the visitor directs, expanding on the way, and selects the path it stops at. */
  public static Promise<TreePath> promiseSelect(JTree tree, TreeVisitor visitor) {
    AsyncPromise<TreePath> promise = new AsyncPromise<>();
    SwingUtilities.invokeLater(() -> select(tree, visitor, promise, 50));
    return promise;
  }

  /** Nodes the visit expands may load their children later: the visit is tried again while attempts are left. */
  private static void select(JTree tree, TreeVisitor visitor, AsyncPromise<TreePath> promise, int attempts) {
    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    TreePath found = root == null ? null : visit(tree, model, new TreePath(root), visitor);
    if (found != null) {
      tree.setSelectionPath(found);
      tree.scrollPathToVisible(found);
      promise.setResult(found);
    }
    else if (attempts > 1) {
      javax.swing.Timer timer = new javax.swing.Timer(200, e -> select(tree, visitor, promise, attempts - 1));
      timer.setRepeats(false);
      timer.start();
    }
    else {
      promise.setError("Not found");
    }
  }

  private static TreePath visit(JTree tree, TreeModel model, TreePath path, TreeVisitor visitor) {
    TreeVisitor.Action action = visitor.visit(path);
    if (action == TreeVisitor.Action.INTERRUPT) return path;
    if (action != TreeVisitor.Action.CONTINUE) return null;
    Object node = path.getLastPathComponent();
    tree.expandPath(path);
    for (int i = 0; i < model.getChildCount(node); i++) {
      TreePath found = visit(tree, model, path.pathByAddingChild(model.getChild(node, i)), visitor);
      if (found != null) return found;
    }
    return null;
  }

  public static Promise<TreePath> promiseSelectFirst(JTree tree) {
    AsyncPromise<TreePath> promise = new AsyncPromise<>();
    if (tree.getRowCount() > 0) {
      tree.setSelectionRow(0);
      promise.setResult(tree.getPathForRow(0));
    }
    else {
      promise.setError("Empty tree");
    }
    return promise;
  }
}
