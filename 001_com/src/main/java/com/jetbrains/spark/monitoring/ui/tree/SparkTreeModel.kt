/*
 * Default tree model that also keeps a list of table event listeners; add and remove return the
 * list's Boolean results.
 */
package com.jetbrains.spark.monitoring.ui.tree

import com.jetbrains.bigdatatools.monitoring.table.TableEventListener

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

open class SparkTreeModel(root: DefaultMutableTreeNode) : DefaultTreeModel(root) {
  private val listeners = mutableListOf<TableEventListener>()

  fun addListener(listener: TableEventListener) = listeners.add(listener)

  fun removeListener(listener: TableEventListener) = listeners.remove(listener)
}
