/*
 * Represents a synthetic file entry with fixed attributes: a plain file, never a directory or
 * link, with all permissions and no mkdir, create-file or metadata support. Delete, rename and
 * read are forwarded to whatever FileInfo the driver reports for the same path at the time of the
 * call. Writing does not go through the driver and instead uses an optional stream factory passed
 * to the constructor. When the driver has no status for the path, or no factory was given,
 * operations return an ErrorResult naming externalPath instead of throwing.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.OkResult
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.InputStream
import java.io.OutputStream

class DummyFileInfo(
  override val name: String,
  override val path: RfsPath,
  override val externalPath: String,
  override val driver: Driver,
  private val initializeStream: ((Boolean) -> OutputStream)? = null,
) : FileInfo {
  override var isCopySupport: Boolean = false
    private set

  override var length: Long = 0L
    private set

  override var modificationTime: Long = 0L
    private set

  override val permission: FilePermission = FilePermission(true, true, true)

  override fun nameForDriver(driver: Driver, exportFormat: ExportFormat?): String = name

  /**
   * Queried again on every call, so forwarded operations act on the current remote entry; null
   * means the lookup produced no FileInfo and the caller falls back to noDelegateResult.
   */
  private fun delegateStatus(): FileInfo? = driver.getFileStatus(path).result

  private fun noDelegateResult() = IllegalStateException(MessagesBundle.message("rfs.dummy.info.no.delegate", externalPath))

  override fun deleteAsync(): SafeResult<RemoteFsTask> = delegateStatus()?.deleteAsync() ?: ErrorResult(noDelegateResult())

  override fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask> = delegateStatus()?.renameAsync(newPath, overwrite)
                                                                                                 ?: ErrorResult(noDelegateResult())

  override val isMkDirSupport: Boolean
    get() = false

  override val isCreateFileSupport: Boolean
    get() = false

  override val isMetaInfoSupport: Boolean
    get() = false

  override val isSynthetic: Boolean
    get() = true

  override val isDirectory: Boolean
    get() = false

  override val isFile: Boolean
    get() = true

  override val isSymbolicLink: Boolean
    get() = false

  override fun delete(): SafeResult<Unit> = delegateStatus()?.delete() ?: ErrorResult(noDelegateResult())

  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> = delegateStatus()?.readStream(offset,
                                                                                                                            exportFormat)
                                                                                                ?: ErrorResult(noDelegateResult())

  /**
   * Any throwable raised by the factory is wrapped in ErrorResult, so this method never throws;
   * the overwrite flag is passed to the factory unchanged.
   */
  override fun writeStream(overwrite: Boolean): SafeResult<OutputStream> = if (initializeStream != null) initializeStream.let {
    try {
      OkResult(it(overwrite))
    }
    catch (t: Throwable) {
      ErrorResult(t)
    }
  }
  else ErrorResult(
    IllegalStateException(MessagesBundle.message("rfs.error.now.write.stream.initializer", externalPath)))
}
