/*
 * Adapts an EmrClusterInfo to the file info the tree works with: the path is a child of the driver
 * root named by the cluster id, the length is zero and the modification time is the creation time.
 * Copy, move and delete are flagged as unsupported, and the async operations and streams throw
 * UnsupportedOperationException.
 */
package org.com.jetbrains.bigdatatools.aws.emr.rfs

import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import org.com.jetbrains.bigdatatools.aws.emr.model.EmrClusterInfo
import java.io.InputStream
import java.io.OutputStream

/**
 * A cluster of an EMR connection in the tree: its path is the cluster id; it has no content to read or copy.
 */
class EmrFileInfo(override val driver: EmrDriver, val clusterInfo: EmrClusterInfo) : FileInfoBase() {
  /**
   * The path name equals the cluster id, which EmrDriver.doGetFileStatus compares with the listed
   * ids.
   */
  override val path: RfsPath = driver.root.child(clusterInfo.id, false)
  override val length: Long = 0
  /**
   * -1 when the cluster has no creation time.
   */
  override val modificationTime: Long = clusterInfo.created?.time ?: -1
  override val isCopySupport: Boolean = false
  override val isMoveSupport: Boolean = false
  override val isActionDeleteSupport: Boolean = false
  override val openViewerError: String = clusterInfo.name

  /**
   * The flags above already say unsupported; these throw if they are called anyway.
   */
  override fun doDeleteAsync(): RemoteFsTask = throw UnsupportedOperationException()

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean): RemoteFsMoveTask = throw UnsupportedOperationException()

  override fun doGetReadStream(offset: Long, exportFormat: ExportFormat?): InputStream = throw UnsupportedOperationException()

  override fun doGetWriteStream(overwrite: Boolean): OutputStream = throw UnsupportedOperationException()
}
