// Stand-in for the IDE host, written from this project's calls.
package com.intellij.util.ui.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/** Routes every tree model event to process(event, type). */
public abstract class TreeModelAdapter implements TreeModelListener {
  public enum EventType { StructureChanged, NodesChanged, NodesInserted, NodesRemoved }

  protected void process(TreeModelEvent event, EventType type) {
  }

  @Override
  public void treeNodesChanged(TreeModelEvent event) {
    process(event, EventType.NodesChanged);
  }

  @Override
  public void treeNodesInserted(TreeModelEvent event) {
    process(event, EventType.NodesInserted);
  }

  @Override
  public void treeNodesRemoved(TreeModelEvent event) {
    process(event, EventType.NodesRemoved);
  }

  @Override
  public void treeStructureChanged(TreeModelEvent event) {
    process(event, EventType.StructureChanged);
  }
}
