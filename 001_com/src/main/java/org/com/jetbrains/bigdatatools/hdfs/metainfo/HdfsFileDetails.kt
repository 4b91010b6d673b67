/*
 * Adds HDFS-specific rows to the file details panel that FileInfoDetailsBase builds for a tree
 * node. showAdditionalComponents takes the Hadoop FileStatus wrapped in the node's HdfsFileInfo
 * and adds one labelled, selectable row per attribute, in a fixed order. The companion helpers
 * turn raw status values into display strings. They give an empty string where a value does not
 * apply, so those rows stay present but blank.
 */
package org.com.jetbrains.bigdatatools.hdfs.metainfo

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoDetailsBase
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.SizeUtils
import com.jetbrains.bigdatatools.common.util.TimeUtils

import org.apache.hadoop.fs.FileStatus
import org.com.jetbrains.bigdatatools.hdfs.driver.HdfsFileInfo
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class HdfsFileDetails(rfsTreeNode: DriverFileRfsTreeNode, parentDisposable: Disposable) :
  FileInfoDetailsBase(rfsTreeNode, parentDisposable) {
  override fun MigPanel.showAdditionalComponents(fileInfo: FileInfo) {
    // Reads the node's own file info rather than the fileInfo argument; if that is not an
    // HdfsFileInfo, the method returns before adding any of the rows below.
    val info = ((rfsTreeNode.fileInfo as? HdfsFileInfo) ?: return).info

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.size"),
      SelectableLabel(getSize(info))
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.group"),
      SelectableLabel(info.group)
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.owner"),
      SelectableLabel(info.owner)
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.accessTime"),
      SelectableLabel(getAccessTime(info))
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.modificationTime"),
      SelectableLabel(getModificationTime(info))
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.block.size"),
      SelectableLabel(getBlockSize(info))
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.replication"),
      SelectableLabel(getReplication(info))
    )
    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.permission"),
      SelectableLabel(info.permission.toString())
    )
    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.isEncrypted"),
      SelectableLabel(info.isEncrypted.toString())
    )
    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.isSnapshotEnabled"),
      SelectableLabel(info.isSnapshotEnabled.toString())
    )

    row(
      HdfsMessagesBundle.message("hdfs.file.info.label.isErasureCoded"),
      SelectableLabel(info.isErasureCoded.toString())
    )
  }

  companion object {
    @NlsSafe
    internal fun getAccessTime(info: FileStatus): String {
      // A time of 0 or less is treated as unset and shown blank, so an accessTime of 0 yields an
      // empty string, while any positive value is formatted by TimeUtils.
      return if (info.accessTime > 0) TimeUtils.unixTimeToString(info.accessTime) else ""
    }

    @NlsSafe
    internal fun getModificationTime(info: FileStatus): String {
      return if (info.modificationTime > 0) TimeUtils.unixTimeToString(info.modificationTime) else ""
    }

    @NlsSafe
    internal fun getSize(info: FileStatus): String {
      // Size, replication and block size apply only to files, so for a directory these three
      // helpers return an empty string and their rows show nothing.
      return if (info.isFile) SizeUtils.toString(info.len) else ""
    }

    @NlsSafe
    internal fun getReplication(info: FileStatus): String {
      return if (info.isFile) info.replication.toString() else ""
    }

    @NlsSafe
    internal fun getBlockSize(info: FileStatus): String {
      return if (info.isFile) SizeUtils.toString(info.blockSize) else ""
    }
  }
}
