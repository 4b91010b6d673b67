// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A tree model that keeps its listeners; subclasses give the structure. */
public abstract class BaseTreeModel<N> implements TreeModel, Disposable {
  protected final List<TreeModelListener> treeModelListeners = new CopyOnWriteArrayList<>();

  @Override
  public void valueForPathChanged(TreePath path, Object value) {
  }

  @Override
  public void addTreeModelListener(TreeModelListener listener) {
    treeModelListeners.add(listener);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener listener) {
    treeModelListeners.remove(listener);
  }

  protected void treeStructureChanged(TreePath path) {
    TreeModelEvent event = new TreeModelEvent(this, path);
    for (TreeModelListener listener : treeModelListeners) listener.treeStructureChanged(event);
  }

  @Override
  public void dispose() {
    treeModelListeners.clear();
  }
}
