/*
 * A sortable metadata column of the file table that reads its value from a tree node's FileInfo.
 * It builds ascending and descending node comparators from the subclass's selectors, and in both
 * orders folders with loaded info come before files.
 */
package com.jetbrains.bigdatatools.common.rfs.editorviewer

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode

/**
 * A metadata column of the file viewer. [columns] is the width in characters the column should at least
 * have; 0 means no minimum.
 */
abstract class RfsTableColumn<T : Comparable<*>>(name: String, val id: String, val columns: Int = 0) : ColumnInfo<Any, T>(name) {
  abstract fun valueForFileInfo(fileInfo: FileInfo): T?

  abstract fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>>

  /**
   * Items that are not driver file nodes, and nodes whose info is not loaded yet, give null.
   */
  override fun valueOf(item: Any?): T? = (item as? DriverFileRfsTreeNode)?.fileInfo?.let { valueForFileInfo(it) }

  private fun comparator(): Comparator<DriverFileRfsTreeNode> {
    val selectors = getColumnComparable()
    return Comparator { first, second ->
      val firstInfo = first.fileInfo
      val secondInfo = second.fileInfo
      // Nodes without info go after loaded ones and sort among themselves by path name. For two
      // loaded nodes the first selector with a nonzero result decides, then the name; for example,
      // equal sizes leave "a.csv" before "b.csv".
      when {
        firstInfo == null && secondInfo == null -> first.rfsPath.name.compareTo(second.rfsPath.name)
        firstInfo == null -> 1
        secondInfo == null -> -1
        else -> {
          val byKind = secondInfo.isDirectory.compareTo(firstInfo.isDirectory)
          if (byKind != 0) byKind
          else selectors.asSequence().map { compareValues(it(firstInfo), it(secondInfo)) }.firstOrNull { it != 0 }
               ?: firstInfo.name.compareTo(secondInfo.name)
        }
      }
    }
  }

  fun getComparatorAsc(): Comparator<DriverFileRfsTreeNode> = comparator()

  fun getComparatorDesc(): Comparator<DriverFileRfsTreeNode> {
    val asc = comparator()
    return Comparator { first, second ->
      val firstDir = first.fileInfo?.isDirectory ?: false
      val secondDir = second.fileInfo?.isDirectory ?: false
      // Only the order within each kind is reversed, so a folder "z" still comes before a file "a"
      // in descending order.
      if (firstDir != secondDir) secondDir.compareTo(firstDir) else asc.compare(second, first)
    }
  }
}
