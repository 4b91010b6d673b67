/*
 * Copies a file or directory from a Hadoop file system driver to the local disk. canHandle accepts
 * any HadoopFsDriver source with a LocalDriver target, whatever the overwrite flag. The task
 * rejects a tunnelled source, then works inside the driver's withFs block. There it resolves the
 * Hadoop source path and the canonical local target, and calls FileSystem.copyToLocalFile.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import org.apache.hadoop.fs.Path
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver

class HdfsToLocalCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    return fromInfo.driver is HadoopFsDriver && toDriver is LocalDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask =
    object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        val fromDriver = fromInfo.driver as HadoopFsDriver
        fromDriver.checkIsNotTunnel()
        fromDriver.withFs {
          val sourcePath = fromDriver.hdfsPath(fromInfo.path)
          val targetPath = (toDriver as LocalDriver).canonicalLocalFsPath(toPath)

          // delSrc=false keeps the source file. useRawLocalFileSystem=true writes through the raw
          // local file system, so no .crc checksum files are created beside the copy.
          it.copyToLocalFile(false, sourcePath, Path(targetPath), true)
        }
      }
    }
}
