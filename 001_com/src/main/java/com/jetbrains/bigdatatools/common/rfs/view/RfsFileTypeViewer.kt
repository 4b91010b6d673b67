/*
 * Chooses which registered viewer opens a remote file and defines the contract every viewer
 * follows. Candidates come from an extension point; viewers marked InternalFeature are dropped
 * unless internal features are enabled. Selection tries each viewer's path check first, then a
 * magic-byte check for MagicAware viewers, and finally falls back to a shared
 * GeneralContentTypeViewer. Subclasses supply the path check, the way content is loaded and how
 * the viewer is opened.
 */
package com.jetbrains.bigdatatools.common.rfs.view

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.SafeResult
import com.jetbrains.bigdatatools.common.rfs.localcache.MagicAware
import com.jetbrains.bigdatatools.common.rfs.localcache.readMagic
import com.jetbrains.bigdatatools.common.rfs.search.impl.SearchElement
import com.jetbrains.bigdatatools.common.util.BdIdeRegistryUtil
import com.jetbrains.bigdatatools.common.util.InternalFeature
import java.io.File

abstract class RfsFileTypeViewer {
  /**
   * By default a viewer declines every driver; subclasses override this to opt in.
   */
  open fun acceptDriver(driver: Driver): Boolean = false

  /**
   * Both getSuitableFor overloads call this, and the first viewer in extension order that returns
   * true wins.
   */
  abstract fun accept(driver: Driver, rfsPath: RfsPath): Boolean

  abstract fun openViewer(fileInfo: FileInfo, project: Project, requestFocus: Boolean)

  open fun openSearchResult(project: Project, driver: Driver, searchElement: SearchElement) {
  }

  protected abstract fun loadContent(fileInfo: FileInfo, project: Project): SafeResult<File>

  companion object {
    private val ID = "com.intellij.bigdatatools.rfs.rfsFileTypeViewer"
    /** The remote file a downloaded local copy stands for. */
    val REMOTE_FS_INFO_KEY: Key<FileInfo> = Key.create("RfsFileTypeViewer.remoteFsInfo")
    private val EP_NAME = ExtensionPointName.create<RfsFileTypeViewer>(ID)
    val defaultViewer = GeneralContentTypeViewer()

    // Matches by path first, then by the file's magic bytes (read lazily), else falls back to the default viewer
    fun getSuitableFor(fileInfo: FileInfo, project: Project): RfsFileTypeViewer {
      // The magic bytes are read only if no viewer accepts the path, and at most once, since the
      // lazy value is cached within this call.
      val magic by lazy(LazyThreadSafetyMode.NONE) { fileInfo.readMagic(project) }
      // Every path check runs before any magic check, so a path match always outranks a magic
      // match.
      return (getAll().firstOrNull { it.accept(fileInfo.driver, fileInfo.path) } ?: getAll().firstOrNull {
        it is MagicAware && it.checkMagic(magic)
      }) ?: defaultViewer
    }

    // Unlike the overload above, this returns null when no path matches, with no magic check or
    // default fallback.
    fun getSuitableFor(driver: Driver, rfsPath: RfsPath): RfsFileTypeViewer? {
      return getAll().firstOrNull { it.accept(driver, rfsPath) }
    }

    // The extension list is queried again on each call.
    private fun getAll() = if (BdIdeRegistryUtil.isInternalFeaturesAvailable())
      EP_NAME.extensionList
    else
      EP_NAME.extensionList.filter { it !is InternalFeature }
  }
}
