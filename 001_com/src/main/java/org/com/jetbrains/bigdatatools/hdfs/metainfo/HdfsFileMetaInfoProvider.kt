/*
 * Extends the shared driver metadata provider with HDFS columns for the file table and an HDFS
 * details view. getAllTableColumns adds nine string columns after the base ones, and each reads
 * fields from HdfsFileInfo.info by casting the incoming FileInfo, so any non-HDFS FileInfo given
 * to these columns would throw ClassCastException. Every column sorts on the same string it
 * displays, so ordering is textual. getDefaultTableColumns picks columns by id, and getFileDetails
 * creates the details object for a tree node.
 */
package org.com.jetbrains.bigdatatools.hdfs.metainfo

import com.intellij.openapi.Disposable
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.DriverFileMetaInfoProviderBase
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsTableColumn
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsDriver
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsFileMetaInfoProvider(driver: HdfsDriver) : DriverFileMetaInfoProviderBase(driver) {
  companion object {
    /**
     * These ids link the column objects below with the default list, which names columns only by
     * id, so renaming one here changes both places at once.
     */
    private const val PERMISSION = "PERMISSION"
    private const val REPLICATION = "REPLICATION"
    private const val BLOCK_SIZE = "BLOCK_SIZE"
    private const val ACCESSED = "ACCESSED"
    private const val OWNER = "OWNER"
    private const val GROUP = "GROUP"
    private const val ENCRYPTED = "ENCRYPTED"
    private const val SNAPSHOTS = "SNAPSHOT"
    private const val ERASURE_CODED = "ERASURE_CODED"
  }

  /**
   * The result is the base defaults followed by OWNER and then PERMISSION.
   */
  override fun getDefaultTableColumns() = super.getDefaultTableColumns() + listOf(OWNER, PERMISSION)

  /**
   * The added columns keep this array order (group, owner, access time, block size, replication,
   * permission, then the three flags), placed after all base columns.
   */
  override fun getAllTableColumns(): List<RfsTableColumn<*>> {
    val newColumns = arrayOf(object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.group"), GROUP) {
      // orEmpty turns a null group into an empty string, so both the cell and the sort key are
      // never null.
      override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.group.orEmpty()
      // Sorting uses a single key, the displayed string, so groups compare alphabetically.
      override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
    },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.owner"), OWNER) {
                               // A null owner becomes an empty string, the same as group.
                               override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.owner.orEmpty()
                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.access.time"), ACCESSED,
                                                             19) {
                               // The text comes from HdfsFileDetails.getAccessTime, and the sort
                               // key is that text, so order follows its wording and not the
                               // underlying time value.
                               override fun valueForFileInfo(fileInfo: FileInfo) = HdfsFileDetails.getAccessTime((fileInfo as HdfsFileInfo).info)
                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.block.size"), BLOCK_SIZE) {
                               // Block size is also sorted as text; for example, if the values
                               // were plain digit strings, "128" would come before "64".
                               override fun valueForFileInfo(fileInfo: FileInfo) = HdfsFileDetails.getBlockSize((fileInfo as HdfsFileInfo).info)
                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.replications"), REPLICATION) {
                               // Replication uses HdfsFileDetails formatting, and its sort key is
                               // that string.
                               override fun valueForFileInfo(fileInfo: FileInfo) = HdfsFileDetails.getReplication((fileInfo as HdfsFileInfo).info)
                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.permission"), PERMISSION,
                                                             4) {
                               // Permission is shown through its toString form and sorted on it.
                               override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.permission.toString()
                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.is.encrypted"), ENCRYPTED,
                                                             1) {
                               // A set flag shows "+" and a clear flag shows an empty cell; in
                               // ascending order the empty string comes before "+", so files
                               // without the flag appear first.
                               override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.isEncrypted.let {
                                 if (it) "+" else ""
                               }

                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.is.isSnapshotEnabled"), SNAPSHOTS,
                                                             1) {
                               // Snapshot support uses the same "+" or empty encoding as the
                               // encryption flag.
                               override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.isSnapshotEnabled.let {
                                 if (it) "+" else ""
                               }

                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             },
                             object : RfsTableColumn<String>(HdfsMessagesBundle.message("hdfs.column.name.is.isErasureCoded"), ERASURE_CODED,
                                                             1) {
                               // Erasure coding uses the same "+" or empty encoding, which keeps
                               // the three flag columns sorting the same way.
                               override fun valueForFileInfo(fileInfo: FileInfo) = (fileInfo as HdfsFileInfo).info.isErasureCoded.let {
                                 if (it) "+" else ""
                               }

                               override fun getColumnComparable(): Array<(FileInfo) -> Comparable<*>> = arrayOf({ fileInfo: FileInfo -> valueForFileInfo(fileInfo) })
                             })
    // Appending instead of replacing keeps every base column and puts the HDFS columns at the end.
    return super.getAllTableColumns() + newColumns.asList()
  }

  /**
   * Each call builds a new HdfsFileDetails for the node and passes it the current window's
   * disposable.
   */
  override fun getFileDetails(rfsTreeNode: DriverFileRfsTreeNode,
                              curWindowDisposable: Disposable): HdfsFileDetails =
    HdfsFileDetails(rfsTreeNode, curWindowDisposable)
}
