/*
 * Adapts a SmartDriverRfsTreeModel into a tree-table model. Every tree query, listener
 * registration and the invoker are forwarded to the wrapped driverTreeModel; this class owns only
 * the list of columns. The first column is a name column whose valueOf returns null, and the rest
 * come from the driver's metaInfoProvider and can be added or removed at runtime. Cell values and
 * column classes are resolved only for RfsTableColumn entries, and no cell is editable.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.tree.BaseTreeModel
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.intellij.util.concurrency.Invoker
import com.intellij.util.concurrency.InvokerSupplier
import com.intellij.util.ui.ColumnInfo
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.tree.SmartDriverRfsTreeModel
import com.jetbrains.bigdatatools.rfs.tree.node.DriverRfsTreeNode
import com.jetbrains.bigdatatools.rfs.tree.node.RfsTreeNode
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import javax.swing.JTree
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreePath

class RfsTreeTableModel(project: Project, driver: Driver, rfsPath: RfsPath) :
  BaseTreeModel<RfsTreeNode>(),
  TreeTableModel,
  Disposable,
  InvokerSupplier {
  /**
   * Holds all structure, listeners, invoker and sorting. RfsTreeTableSorter calls setSorting on it
   * directly.
   */
  val driverTreeModel: SmartDriverRfsTreeModel = SmartDriverRfsTreeModel(project, rfsPath, driver, false)

  /**
   * Index 0 starts as the name column, which lines up with the tree column. getValueAt returns
   * null for it because it is not an RfsTableColumn.
   */
  private val mutableColumns: MutableList<ColumnInfo<*, *>> = arrayListOf<ColumnInfo<*, *>>().apply {
    add(object : ColumnInfo<Any, Any>(MessagesBundle.message("column.name.name")) {
      override fun valueOf(item: Any?): Any? = null
    })
    addAll(driver.metaInfoProvider.getAllTableColumns())
  }

  fun getChildren(parent: Any?): List<DriverRfsTreeNode>? = driverTreeModel.getChildren(parent)

  val columns
    get() = mutableColumns

  /**
   * Drops every column whose name matches, including the starting name column if its name equals
   * columnName. An unknown name removes nothing.
   */
  fun removeColumn(columnName: String) {
    mutableColumns.removeIf { it.name == columnName }
  }

  /**
   * Appends at the end without checking for an existing column of the same name.
   */
  fun addColumn(column: RfsTableColumn<*>) {
    mutableColumns.add(column)
  }

  override fun dispose() {
  }

  override fun getColumnCount(): Int = columns.size

  override fun getColumnName(column: Int): String = columns[column].name

  /**
   * Only RfsTableColumn entries yield values, so the name column and any other ColumnInfo give
   * null. An out-of-range index throws from the list access.
   */
  override fun getValueAt(node: Any, column: Int): Comparable<*>? = (columns[column] as? RfsTableColumn<*>)?.valueOf(node)

  /**
   * Falls back to this model's own class when the column is not an RfsTableColumn.
   */
  override fun getColumnClass(column: Int): Class<*> = (columns[column] as? RfsTableColumn<*>)?.columnClass ?: this::class.java

  override fun isCellEditable(node: Any?, column: Int): Boolean = false

  override fun setValueAt(aValue: Any?, node: Any?, column: Int) {}

  override fun setTree(tree: JTree?) {}

  override fun getChildCount(parent: Any): Int = driverTreeModel.getChildCount(parent)

  override fun isLeaf(node: Any): Boolean = driverTreeModel.isLeaf(node)

  override fun valueForPathChanged(treePath: TreePath, value: Any) {
    driverTreeModel.valueForPathChanged(treePath, value)
  }

  override fun getIndexOfChild(node: Any, child: Any): Int = driverTreeModel.getIndexOfChild(node, child)

  override fun addTreeModelListener(treeModelListener: TreeModelListener) {
    driverTreeModel.addTreeModelListener(treeModelListener)
  }

  override fun removeTreeModelListener(treeModelListener: TreeModelListener) {
    driverTreeModel.removeTreeModelListener(treeModelListener)
  }

  override fun getRoot(): Any {
    return driverTreeModel.root
  }


  override fun getChild(parent: Any, index: Int): Any? = driverTreeModel.getChild(parent, index)

  override fun getInvoker(): Invoker {
    return driverTreeModel.getInvoker()
  }

  /**
   * Returns null when the driver's externalId differs from the wrapped model's driver, so paths
   * are looked up only in the tree of the same driver. Otherwise the result comes from
   * getTreePath, which may itself be null.
   */
  fun getCachedDriverTreePath(driver: Driver, rfsPath: RfsPath): TreePath? {
    if (driverTreeModel.driver.externalId != driver.externalId) return null
    return driverTreeModel.getTreePath(rfsPath)
  }
}
