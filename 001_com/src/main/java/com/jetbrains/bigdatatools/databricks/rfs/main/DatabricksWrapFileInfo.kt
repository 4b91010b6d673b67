/*
 * Wraps a DBFS or workspace file info so both trees appear under one driver, behind a synthetic
 * top-level element named DBFS or Workspace. Nearly every property and operation is passed
 * straight to the wrapped info. Only path, name, driver, renameAsync and equality are changed
 * here. Paths gain the root element on the way in, and renameAsync removes it again before
 * delegating.
 */
package com.jetbrains.bigdatatools.databricks.rfs.main

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.ExportFormat
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.FilePermission
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsMoveTask
import com.jetbrains.bigdatatools.common.rfs.driver.task.RemoteFsTask
import com.jetbrains.bigdatatools.databricks.rfs.DatabricksDriver
import com.jetbrains.bigdatatools.databricks.rfs.dbfs.DbfsFileInfo
import com.jetbrains.bigdatatools.databricks.rfs.workspace.DatabricksWorkspaceFileInfo

import java.io.InputStream
import java.io.OutputStream

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly

/**
 * dbDriver is the driver reported to callers. sourceFileInfo supplies all file data and performs
 * all operations.
 */
class DatabricksWrapFileInfo(private val dbDriver: DatabricksDriver, val sourceFileInfo: FileInfo) : FileInfo {
  companion object {
    private const val DBFS_PREFIX = "DBFS"
    const val WORKSPACE_PREFIX = "Workspace"

    /**
     * Each root path holds exactly one element, and the same element is used as the path prefix in
     * init.
     */
    val DBFS_ROOT_PATH = RfsPath(listOf(DBFS_PREFIX), true)
    val WORKSPACE_ROOT_PATH = RfsPath(listOf(WORKSPACE_PREFIX), true)
  }

  override val path: RfsPath

  init {
    // Any info that is not a DbfsFileInfo is placed under Workspace, including types other than
    // DatabricksWorkspaceFileInfo.
    val prefixRfsPath = when (sourceFileInfo) {
      is DbfsFileInfo -> DBFS_ROOT_PATH
      else -> WORKSPACE_ROOT_PATH
    }
    // With zero elements replaced, the root is prepended. For example, a DBFS path a/b becomes
    // DBFS/a/b, which dropPrefix(1) in renameAsync reverses.
    path = sourceFileInfo.path.replacePrefix(0, prefixRfsPath)
  }

  /**
   * This member and the ones below return the wrapped info's values unchanged, and none of them
   * change path.
   */
  override val externalPath: String get() = sourceFileInfo.externalPath
  @get:TestOnly
  override val innerId: String get() = sourceFileInfo.innerId
  override val isActionDeleteSupport: Boolean get() = sourceFileInfo.isActionDeleteSupport
  override val isCopySupport: Boolean get() = sourceFileInfo.isCopySupport
  override val isDirectory: Boolean get() = sourceFileInfo.isDirectory
  override val isFile: Boolean get() = sourceFileInfo.isFile
  override val isMoveSupport: Boolean get() = sourceFileInfo.isMoveSupport
  override val isSymbolicLink: Boolean get() = sourceFileInfo.isSymbolicLink
  override val isSynthetic: Boolean get() = sourceFileInfo.isSynthetic
  override val length: Long get() = sourceFileInfo.length
  override val modificationTime: Long get() = sourceFileInfo.modificationTime
  override val permission: FilePermission? get() = sourceFileInfo.permission


  override fun deleteAsync(): SafeResult<RemoteFsTask> = sourceFileInfo.deleteAsync()
  override fun getCopyFormatsFor(targetDriver: Driver): List<ExportFormat> = sourceFileInfo.getCopyFormatsFor(targetDriver)
  override val openViewerError: @Nls(capitalization = Nls.Capitalization.Sentence) String? get() = sourceFileInfo.openViewerError
  override val isCreateFileSupport: Boolean get() = sourceFileInfo.isCreateFileSupport
  override val isMetaInfoSupport: Boolean get() = sourceFileInfo.isMetaInfoSupport
  override val isMkDirSupport: Boolean get() = sourceFileInfo.isMkDirSupport
  override fun nameForDriver(driver: Driver, exportFormat: ExportFormat?): @NlsSafe String = sourceFileInfo.nameForDriver(driver,
                                                                                                                         exportFormat)
  override fun readStream(offset: Long, exportFormat: ExportFormat?): SafeResult<InputStream> = sourceFileInfo.readStream(offset,
                                                                                                                          exportFormat)

  @Deprecated("User write stream from driver")
  override fun writeStream(overwrite: Boolean): SafeResult<OutputStream> = sourceFileInfo.writeStream(overwrite)


  /**
   * A source root has its own name, which the tree would otherwise show. Here it gets the
   * synthetic prefix instead, so the top-level nodes read DBFS and Workspace.
   */
  override val name: String get() =
    when {
      // A root whose info is neither DBFS nor workspace falls through to its own name.
      sourceFileInfo.path.isRoot && sourceFileInfo is DbfsFileInfo -> DBFS_PREFIX
      sourceFileInfo.path.isRoot && sourceFileInfo is DatabricksWorkspaceFileInfo -> WORKSPACE_PREFIX
      else -> sourceFileInfo.name
    }

  /**
   * This is the wrapping Databricks driver, not the source info's driver. Callers therefore stay
   * in the combined tree.
   */
  override val driver: Driver get() = dbDriver

  // Strips the synthetic DBFS/Workspace root element before delegating
  override fun renameAsync(newPath: RfsPath, overwrite: Boolean): SafeResult<RemoteFsMoveTask> =
    sourceFileInfo.renameAsync(newPath.dropPrefix(1), overwrite)

  override fun delete() = sourceFileInfo.delete()

  override fun toString(): String = "DatabricksWrapFileInfo(path=$path)"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DatabricksWrapFileInfo) return false

    // Equality ignores dbDriver, so two wrappers of equal source infos are equal even under
    // different drivers.
    if (sourceFileInfo != other.sourceFileInfo) return false

    return true
  }

  /**
   * This uses only sourceFileInfo, keeping it consistent with equals.
   */
  override fun hashCode(): Int {
    return sourceFileInfo.hashCode()
  }


}
