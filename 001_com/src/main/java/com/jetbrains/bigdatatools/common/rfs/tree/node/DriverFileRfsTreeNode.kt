/*
 * Tree node for one path of a driver. It reads its state from the driver's file info cache on each
 * call instead of storing it. The root path is the mount: it shows the driver's name and icon,
 * with a spinner while loading. Other nodes show their name and an icon chosen by kind, file type
 * and write lock. An error on the cached info or children draws red text with the message as
 * tooltip, and navigation opens folders in the viewer tab and files in their file viewer.
 */
package com.jetbrains.bigdatatools.common.rfs.tree.node

import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.bigdatatools.common.rfs.driver.Driver
import com.jetbrains.bigdatatools.common.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.common.rfs.driver.fileinfo.ErrorResult
import com.jetbrains.bigdatatools.common.rfs.driver.writeLocked
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons
import com.jetbrains.bigdatatools.common.rfs.editorviewer.RfsViewerEditorProvider
import com.jetbrains.bigdatatools.common.rfs.view.FileTypeViewerManager
import com.jetbrains.bigdatatools.rfs.tree.node.DriverRfsTreeNode
import javax.swing.Icon

/**
 * A file or folder of a driver; the driver's root path stands for the connection itself.
 */
open class DriverFileRfsTreeNode(project: Project, val rfsPath: RfsPath, override val driver: Driver)
  : DriverRfsTreeNode(driver, project), Navigatable {

  override val connId: String
    get() = driver.externalId

  /**
   * True only for the driver root itself.
   */
  val isMount: Boolean
    get() = rfsPath == driver.root

  /**
   * The cached info of the node; null while it is not loaded or failed to load.
   */
  val fileInfo: FileInfo?
    get() = driver.fileInfoManager.getCachedFileInfo(rfsPath)?.result

  /**
   * An error on the file info is checked first, then one on the children; null when neither is an
   * ErrorResult.
   */
  val error: Throwable?
    get() = (driver.fileInfoManager.getCachedFileInfo(rfsPath) as? ErrorResult)?.exception
            ?: (driver.fileInfoManager.getCachedChildren(rfsPath) as? ErrorResult)?.exception

  /**
   * Loading while nothing is cached for the path (a cached error counts as loaded), or while the
   * connection is connecting.
   */
  override fun isLoading(): Boolean = driver.fileInfoManager.getCachedFileInfo(rfsPath) == null ||
                                      driver.fileInfoManager.connectionStatus.isConnecting()

  /**
   * Decided by the path kind rather than the loaded info, so it holds before anything is cached.
   */
  override fun isAlwaysLeaf(): Boolean = rfsPath.isFile

  open fun getIdleIcon(): Icon? {
    if (isMount) return driver.icon
    val info = fileInfo
    if (rfsPath.isDirectory) {
      // A folder with no loaded info gets the plain folder icon.
      return if (info?.writeLocked() == true) RfsIcons.DIRECTORY_LOCKED_ICON else AllIcons.Nodes.Folder
    }
    // The lock and plain file icons are used only when the file type gives no icon.
    val byType = FileTypeManager.getInstance().getFileTypeByFileName(rfsPath.name).icon
    return byType ?: if (info?.writeLocked() == true) RfsIcons.FILE_LOCKED_ICON else RfsIcons.FILE_ICON
  }

  override fun update(presentation: PresentationData) {
    val text = if (isMount) driver.presentableName else rfsPath.name
    myName = text
    presentation.presentableText = text
    // Only the mount animates; other nodes keep their idle icon while loading.
    presentation.setIcon(if (isLoading() && isMount) AnimatedIcon.Default() else getIdleIcon())
    val error = error
    if (error != null) {
      presentation.addText(text, SimpleTextAttributes.ERROR_ATTRIBUTES)
      // The tooltip falls back to toString when the exception has no message.
      presentation.tooltip = error.message ?: error.toString()
    }
    else {
      presentation.addText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      // While connecting, the mount appends its home URI in grey.
      if (isMount && driver.fileInfoManager.connectionStatus.isConnecting()) {
        presentation.addText("  " + driver.getHomeUriSafe(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
    }
  }

  /**
   * Errors from getHomeUri are caught and shown as empty text, so drawing the mount does not fail
   * on them.
   */
  private fun Driver.getHomeUriSafe(): String = try {
    getHomeUri()
  }
  catch (t: Throwable) {
    ""
  }

  /**
   * Folders open in the viewer tab; files open through the file viewers.
   */
  override fun navigate(requestFocus: Boolean) {
    // Does nothing until the info is cached; canNavigate gives the same answer.
    val info = fileInfo ?: return
    // Chosen by the loaded info rather than by the path kind used in isAlwaysLeaf.
    if (info.isDirectory) RfsViewerEditorProvider.openViewer(myProject, driver, rfsPath, null)
    else FileTypeViewerManager.getInstance(myProject).openViewer(info, requestFocus)
  }

  override fun canNavigate(): Boolean = fileInfo != null

  override fun canNavigateToSource(): Boolean = canNavigate()

  /**
   * The exact class must match, so nodes of a builder subclass never equal this class; drivers are
   * compared by external id, not identity.
   */
  override fun equals(other: Any?): Boolean =
    other is DriverFileRfsTreeNode && other.javaClass == javaClass && other.rfsPath == rfsPath && other.driver.externalId == driver.externalId

  /**
   * Built from the same fields as equals.
   */
  override fun hashCode(): Int = rfsPath.hashCode() * 31 + driver.externalId.hashCode()

  override fun toString(): String = if (isMount) driver.presentableName else rfsPath.name
}
