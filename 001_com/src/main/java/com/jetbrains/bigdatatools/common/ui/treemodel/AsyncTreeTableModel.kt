/*
 * Adapts a TreeTableModel for asynchronous tree loading. Structure queries (root, children, leaf
 * checks, child indexes, path edits) and listener registration go to an AsyncTreeModel built over
 * the same model. Column count, names, classes, cell values, editing and setTree go straight to
 * the wrapped model. Because listeners attach to the delegate, the events they receive come from
 * the asynchronous view rather than from the wrapped model.
 */
package com.jetbrains.bigdatatools.common.ui.treemodel

import com.intellij.openapi.Disposable
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.treeStructure.treetable.TreeTableModel

import javax.swing.JTree
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreePath

class AsyncTreeTableModel(val model: TreeTableModel, disposable: Disposable) : TreeTableModel {
  /**
   * Takes the given Disposable as its parent, so it lives only as long as that parent.
   */
  val delegate = AsyncTreeModel(model, disposable)

  override fun getColumnCount(): Int = model.columnCount

  override fun getColumnName(column: Int): String = model.getColumnName(column)

  override fun getColumnClass(column: Int): Class<Any> = model.getColumnClass(column)

  override fun getValueAt(node: Any?, column: Int): Any? = model.getValueAt(node, column)

  override fun isCellEditable(node: Any?, column: Int): Boolean = model.isCellEditable(node, column)

  override fun setValueAt(aValue: Any?, node: Any?, column: Int) = model.setValueAt(aValue, node, column)

  override fun setTree(tree: JTree?) = model.setTree(tree)

  override fun getRoot(): Any? = delegate.root

  override fun getChild(parent: Any?, index: Int): Any? = delegate.getChild(parent, index)

  override fun getChildCount(parent: Any?): Int = delegate.getChildCount(parent)

  override fun isLeaf(node: Any?): Boolean = delegate.isLeaf(node)

  override fun valueForPathChanged(path: TreePath, newValue: Any?) = delegate.valueForPathChanged(path, newValue)

  override fun getIndexOfChild(parent: Any?, child: Any?): Int = delegate.getIndexOfChild(parent, child)

  /**
   * Listeners registered here are notified by the delegate, not by the wrapped model.
   */
  override fun addTreeModelListener(l: TreeModelListener) = delegate.addTreeModelListener(l)

  override fun removeTreeModelListener(l: TreeModelListener) = delegate.removeTreeModelListener(l)
}
