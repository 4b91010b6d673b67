// Stand-in for the IDE host, written from this project's calls.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/** Reads go to the wrapped model; its events are passed on to this model's listeners on the EDT. */
public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel myModel;
  private final List<TreeModelListener> myListeners = new CopyOnWriteArrayList<>();
  private final TreeModelListener myForwarder = new TreeModelListener() {
    @Override
    public void treeNodesChanged(TreeModelEvent e) {
      fire(e, TreeModelListener::treeNodesChanged);
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
      fire(e, TreeModelListener::treeNodesInserted);
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
      fire(e, TreeModelListener::treeNodesRemoved);
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
      fire(e, TreeModelListener::treeStructureChanged);
    }
  };

  public AsyncTreeModel(TreeModel model, Disposable parent) {
    myModel = model;
    model.addTreeModelListener(myForwarder);
    Disposer.register(parent, this);
  }

  private void fire(TreeModelEvent event, BiConsumer<TreeModelListener, TreeModelEvent> method) {
    TreeModelEvent own = new TreeModelEvent(this, event.getTreePath(), event.getChildIndices(), event.getChildren());
    Runnable runnable = () -> {
      for (TreeModelListener listener : myListeners) method.accept(listener, own);
    };
    if (SwingUtilities.isEventDispatchThread()) runnable.run();
    else SwingUtilities.invokeLater(runnable);
  }

  @Override
  public Object getRoot() {
    return myModel.getRoot();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return myModel.getChild(parent, index);
  }

  @Override
  public int getChildCount(Object parent) {
    return myModel.getChildCount(parent);
  }

  @Override
  public boolean isLeaf(Object node) {
    return myModel.isLeaf(node);
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    myModel.valueForPathChanged(path, newValue);
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return myModel.getIndexOfChild(parent, child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    myListeners.add(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    myListeners.remove(l);
  }

  @Override
  public void dispose() {
    myModel.removeTreeModelListener(myForwarder);
    myListeners.clear();
  }
}
