/*
 * Acts as a broad handler for copies between any two of the Hadoop, local, S3, GCS and Azure
 * drivers, leaving the copy itself to HostPassThroughCopyHandler. confirmCopy answers true without
 * asking the base class when the target is a HadoopFsDriver backed by a Hadoop LocalFileSystem.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.HostPassThroughCopyHandler
import com.jetbrains.bigdatatools.rfs.driver.local.LocalDriver
import org.apache.hadoop.fs.LocalFileSystem
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver

class RfsFallbackCopyHandler : HostPassThroughCopyHandler() {
  override fun confirmCopy(fromInfo: FileInfo,
                           toPath: RfsPath,
                           toDriver: Driver,
                           overwrite: Boolean): Boolean {
    // && binds tighter than ||, so this is (Hadoop target over LocalFileSystem) ||
    // super.confirmCopy(...); super is called only when the first part is false.
    return toDriver is HadoopFsDriver && (toDriver.withFs { fs -> fs is LocalFileSystem } as Boolean) || super.confirmCopy(
      fromInfo, toPath, toDriver, overwrite)
  }

  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    val fromDriver = fromInfo.driver
    return isValidDriverClass(fromDriver) && isValidDriverClass(toDriver)
  }

  /**
   * Both ends must be in this list, e.g. S3 to GCS passes, while a driver of any other type on
   * either side makes canHandle return false.
   */
  private fun isValidDriverClass(driver: Driver): Boolean {
    return driver is HadoopFsDriver ||
           driver is LocalDriver ||
           driver is S3Driver ||
           driver is GCSDriver ||
           driver is AzureDriver
  }
}
