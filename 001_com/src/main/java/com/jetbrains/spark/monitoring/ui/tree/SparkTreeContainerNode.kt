/*
 * Base for nodes whose children mirror a data model: setModel stores the model and rebuilds at
 * once, and each later onChanged clears the children, adds one per entry through addElement, then
 * tells the tree's model that this subtree changed. On error the children are cleared and the
 * subtree shows empty.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.bigdatatools.monitoring.data.listener.DataModelListener
import com.jetbrains.bigdatatools.monitoring.data.model.ObjectDataModel
import com.jetbrains.bigdatatools.monitoring.data.model.RemoteInfo

import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel

abstract class SparkTreeContainerNode<T : RemoteInfo>(tree: JTree) : SparkTreeNode(tree), DataModelListener {
  private lateinit var data: ObjectDataModel<T>

  init {
    allowsChildren = true
  }

  override fun isLeaf(): Boolean = false

  /**
   * Must run before any onChanged call, since data is lateinit and reading it earlier throws.
   */
  fun setModel(data: ObjectDataModel<T>) {
    this.data = data
    onChanged()
  }

  override fun onChanged() {
    removeAllChildren()
    for (element in data.entries)
      addElement(element)

    (tree.model as DefaultTreeModel).nodeStructureChanged(this)
  }

  override fun onError(msg: String, e: Throwable?) {
    removeAllChildren()
    (tree.model as DefaultTreeModel).nodeStructureChanged(this)
  }

  abstract fun addElement(element: T)
}
