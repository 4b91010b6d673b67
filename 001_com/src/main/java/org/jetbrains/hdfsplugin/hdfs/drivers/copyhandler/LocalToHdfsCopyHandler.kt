/*
 * Copies a local file into a Hadoop filesystem. canHandle accepts only a LocalFileInfo source
 * paired with a HadoopFsDriver target. buildCopyWithoutConfirmationTask then returns an anonymous
 * RemoteFsCopyTask whose run method does the transfer through the Hadoop FileSystem API obtained
 * from the target driver.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import com.jetbrains.bigdatatools.rfs.driver.local.LocalFileInfo
import org.apache.hadoop.fs.Path
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver

class LocalToHdfsCopyHandler : InterDriverCopyHandlerBase() {
  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask =
    object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        // Both this cast and the one on localFile rely on canHandle having returned true for the
        // same arguments; with any other pair they throw ClassCastException.
        val hdfsDriver = toDriver as HadoopFsDriver
        // Runs before withFs, so the copy is attempted only after this check has returned.
        hdfsDriver.checkIsNotTunnel()
        val localFile = fromInfo as LocalFileInfo
        // The two-argument copyFromLocalFile keeps the local source file in place; the local
        // externalPath is wrapped as a Hadoop Path, while the target goes through the driver's
        // hdfsPath mapping.
        hdfsDriver.withFs { fs ->
          fs.copyFromLocalFile(Path(localFile.externalPath), hdfsDriver.hdfsPath(toPath))
        }
      }
    }

  /**
   * Only the source FileInfo type and the target driver type are tested; a null toPath and either
   * overwrite value are accepted.
   */
  override fun canHandle(fromInfo: FileInfo,
                         toPath: RfsPath?,
                         toDriver: Driver,
                         overwrite: Boolean): Boolean =
    fromInfo is LocalFileInfo && toDriver is HadoopFsDriver
}
