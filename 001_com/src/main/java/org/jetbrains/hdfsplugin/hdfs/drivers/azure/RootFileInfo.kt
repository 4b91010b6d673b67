/*
 * Serves as the base for root entries. A root always reports itself as a directory with an empty
 * name and zero length and time. Rename, delete, read and write throw IllegalStateException, while
 * touch does nothing.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.azure

import com.jetbrains.bigdatatools.rfs.driver.FileInfoBase
import com.jetbrains.bigdatatools.rfs.driver.RfsPath

abstract class RootFileInfo : FileInfoBase() {
  override val name = ""
  override val length: Long = 0L
  override val modificationTime: Long = 0L

  override fun doRenameAsync(newPath: RfsPath, overwrite: Boolean) = throw IllegalStateException("Can't rename root")

  override fun doDeleteAsync() = throw IllegalStateException("Can't delete root")

  override fun doGetReadStream(offset: Long) = throw IllegalStateException("Can't download root")

  override fun doGetWriteStream(overwrite: Boolean) = throw IllegalStateException("Can't write root")

  /**
   * Kept empty so touching the root succeeds without any remote call.
   */
  override fun doTouch() {}

  override fun isDirectory() = true

  override fun isFile() = false
}
